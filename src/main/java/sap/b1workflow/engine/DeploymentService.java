/*
 * Contract for creating, looking up and deploying deployment builders, each identified by a
 * deployment id.
 */
package sap.b1workflow.engine;

import sap.b1workflow.engine.delpoyment.Deployment;
import sap.b1workflow.engine.delpoyment.DeploymentBuilder;

public interface DeploymentService {

	DeploymentBuilder createDeployment(String deploymentId);

	DeploymentBuilder getDeployment(String deploymentId);
	
	Deployment deploy(DeploymentBuilder deploymentBuilder);

}
