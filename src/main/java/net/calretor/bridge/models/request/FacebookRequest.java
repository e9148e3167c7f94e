/*
 * Posts a PostEntity's text and images through the legacy AsyncFacebookRunner, and signs the user
 * in through the newer LoginManager. A single static Facebook object carries the access token for
 * every instance: a successful login copies the token into it, saveSession writes it to
 * SharedPreferences under mSessionKey, and isAuth or loadSession read it back. requestItem sends
 * either one feed request for text, or one photo request per image, each with its own
 * PostRequestListener. Only the listener holding the last image index reports completion, and it
 * may also repost the photo to the timeline. In page mode, the stored page token, fetched earlier
 * by getPageAccesstoken, replaces the user token before each request.
 */
package net.calretor.bridge.models.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook_old.android.AsyncFacebookRunner;
import com.facebook_old.android.Facebook;
import com.facebook_old.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Calendar;

import net.calretor.bridge.entities.FacebookPostEntity;
import net.calretor.bridge.entities.PostEntity;
import net.calretor.bridge.exception.BridgeValidatorException;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.util.Const;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.bridge.util.image.ImageUtil;
import net.calretor.framework.io.LogWriter;
import net.calretor.framework.view.DialogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookRequest extends RequestBase implements IAuthOnActivityResult {

	/**
	 * Static, so the token set on it by login, loadSession or page mode is seen by every instance
	 * until restoreAuth sets it to null.
	 */
	static Facebook mFacebook;

	/**
	 * Graph API paths for the user's own feed and photos; page posts use the page id with "/feed"
	 * or "/photos" instead.
	 */
	protected static String POST_TYPE_POST = "/v2.10/me/feed";
	protected static String POST_TYPE_PHOTO = "/v2.10/me/photos";
	protected static String METHOD_TYPE = "POST";

	protected static String PRIVACY_TYPE_SELF = "SELF";
	protected static String PRIVACY_TYPE_ALL_FRIENDS = "ALL_FRIENDS";
	protected static String PRIVACY_TYPE_FRIENDS_OF_FRIENDS = "FRIENDS_OF_FRIENDS";

	/**
	 * Created once per instance in setInstance; loginItem registers on it and authActivityResult
	 * feeds it, so both must use the same instance.
	 */
	private CallbackManager callbackManager;
	/**
	 * Replaced on each postEntity call and reused by postPictureTimeLine and getPageAccesstoken.
	 */
	AsyncFacebookRunner mFacebookRunner = null;

	@Override
	public void login(PostEntity entity) throws BridgeValidatorException {
		super.login(entity);
	}

	public FacebookRequest() {
	}

	public FacebookRequest(Context ctx) {
		super(ctx);
	}

	/**
	 * Sets the context and activity before setInstance, because setInstance passes mContext to the
	 * SDK.
	 */
	public FacebookRequest(Context ctx, Activity act) {
		super.setContext(ctx, act);
		setInstance();
	}

	@Override
	protected void initIntent() {
		mContext = this.getApplicationContext();
		setInstance();
	}

	/**
	 * The callback manager and the Facebook object are created only once, so a login result
	 * reaches the manager that loginItem registered on.
	 */
	private Facebook setInstance() {
		FacebookSdk.sdkInitialize(mContext);
		if (callbackManager == null) {
			callbackManager = CallbackManager.Factory.create();
		}

		if (mFacebook == null) {
			mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		}
		return mFacebook;
	}

	@Override
	public void requestItem(PostEntity entity) throws BridgeValidatorException {
		// Wraps the generic entity so the image and message accessors used below are available.
		FacebookPostEntity faceEntity = new FacebookPostEntity(entity);
		this.postEntity(faceEntity);
	}

	private void postEntity(FacebookPostEntity entity) {

		mFacebookRunner = new AsyncFacebookRunner(mFacebook);

		//画像が無い場合は、メッセージのみ投稿
		if( !entity.hasImage() ) {
			postMessage(entity);
		}
		//画像がある場合は、画像付きで投稿
		else {
			// Each image becomes its own asynchronous request, so the requests can finish in any
			// order.
			int imgCnt = entity.getSendCnt();
			for( int imgIndex=0; imgIndex<imgCnt; imgIndex++ ) {
				postPicture(entity, imgIndex);
			}
		}

	}

	//タイムラインへ画像投稿
	private void postPictureTimeLine(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String postId = json.getString("post_id");
			Bundle params = new Bundle();
			params.putString("fields","picture,message,link");

			mFacebookRunner.request(postId, params, "GET", new AsyncFacebookRunner.RequestListener() {
				@Override
				public void onMalformedURLException(MalformedURLException e, Object state) {
					showError(e);
				}

				@Override
				public void onIOException(IOException e, Object state) {
					showError(e);
				}

				@Override
				public void onFileNotFoundException(FileNotFoundException e, Object state) {
					showError(e);
				}

				@Override
				public void onFacebookError(FacebookError e, Object state) {
					showError(e);
				}

				@Override
				public void onComplete(String response, Object state) {

					try {
						JSONObject json = new JSONObject(response);
						String picture = json.getString("picture");
						String link = json.getString("link");

						//画像をフィードへpostする
						Bundle params = new Bundle();
						params.putString("picture", picture);
						params.putString("link", link);

						// In page mode the shared token switches to the page token, and it stays
						// set for later requests.
						if( PreferenceHelper.enableFacebookPage(mContext) ) {
							mFacebook.setAccessToken(getAccessTokenFaceBookPage());
							String id = PreferenceHelper.getFacebookPageId(mContext);
							mFacebookRunner.request(id + "/feed", params, METHOD_TYPE, new AnoyPostRequestListener(), null);
						}
						else {
							//公開範囲を設定する
							setPrivacy(params, null);

							mFacebookRunner.request(POST_TYPE_POST, params, METHOD_TYPE, new AnoyPostRequestListener(), null);
						}
					} catch (Exception e) {
					}
				}
			}, null);

		}
		catch(JSONException e) {
			e.printStackTrace();
		}

	}

	private void postPicture(FacebookPostEntity entity, int imgIndex) {

		try {
			Bundle params = new Bundle();
			// Only the request for imgIndex 0 carries the message, so a three-image post shows the
			// text once, on the first photo.
			if( imgIndex < 1 ) {
				params.putString("message", entity.getMessage());
			}
			// With cropping on, images are scaled to the stored size, which falls back to
			// Const.DEFAULT_IMAGE_SIZE; otherwise -1 is passed to scaleImage.
			boolean isCrop = PreferenceHelper.getBoolean(this.mContext, "key_common_crop_image_size", false);
			if( isCrop ) {
				int scaleSize = PreferenceHelper.getInt(this.mContext, "key_common_image_size", Const.DEFAULT_IMAGE_SIZE);
				params.putByteArray("source", ImageUtil.scaleImage(mContext, entity.getImageUrl(imgIndex),scaleSize));
			}
			else {
				params.putByteArray("source", ImageUtil.scaleImage(mContext,entity.getImageUrl(imgIndex),-1));
			}

			if( PreferenceHelper.enableFacebookPage(this.mContext) ) {
				mFacebook.setAccessToken(getAccessTokenFaceBookPage());
				String id = PreferenceHelper.getFacebookPageId(this.mContext);
				mFacebookRunner.request(id + "/photos",params,METHOD_TYPE,new PostRequestListener(entity, imgIndex),null);
			}
			else {
				//公開範囲を設定する
				setPrivacy(params, entity);

				mFacebookRunner.request(POST_TYPE_PHOTO,params,METHOD_TYPE,new PostRequestListener(entity, imgIndex),null);
			}
		}
		catch(IOException e) {
			e.printStackTrace();
			sendError(mSessionKey, entity, e);
		}

	}

	private void postMessage(FacebookPostEntity entity) {
		//テキストのみ
		Bundle params = new Bundle();
		params.putString("message", entity.getMessage());

		// Same page or user split as postPicture, but sends text only and uses a listener with
		// image index 0.
		if( PreferenceHelper.enableFacebookPage(this.mContext) ) {
			mFacebook.setAccessToken(getAccessTokenFaceBookPage());
			String id = PreferenceHelper.getFacebookPageId(this.mContext);
			mFacebookRunner.request(id + "/feed", params, METHOD_TYPE, new PostRequestListener(entity), null);
		}
		else {
			//公開範囲を設定する
			setPrivacy(params, entity);

			mFacebookRunner.request(POST_TYPE_POST, params, METHOD_TYPE, new PostRequestListener(entity), null);
		}
	}

	//投稿用アクセストークンを取得する。
	private String getAccessTokenFaceBookPage() {
		// Returns "" until getPageAccesstoken has found and saved a token for the configured page.
		return PreferenceHelper.getString(this.mContext,PreferenceHelper.KEY_FACEBOOK_PAGE_ACCESS_TOKEN,"");
	}

	private void setPrivacy(Bundle params, FacebookPostEntity entity) {
		// Puts a fixed ALL_FRIENDS privacy value into the request; page posts skip this call.
		params.putString("privacy", "{'value':'ALL_FRIENDS'}");
	}

	@Override
	public void authActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored, so the host can forward every result here.
		if( requestCode == Const.REQUEST_CODE_AUTH_FACEBOOK) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void loginItem(final PostEntity entity) throws BridgeValidatorException {
		// Starts the login screen and then registers the callback; the result comes back later
		// through authActivityResult, which passes it to callbackManager.
		LoginManager.getInstance().logInWithReadPermissions(this.mActivity, Arrays.asList("public_profile"));
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				mFacebook.setAccessToken(loginResult.getAccessToken().getToken());
				// Expiry is stored as the Date's epoch milliseconds.
				mFacebook.setAccessExpires(loginResult.getAccessToken().getExpires().getTime());
				saveSession();
				sendAuthCompleteIntent();
			}

			@Override
			public void onCancel() {
				// A cancelled login is reported as an auth error with an empty message.
				sendAuthErrorIntent("");
			}

			@Override
			public void onError(FacebookException exception) {
				sendAuthErrorIntent(exception.getMessage());
			}
		});
	}

	@Override
	public void restoreAuth(Context context) {
		// Turns page mode off, logs out through the runner if an instance exists, and drops the
		// static instance so the next setInstance builds a new one.
		PreferenceHelper.saveBoolean(context, PreferenceHelper.KEY_FACEBOOK_PAGE_ID_ENABLE, false);
		if( mFacebook != null ) {
			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
			asyncRunner.logout(context, new AsyncFacebookRunner.RequestListener() {
				@Override
				public void onMalformedURLException(MalformedURLException e, Object state) {

				}

				@Override
				public void onIOException(IOException e, Object state) {

				}

				@Override
				public void onFileNotFoundException(FileNotFoundException e, Object state) {

				}

				@Override
				public void onFacebookError(FacebookError e, Object state) {

				}

				@Override
				public void onComplete(String response, Object state) {

				}
			});
		}
		mFacebook = null;
		clearSession(context);
	}

	@Override
	public boolean isAuth() {
		// Makes sure an instance exists, then loads the saved token into it before checking
		// whether it is valid.
		mFacebook = setInstance();
		loadSession();
		return mFacebook.isSessionValid();
	}

	@Override
	public boolean saveSession() {

		SharedPreferences.Editor editor = mContext.getSharedPreferences(mSessionKey, Context.MODE_PRIVATE).edit();
		editor.putString("access_token", mFacebook.getAccessToken());
		editor.putLong("expires_in", mFacebook.getAccessExpires());
		// Records when the session was saved, next to the token and expiry.
		editor.putLong(PreferenceHelper.KEY_COMMON_AUTH_DATE, Calendar.getInstance().getTimeInMillis());
		return editor.commit();

	}

	@Override
	public boolean loadSession() {
		SharedPreferences savedSession = mContext.getSharedPreferences(mSessionKey, Context.MODE_PRIVATE);
		// When nothing is saved, null and 0 are loaded, replacing any token held in memory.
		mFacebook.setAccessToken(savedSession.getString("access_token", null));
		mFacebook.setAccessExpires(savedSession.getLong("expires_in", 0));
		return mFacebook.isSessionValid();
	}

	private String loadUserAccessToken() {
		SharedPreferences savedSession = mContext.getSharedPreferences(mSessionKey, Context.MODE_PRIVATE);
		return savedSession.getString("access_token", null);
	}

	@Override
	public int getSnsType() {
		return PostModel.SNS_TYPE_FACEBOOK;
	}

	private void showError(Exception e) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs the toast on mHandler's thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						DialogUtil.showToast(mContext,"");
					}
				});
			}
		}).start();
	}

	/**
	 * Listener that ignores every outcome; the timeline repost uses it, so that request does not
	 * affect error or completion reporting.
	 */
	private class AnoyPostRequestListener implements AsyncFacebookRunner.RequestListener {
		@Override
		public void onIOException(IOException e, Object state) {
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
		}

		@Override
		public void onComplete(String response, Object state) {
		}
	}

	/**
	 * Does nothing unless isAuth succeeds. Otherwise it requests me/accounts, looks for the entry
	 * whose id matches the saved page id, and stores that entry's access_token for page posting.
	 */
	public void getPageAccesstoken() {
		if(isAuth()) {
			if( mFacebookRunner == null ) {
				mFacebookRunner = new AsyncFacebookRunner(mFacebook);
			}

			final String pageId = PreferenceHelper.getFacebookPageId(mContext);

			mFacebookRunner.request("me/accounts", new AsyncFacebookRunner.RequestListener() {
					@Override
					public void onMalformedURLException(MalformedURLException e, Object state) {
						showError(e);
					}

					@Override
					public void onIOException(IOException e, Object state) {
						showError(e);
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e, Object state) {
						showError(e);
					}

					@Override
					public void onFacebookError(FacebookError e, Object state) {
						showError(e);
					}

					@Override
					public void onComplete(String response, Object state) {
						// A JSON body starts with '{', so an "error" key is found past index 0,
						// e.g. at 2 in {"error":...}.
						if( response.indexOf("error") > 0 ) {
							showError(null);
						}
						else {
							try {
								JSONObject json = new JSONObject(response);
								JSONArray jsonArray = json.getJSONArray("data");
								int size = jsonArray.length();
								String token = "";
								for(int index=0; index<size; index++) {
									JSONObject account = jsonArray.getJSONObject(index);
									String id = account.getString("id");
									if(id.equals(pageId)) {
										token = account.getString("access_token");
										PreferenceHelper.saveString(mContext,
												PreferenceHelper.KEY_FACEBOOK_PAGE_ACCESS_TOKEN, token);
										break;
									}
								}

								// No account matched the saved page id, so nothing was stored.
								if(token.equals("")) {
									showError(null);
								}
							} catch(JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			);
		}
	}

	/**
	 * Holds the entity and image index of one request; text posts keep the default index 0.
	 */
	public class PostRequestListener implements AsyncFacebookRunner.RequestListener {
		int mImgIndex = 0;
		PostEntity mEntity;
		public PostRequestListener(PostEntity entity) {
			mEntity = entity;
		}
		public PostRequestListener(PostEntity entity, int imgIndex) {
			mEntity = entity;
			mImgIndex = imgIndex;
		}

		@Override
		public void onIOException(IOException e, Object state) {
			sendError(mSessionKey, mEntity, e);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			sendError(mSessionKey, mEntity, e);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			sendError(mSessionKey, mEntity, e);
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			sendError(mSessionKey, mEntity, e);
		}

		@Override
		public void onComplete(String response, Object state) {

			// A response containing "error" is a failure unless it also contains "Duplicate",
			// which is treated as success.
			if( response.indexOf("error") > 0 && response.indexOf("Duplicate") < 0) {
				sendError(mSessionKey, mEntity, response);
			}
			else {
				//タイムラインへ投稿
				if( mEntity.hasImage() && PreferenceHelper.isFacebookPostPictureTimeLine(mContext) ) {
					postPictureTimeLine(response);
				}

				//最後のスレッド時だけ、投稿完了とする。
				if( mEntity.getImageCnt() == 0 || mEntity.getImageCnt() == mImgIndex+1 ) {
					sendComplete(mEntity);
				}
				LogWriter.debug(response);
			}
		}
	}

	@Override
	public boolean isEnable() {
		// Posting is on only when this preference key is enabled.
		return super.enableSns("key_sns_enable_post_facebook");
	}

}
