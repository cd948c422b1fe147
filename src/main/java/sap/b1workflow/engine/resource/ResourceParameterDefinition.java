/*
 * Plain holder for one resource parameter's id, name, type and required flag; the flag defaults to
 * true.
 */
package sap.b1workflow.engine.resource;

import sap.b1workflow.engine.enumeration.ResourceParameterTypeEnum;

public class ResourceParameterDefinition {
    public String id;
    public String name;
    public Boolean isRequired=true;
    public ResourceParameterTypeEnum type;
}
