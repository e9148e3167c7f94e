package net.calretor.framework.billing.util;

/**
 * Outcome of a billing operation: the store's response code and a message. Only
 * IabHelper.BILLING_RESPONSE_RESULT_OK counts as success.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isFailure() {
		return mResponse != IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
