/*
 * Stand-in for the Evernote SDK's EDAMUserException: thrown by the in-process NoteStore when
 * the caller's request was refused (missing token, bad parameter).
 */
package com.evernote.edam.error;

import org.apache.thrift.TException;

public class EDAMUserException extends TException {

	public EDAMUserException(String message) {
		super(message);
	}
}
