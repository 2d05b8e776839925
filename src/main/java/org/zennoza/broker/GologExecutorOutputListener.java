/*
 * Implements tuProlog's OutputListener by printing the message of each output event to standard
 * output, one line per event.
 */
package org.zennoza.broker;

import alice.tuprolog.event.OutputEvent;
import alice.tuprolog.event.OutputListener;

class GologExecutorOutputListener  implements OutputListener{

	private final GologExecutor gologExecutor;

	GologExecutorOutputListener(GologExecutor gologExecutor) {
		this.gologExecutor = gologExecutor;
	}

	public void onOutput(OutputEvent oe) {
		System.out.println(oe.getMsg());
	}

}
