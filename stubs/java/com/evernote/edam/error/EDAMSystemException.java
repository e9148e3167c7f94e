/*
 * Stand-in for the Evernote SDK's EDAMSystemException, a failure on the service's side. The
 * NoteStore calls declare it; the in-process store never has cause to throw it.
 */
package com.evernote.edam.error;

import org.apache.thrift.TException;

public class EDAMSystemException extends TException {

	public EDAMSystemException(String message) {
		super(message);
	}
}
