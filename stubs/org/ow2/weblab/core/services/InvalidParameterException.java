// Stand-in.
package org.ow2.weblab.core.services;

public class InvalidParameterException extends Exception {
	public InvalidParameterException(String message, String detail) {
		super(message + " " + detail);
	}

	public InvalidParameterException(String message, Throwable cause) {
		super(message, cause);
	}
}
