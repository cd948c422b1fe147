package com.sap.b1wf.engine.runtime;

import com.sap.b1wf.engine.entity.bpmn.DeploymentEntity;
import com.sap.b1wf.engine.entity.bpmn.ProcessDefinitionEntity;
import com.sap.b1wf.engine.entity.bpmn.ResourceEntity;
import com.sap.b1wf.engine.runtime.manager.EntityManager;
import com.sap.b1wf.engine.runtime.parsers.BpmnParser;

import java.util.Map;

public final class BpmnDeployer extends Deployer {
	public void deploy(DeploymentEntity d,ProcessDefinitionEntity pe, Map<Long,ProcessDefinitionEntity> caches) {
		
		// Any failure during lookup or parsing is rethrown, so the caller learns that this
		// deployment failed.
		try{
			//query the resource entity first
			ResourceEntity r = new ResourceEntity();
			// Only the deployment id is set, so it is the only field condition, and the first
			// matching resource is used.
			r.setDeploymentId(d.getId());
			EntityManager em = new EntityManager();
			r = em.findA(r);

			BpmnParser bpmnParser = new BpmnParser(pe,r);
			bpmnParser.parse();
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
}
