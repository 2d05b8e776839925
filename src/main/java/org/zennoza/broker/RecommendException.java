/*
 * Checked exception that carries a JDOM element for the catcher, read back through getNode; it
 * sets no message.
 */
package org.zennoza.broker;

import org.jdom.Element;

public class RecommendException extends Exception {
	private Element node = null;
	
	public RecommendException(Element node) {
		this.node = node;
	}
	
	public Element getNode() {
		return node;
	}
}
