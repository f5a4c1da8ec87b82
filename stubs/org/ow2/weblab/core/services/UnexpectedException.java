// Stand-in.
package org.ow2.weblab.core.services;

public class UnexpectedException extends Exception {
	public UnexpectedException(String message, Throwable cause) {
		super(message, cause);
	}
}
