/*
 * Implements tuProlog's SpyListener by printing the message of each spy event to standard output,
 * one line per event.
 */
package org.zennoza.broker;

import alice.tuprolog.event.SpyEvent;
import alice.tuprolog.event.SpyListener;

class GologExecutorSpyListener implements SpyListener {
	private final GologExecutor gologExecutor;

	GologExecutorSpyListener(GologExecutor gologExecutor) {
		this.gologExecutor = gologExecutor;
	}

	public void onSpy(SpyEvent e) {
		System.out.println(e.getMsg());
	}

}
