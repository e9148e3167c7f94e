/*
 * Twitter implementation of the send service. It authenticates with OAuth through
 * TwitterCallBackActivity, keeps the access token in a static field shared by every instance, and
 * posts text with an image through twitter4j's media upload. loginItem gets a request token and
 * starts the callback screen; authActivityResult trades the returned verifier for an access token,
 * saves it and broadcasts the outcome. loadSession and saveSession move the token and secret
 * between the static field and this service's preferences file. isAuth checks only that field, so
 * a token must be loaded or obtained before request() runs.
 */
package net.calretor.bridge.models.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import net.calretor.bridge.activities.TwitterCallBackActivity;
import net.calretor.bridge.entities.PostEntity;
import net.calretor.bridge.entities.TwitterPostEntity;
import net.calretor.bridge.exception.BridgeValidatorException;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.util.Const;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.framework.io.LogWriter;
import net.calretor.framework.util.StringUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.conf.ConfigurationContext;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;

public class  TwitterRequest extends RequestBase implements IAuthOnActivityResult{

	public static final String CALLBACK_URL = "net.calretor.bridge.twitter://callback";

	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET =
			"YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * Static so that the request token and the OAuth object made in loginItem are still there when
	 * authActivityResult reads them.
	 */
	public static RequestToken mRequestToken = null;
	/**
	 * A null token means isAuth reports unauthenticated; requestItem reads it for every upload.
	 */
	static AccessToken mAccessToken;
	public static OAuthAuthorization mOauth = null;

 	/**
 	 * Used by the name-based factory; initIntent binds the context later.
 	 */
 	public TwitterRequest(){

	}

	public TwitterRequest(Context context) {
		super(context);
	}
	
	@Override
	public int getSnsType(){
		return PostModel.SNS_TYPE_TWITTER;
	}

	/**
	 * Binds context and activity, then tries to restore the saved token and build the client.
	 */
	public TwitterRequest(Context context, Activity activity) {
		setContext(context, activity);
		getInstance();
	}

	@Override
	protected void initIntent() {
		// Uses the application context so preferences and broadcasts work without an activity,
		// then loads any saved token.
		mContext = getApplicationContext();
		getInstance();
	}

	@Override
	protected void requestItem(PostEntity entity)
			throws BridgeValidatorException {

		TwitterPostEntity twitterEntity = null;
		try {
			twitterEntity = new TwitterPostEntity(entity);

			// 送信処理
			int sendCnt = twitterEntity.getSendCnt();
			// The outer loop runs getSendCnt times and the inner loop getDivideSize times for each
			// pass.
			for (int index = 0; index < sendCnt; index++) {
				int divideCnt = twitterEntity.getDivideSize(mContext,
						"key_twitter_divide_post");
				for (int n = 0; n < divideCnt; n++) {
					// An upload happens when index is 0 or n is 0; otherwise the pass only resets
					// mDivideIndex. Example: sendCnt 2 and divideCnt 3 upload at (0,0), (0,1),
					// (0,2) and (1,0).
					if (index > 0 && n > 0){
						twitterEntity.mDivideIndex = 0;
					}else{
						File file = twitterEntity.getFileData(mContext, index);

						String message = twitterEntity.getDivideMessage(mContext, index,
								PostModel.SNS_TYPE_TWITTER);

						// An empty message is replaced by the owner hash so that the upload still
						// carries text.
						if (StringUtil.isEmpty(message)) {
							message = TwitterPostEntity.getOwnerHash(mContext);
						}

						// Each upload gets a fresh configuration with the consumer credentials and
						// the current access token; mAccessToken is non-null here because
						// request() checked isAuth.
						ConfigurationBuilder builder = new ConfigurationBuilder();
						builder.setOAuthConsumerKey(CONSUMER_KEY);
						builder.setOAuthConsumerSecret(CONSUMER_SECRET);
						builder.setOAuthAccessToken(mAccessToken.getToken());
						builder.setOAuthAccessTokenSecret(mAccessToken.getTokenSecret());
						builder.setMediaProvider("TWITTER");
						Configuration conf = builder.build();
						ImageUpload imageUpload = new ImageUploadFactory(conf).getInstance();
						try {
							imageUpload.upload(file, message);
						} catch (TwitterException e) {
							// Errors whose message contains "duplicate" are ignored and the loop
							// goes on; any other error ends the send as a validation error.
							if (e.getMessage().indexOf("duplicate") < 0) {
								throw new BridgeValidatorException(e);
							}
						}
					}
				}
			}

			// Reached only when every upload passed or was a duplicate.
			sendComplete(entity);
		} catch (IOException be) {
			LogWriter.error(be);
			throw new BridgeValidatorException(be);
		} finally {
			// Runs on success and on failure, removing the cropped images the entity made.
			if (twitterEntity != null) {
				twitterEntity.deleteCropImage(mContext);
			}
		}

	}

	@Override
	protected void loginItem(PostEntity entity)
			throws BridgeValidatorException {

		// The request token is fetched for CALLBACK_URL, and the callback screen gets both URLs;
		// its result returns through authActivityResult with REQUEST_CODE_AUTH_TWITTER. mActivity
		// must already be set by setContext.
		Configuration conf = ConfigurationContext.getInstance();
		mOauth = new OAuthAuthorization(conf);
		mOauth.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);

		try {
			mRequestToken = mOauth.getOAuthRequestToken(CALLBACK_URL);
		} catch (TwitterException te) {
			throw new BridgeValidatorException(te);
		}

		String authUrl = mRequestToken.getAuthorizationURL();
		Intent i = new Intent(mActivity, TwitterCallBackActivity.class);
		i.putExtra("auth_url", authUrl);
		i.putExtra("callback_url", CALLBACK_URL);
		mActivity.startActivityForResult(i, Const.REQUEST_CODE_AUTH_TWITTER);
	}

	@Override
	public void restoreAuth(Context context) {
		// Clears the shared static token and then the preferences file, so the login is lost both
		// in memory and on disk.
		mAccessToken = null;
		clearSession(context);
	}

	@Override
	public boolean isAuth() {
		// Only the in-memory token counts; a token saved on disk is seen only after loadSession.
		if (mAccessToken != null) {
			return true;
		}
		return false;
	}

	@Override
	public void authActivityResult(int requestCode, int resultCode, Intent data) {
		// A broadcast is always sent. Completion is sent only when a verifier was present and the
		// exchange succeeded. An error with an empty message is sent otherwise: missing extras, a
		// TwitterException, or another request code.
		boolean isAuth = false;
		switch (requestCode) {
		case Const.REQUEST_CODE_AUTH_TWITTER:
			try {
				if (data.getExtras() == null) {
					// 認証失敗
				} else if (data.getExtras().containsKey(
						"oauth_verifier")) {
					// 認証値を取得
					final String verifier = data
							.getExtras()
							.getString(
									"oauth_verifier");
					// 認証
					// AccessToken　セッション保持のためにSetter
					mAccessToken = mOauth.getOAuthAccessToken(
							mRequestToken, verifier);
					// Saved right away so that a later loadSession in a new service instance finds
					// the token.
					saveSession();
					isAuth = true;
				}
			} catch (TwitterException e) {
				e.printStackTrace();
			} finally {
				if (isAuth) {
					sendAuthCompleteIntent();
				} else {
					sendAuthErrorIntent("");
				}
			}
			break;
		default:
			sendAuthErrorIntent("");
			break;
		}
	}

	/**
	 * Client built once from the saved session; later calls to getInstance return it.
	 */
	Twitter mTwitter = null;

	/**
	 * Returns null when no saved token exists; when one exists, loadSession has also put it into
	 * mAccessToken.
	 */
	private Twitter getInstance() {
		Twitter twitter = null;
		if (mTwitter != null) {
			twitter = mTwitter;
		} else if (!loadSession()) {
			twitter = null;
		} else {
			TwitterFactory factory = new TwitterFactory();
			mTwitter = factory.getInstance();
			mTwitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);

			mTwitter.setOAuthAccessToken(mAccessToken);

			twitter = mTwitter;
		}

		return twitter;
	}

	@Override
	public boolean saveSession() {
		boolean result = true;
		// Having nothing to store counts as success.
		if (mAccessToken == null) {
			result = true;
		} else {
			String access_token = mAccessToken.getToken();
			String access_token_secret = mAccessToken.getTokenSecret();

			SharedPreferences settings = mContext.getSharedPreferences(
					mSessionKey, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(SESSION_COL_TOKEN, access_token);
			editor.putString(SESSION_COL_TOKEN_SECRET, access_token_secret);
			// The auth date stored here is what getLastLogin reads.
			editor.putLong(PreferenceHelper.KEY_COMMON_AUTH_DATE, Calendar
					.getInstance().getTimeInMillis());
			// Returns the result of commit, which is false if the write failed.
			result = editor.commit();
		}

		return result;
	}

	@Override
	public boolean loadSession() {
		SharedPreferences savedSession = mContext.getSharedPreferences(
				mSessionKey, Context.MODE_PRIVATE);
		boolean result = false;

		String access_token = savedSession.getString(SESSION_COL_TOKEN, "");
		String access_token_secret = savedSession.getString(
				SESSION_COL_TOKEN_SECRET, "");

		// Both values must be non-empty; if either is missing, mAccessToken is left as it was and
		// false is returned.
		if (!access_token.equals("") && !access_token_secret.equals("")) {
			mAccessToken = new AccessToken(access_token, access_token_secret);
			result = true;
		}

		return result;

	}

	
	@Override
	public boolean isEnable() {
		// Posting is enabled when this key's preference is "0" or unset.
		return super.enableSns("key_sns_enable_post_twitter");
	}

}
