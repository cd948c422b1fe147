package com.sap.b1wf;

import com.sap.b1wf.engine.B1WFEngine;

import sap.b1.log.LogHelper;

public class Program 
{
    public static void main( String[] args ) throws Exception
    {
    	try
    	{
    	if(B1WFEngine.getInstance().Start(null) < 0)
    		throw new IllegalStateException("no engine config");
    	
    	// Keeps the main thread alive after Start; a failed Start (-1 or an exception) lands in
    	// the catch and main ends with it.
    	while(true)
    	{
    		Thread.yield();
    		Thread.sleep(1000);
    	}
    	}
    	catch (Exception e)
    	{
    		LogHelper.getInstance().logError(Program.class, "main", "Workflow Engine start failed", new Object[0]);
    		throw e;
    	}
    }    
}
