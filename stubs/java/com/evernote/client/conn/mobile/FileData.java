/*
 * Stand-in for the Evernote Android SDK's FileData: the body of a resource, read from a file. The
 * constructor takes the file as the SDK's does, but only the file's MD5 hash is kept.
 */
package com.evernote.client.conn.mobile;

import java.io.File;

public class FileData {
	private byte[] mBodyHash;

	public FileData(byte[] bodyHash, File file) {
		mBodyHash = bodyHash;
	}

	public byte[] getBodyHash() {
		return mBodyHash;
	}
}
