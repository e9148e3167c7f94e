/*
 * Stand-in for the Evernote SDK's EDAMNotFoundException: thrown by the in-process NoteStore when
 * an object the call names (a note or notebook guid) does not exist.
 */
package com.evernote.edam.error;

import org.apache.thrift.TException;

public class EDAMNotFoundException extends TException {

	public EDAMNotFoundException(String message) {
		super(message);
	}
}
