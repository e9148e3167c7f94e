/*
 * Checked exception that carries either a plain message or a wrapped cause.
 */
package net.calretor.bridge.exception;

public class BridgeValidatorException extends Exception {

	public BridgeValidatorException(String msg) {
		super(msg);
	}

	public BridgeValidatorException(Exception e) {
		super(e);
	}

}
