/*
 * Implements tuProlog's WarningListener by printing the message of every warning event to standard
 * output, one line per warning.
 */
package org.zennoza.broker;

import alice.tuprolog.event.WarningEvent;
import alice.tuprolog.event.WarningListener;

class GologExecutorWarningListener implements WarningListener {

	private final GologExecutor gologExecutor;

	GologExecutorWarningListener(GologExecutor gologExecutor) {
		this.gologExecutor = gologExecutor;
	}

	public void onWarning(WarningEvent warn) {
		System.out.println(warn.getMsg());
	}

}
