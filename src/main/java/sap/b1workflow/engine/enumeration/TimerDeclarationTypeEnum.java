/*
 * Timer declaration kinds, each exposing its lowercase name in the public caledarName field, such
 * as "cycle".
 */
package sap.b1workflow.engine.enumeration;

public enum TimerDeclarationTypeEnum {
	DUE("due"), 
	DURATION("duration"), 
	CYCLE("cycle");

	public final String caledarName;

	TimerDeclarationTypeEnum(String caledarName) {
		this.caledarName = caledarName;
	}
}
