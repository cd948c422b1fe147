package com.sap.b1wf;

import com.sap.b1wf.engine.B1WFEngine;

import sap.b1.log.LogHelper;

public class Program 
{
    public static void main( String[] args ) throws Exception
    {
    	try
    	{
    	B1WFEngine.getInstance().Start(null);
    	
    	// Keeps the main thread alive after Start; the loop only ends when sleep throws, which
    	// lands in the catch.
    	while(true)
    	{
    		Thread.yield();
    		Thread.sleep(1000);
    	}
    	}
    	catch (Exception e)
    	{
    		LogHelper.getInstance().logError(Program.class, "main", "Workflow Engine start failed", new Object[0]);
    		
    	}
    }    
}
