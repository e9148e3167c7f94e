package net.calretor.bridge.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sign-in screen of Twitter (request code 60) and mixi (70). It opens the extra auth_url in a
 * WebView; once the service sends the browser to a URL starting with the extra callback_url, the
 * screen ends with RESULT_OK, the whole callback URL as extra oauth_url and its oauth_verifier
 * parameter, when there is one, as extra oauth_verifier. The back key ends it with
 * RESULT_CANCELED.
 */
public class TwitterCallBackActivity extends Activity {

	private String mCallbackUrl;
	private WebView mWebView;
	private boolean mIsCallbackReturned = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String authUrl = intent.getStringExtra("auth_url");
		mCallbackUrl = intent.getStringExtra("callback_url");

		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The callback URL has the app's own scheme, which the WebView can't load.
				if (isCallbackUrl(url)) {
					returnCallback(url);
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (isCallbackUrl(url)) {
					view.stopLoading();
					returnCallback(url);
					return;
				}
				super.onPageStarted(view, url, favicon);
			}
		});
		setContentView(mWebView);

		mWebView.loadUrl(authUrl);
	}

	private boolean isCallbackUrl(String url) {
		return mCallbackUrl != null && url != null && url.startsWith(mCallbackUrl);
	}

	/**
	 * Ends the screen with the callback URL. Both WebViewClient callbacks may see the same URL, so
	 * only the first call counts.
	 */
	private void returnCallback(String url) {
		if (mIsCallbackReturned) {
			return;
		}
		mIsCallbackReturned = true;

		Intent data = new Intent();
		data.putExtra("oauth_url", url);
		String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
		if (verifier != null) {
			data.putExtra("oauth_verifier", verifier);
		}
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}
}
