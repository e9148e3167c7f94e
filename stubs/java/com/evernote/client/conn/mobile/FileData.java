/*
 * Stand-in for the Evernote Android SDK's FileData: the body of a resource, kept as the file it is
 * read from together with the MD5 hash of that file.
 */
package com.evernote.client.conn.mobile;

import java.io.File;

public class FileData {
	private byte[] mBodyHash;
	private File mFile;

	public FileData(byte[] bodyHash, File file) {
		mBodyHash = bodyHash;
		mFile = file;
	}

	public byte[] getBodyHash() {
		return mBodyHash;
	}
}
