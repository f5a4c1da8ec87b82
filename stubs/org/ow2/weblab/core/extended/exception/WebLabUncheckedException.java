// Stand-in.
package org.ow2.weblab.core.extended.exception;

public class WebLabUncheckedException extends RuntimeException {
	public WebLabUncheckedException(String message, Throwable cause) {
		super(message, cause);
	}
}
