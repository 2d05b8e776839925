/*
 * An unchecked exception that carries an optional message, so callers need not declare it.
 */
package org.zennoza.util;

public class PropertiesException extends RuntimeException {

	public PropertiesException() {}
	
	public PropertiesException(String message) {
		super(message);
		}

}
