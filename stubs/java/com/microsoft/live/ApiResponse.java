/*
 * Stand-in for the ApiResponse holder the OneNote request fills from a page-creation reply: the
 * HTTP status, its message and the two links to the new page.
 */
package com.microsoft.live;

public class ApiResponse {
	private int mResponseCode;
	private String mResponseMessage;
	private String mOneNoteClientUrl;
	private String mOneNoteWebUrl;

	public void setResponseCode(int responseCode) {
		mResponseCode = responseCode;
	}

	public void setResponseMessage(String responseMessage) {
		mResponseMessage = responseMessage;
	}

	public void setOneNoteClientUrl(String oneNoteClientUrl) {
		mOneNoteClientUrl = oneNoteClientUrl;
	}

	public void setOneNoteWebUrl(String oneNoteWebUrl) {
		mOneNoteWebUrl = oneNoteWebUrl;
	}
}
