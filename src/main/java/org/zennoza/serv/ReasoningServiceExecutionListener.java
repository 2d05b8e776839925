package org.zennoza.serv;

import org.mindswap.owls.process.execution.DefaultProcessMonitor;

/**
 * Prints OWL-S execution progress through DefaultProcessMonitor; the OWL-S API does not call the
 * older listener methods below, which indent one TAB per open process.
 */
class ReasoningServiceExecutionListener extends DefaultProcessMonitor {

	String TAB;
	String indent;
	
	private final ReasoningService owner;
	
	ReasoningServiceExecutionListener(ReasoningService service) {
		owner = service;
		TAB="   ";
		indent = TAB;
	}

	public void setCurrentExecuteService(org.mindswap.owls.process.Process p) {
		System.out.println(indent+"Start executing process " + p);
		indent += TAB;
	}

	public void printMessage(String msg) {
		// "[DONE]" closes a level; more DONE messages than started processes would cut indent
		// below zero length and throw.
		if(msg.equals("[DONE]")) 
			indent = indent.substring(0,indent.length()-TAB.length());
		System.out.println(indent+msg);
	}

	public void finishExecution(int error) {
		// Only error code -2 is reported as a failure.
		System.out.println(
			"Finished execution "+(error == -2 ? "with errors" : "successfully"));
	}
}
