/*
 * Base for the per-service send jobs: an IntentService that rebuilds a PostEntity and its image
 * URIs from the incoming intent, then runs request(), which checks the network and authentication
 * before handing off to the subclass's requestItem. Results go back as broadcasts tagged with
 * mSessionKey, the subclass's simple name. sendComplete and sendError both lower the shared
 * App.mSendCnt under a lock on App.class. Per-service state such as the post flag and the auth
 * date lives in a SharedPreferences file named by mSessionKey. The static factories map a simple
 * class name to a new subclass instance or to a display name.
 */
package net.calretor.bridge.models.request;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import net.calretor.bridge.App;
import net.calretor.bridge.R;
import net.calretor.bridge.entities.PostEntity;
import net.calretor.bridge.exception.BridgeValidatorException;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.bridge.util.network.NetworkUtil;
import net.calretor.framework.io.LogWriter;
import net.calretor.framework.view.DialogUtil;

/**
 * リクエストの基底クラス
 */
public abstract class RequestBase extends IntentService {
	/**
	 * Set true by login() after it succeeds and false by logout and clearSession; whether a
	 * service is authenticated is a separate question answered by the subclass's isAuth.
	 */
	protected boolean mLogin = false;

	/**
	 * Column names inside the SharedPreferences file named by mSessionKey; each subclass chooses
	 * which of them it stores.
	 */
	protected static final String SESSION_COL_TOKEN = "access_token";
	protected static final String SESSION_COL_USER_ID = "user_id";

	protected static final String SESSION_COL_TOKEN_SECRET = "access_token_secret";

	protected static final String SESSION_COL_REFRESH_TOKEN = "refresh_token";
	protected static final String SESSION_COL_EXPIRES = "expires_in";

	/**
	 * Read and written by loadPostState and savePostState; clearSession writes it back as false.
	 */
	protected static final String SESSION_COL_POST = "is_post";

	protected static final String SESSION_COL_WEB_API_URL = "web_api_url";

	protected static final String SESSION_COL_ITEM_URL = "item_url";

	// コンテキスト
	protected Context mContext;
	/**
	 * Needed by subclasses that start an auth screen for a result; it is set only through
	 * setContext.
	 */
	protected Activity mActivity;

	/**
	 * Created on the constructing thread; if creation throws, the error is swallowed and the field
	 * stays null. sendComplete posts its toast through this handler.
	 */
	protected Handler mHandler = null;
	/**
	 * Resolved at construction from the runtime class, e.g. "TwitterRequest" for a TwitterRequest,
	 * so each service gets its own preferences file and broadcast tag.
	 */
	protected String mSessionKey = getClass().getSimpleName();

	public abstract int getSnsType();

	// SNS初期化時処理
	protected abstract void initIntent();

	// SNS送信処理
	protected abstract void requestItem(PostEntity entity)
			throws BridgeValidatorException;

	// 認証処理
	protected abstract void loginItem(PostEntity entity)
			throws BridgeValidatorException;

	// 認証解除
	public abstract void restoreAuth(Context context);

	// 認証チェック true=認証済み
	public abstract boolean isAuth();

	public abstract boolean isEnable();

	public abstract boolean loadSession();

	public abstract boolean saveSession();

	public String getSessionKey(){
		return mSessionKey;
	}

	public boolean isLogin() {
		return mLogin;
	}

	public void setLogin(boolean login) {
		mLogin = login;
	}

	public RequestBase() {
		super("RequestBase");
		try {
			mHandler = new Handler();
		} catch (Exception ex) {
		}
	}

	/**
	 * Used when the object is driven directly rather than as a started service; otherwise
	 * request() fills mContext through initIntent.
	 */
	public RequestBase(Context context) {
		this();
		// 共用データセット
		mContext = context;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The entity arrives serialized under its class's simple name, and images come as indexed
		// parcelable extras: with intent_key_image_cnt = 2, the keys read are intent_key_image0
		// and intent_key_image1, added in that order; a missing count means no images.
		PostEntity entity = (PostEntity) intent
				.getSerializableExtra(PostEntity.class.getSimpleName());
		int imageCnt = intent.getIntExtra("intent_key_image_cnt", 0);
		for (int imageIndex = 0; imageIndex < imageCnt; imageIndex++) {
			String key = "intent_key_image" + imageIndex;
			Uri uri = intent.getParcelableExtra(key);
			entity.addImageUri(uri);
		}

		// Validation failures are only logged here, because request() has already broadcast the
		// error before rethrowing.
		try {
			request(entity);
			LogWriter.debug("送信成功:"+getClass().getSimpleName());
		} catch (BridgeValidatorException be) {
			LogWriter.error(Thread.currentThread(), "送信エラー発生:"+getClass().getSimpleName()+","+be.getMessage());
		}
	}

	/**
	 * Order matters: a context must exist before the network check, and the network must be up
	 * before isAuth is asked.
	 */
	public void request(PostEntity entity) throws BridgeValidatorException {
		try {
			// A started service has no injected context, so the subclass binds one (TwitterRequest
			// uses the application context).
			if (mContext == null) {
				initIntent();
			}

			if (!NetworkUtil.isConnectNetwork(mContext)) {
				throw new BridgeValidatorException(mContext
						.getString(R.string.err_connect_network));
			}
			// 認証OKかチェック
			if (!isAuth()) {
				throw new BridgeValidatorException("認証エラー:"
						+ getClass().getSimpleName());
			}

			requestItem(entity);

		} catch (BridgeValidatorException be) {
			sendError(entity, be);
			throw be;
		} catch (Exception ex) {
			ex.printStackTrace();
			sendError(entity, ex);
		}
	}

	protected void sendComplete(PostEntity entity) {
		// The counter is shared by all services, so updates are serialized on App.class.
		synchronized (App.class) {
			App.mSendCnt--;
		}
		Intent i = new Intent();
		i.putExtra("intent_key_send_request", mSessionKey);
		i.putExtra("intent_key_send_request_date",
				entity.getSended());
		i.setAction("intent_action_send_result_complete");
		mContext.sendBroadcast(i);

		// When the last pending send finishes (counter below 1), the completion toast is shown; a
		// counter that went negative, e.g. -1, is set back to 0 first.
		if (App.mSendCnt < 1) {
			if(App.mSendCnt <= -1){
				App.mSendCnt = 0;
			}
			// The toast is handed to mHandler so it runs on the handler's thread instead of this
			// worker thread.
			new Thread(new Runnable() {
				public void run() {
					mHandler.post(new Runnable() {
						public void run() {
							DialogUtil.showToast(mContext, R.string.complete_send);
						}
					});
				}
			}).start();
		}
	}

	protected void sendAuthCompleteIntent() {
		Intent i = new Intent();
		i.putExtra("intent_key_send_request", mSessionKey);
		i.setAction("intent_action_send_auth_complete");
		mContext.sendBroadcast(i);
	}

	/**
	 * errMsg may be empty; TwitterRequest passes "" for every auth failure.
	 */
	protected void sendAuthErrorIntent(String errMsg) {
		Intent i = new Intent();
		i.putExtra("intent_key_send_request", mSessionKey);
		i.putExtra("intent_key_send_request_msg", errMsg);
		i.setAction("intent_action_send_auth_error");
		mContext.sendBroadcast(i);
	}

	/**
	 * The overloads all end in the three-argument form; the middle one passes on the exception's
	 * message.
	 */
	protected void sendError(PostEntity entity, Exception be) {
		sendError(mSessionKey, entity, be);
	}

	protected void sendError(String sessionKey, PostEntity entity, Exception be) {
		sendError(sessionKey, entity, be.getMessage());
	}

	/**
	 * Lowers the shared counter just as sendComplete does, so a send that ends here also counts as
	 * finished for the completion toast.
	 */
	protected void sendError(String sessionKey, PostEntity entity, String errMsg) {
		synchronized (App.class) {
			App.mSendCnt--;
		}
		Intent i = new Intent();
		i.putExtra("intent_key_send_request", sessionKey);
		i.putExtra("intent_key_send_request_date",
				entity.getSended());
		i.putExtra("intent_key_send_request_msg", errMsg);
		i.setAction("intent_action_send_result_error");
		mContext.sendBroadcast(i);
	}

	private void errNotice(Exception ex) {
		String title = "送信失敗";
		String content = "送信処理に失敗しました。";
		notice(title, content);
	}

	private void endNotice() {
		String title = "送信End";
		String content = "送信完了しました";
		notice(title, content);
	}

	private void startNotice() {
		String title = "送信Start";
		String content = "送信開始します";
		notice(title, content);
	}

	/**
	 * Builds a notification whose text is "<class name>|<content>". Every call uses notification
	 * id 2, so a new notice replaces the previous one; tapping it fires an intent aimed at this
	 * class.
	 */
	private void notice(String title, String content) {
		String sns_title = this.getClass().getSimpleName();
		String text = sns_title + "|" + content;

		int iconId = R.drawable.app;
		title = sns_title + "|" + title;

		Notification.Builder b = new Notification.Builder(mContext);
		b.setSmallIcon(iconId);
		b.setContentTitle("Bridge");
		b.setContentText(text);
		b.setAutoCancel(true);

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int notificationId = 2;
		PendingIntent contentIntent = PendingIntent.getActivity(
				RequestBase.this, 0, new Intent(RequestBase.this, getClass()),
				0);
		b.setContentIntent(contentIntent);
		notificationManager.notify(notificationId, b.build());
	}

	/**
	 * セッションから取り除く
	 * 
	 * @param context
	 */
	public void clearSession(Context context) {
		// Binds the given context first, because clearSession() reads preferences through
		// mContext.
		mContext = context;
		clearSession();
	}

	/**
	 * セッションから取り除く
	 */
	public void clearSession() {
		// Wipes every key in this service's file and marks it logged out; savePostState then
		// writes the post flag back as false, so afterwards the file holds only that key.
		SharedPreferences settings = mContext
				.getSharedPreferences(mSessionKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();

		setLogin(false);
		savePostState(false);
	}

	/**
	 * ログイン日付取得
	 * 
	 * @return ログイン日付
	 */
	public long getLastLogin() {
		// Returns 0 when no auth date has been stored, e.g. after clearSession.
		SharedPreferences savedSession = mContext.getSharedPreferences(
				mSessionKey, Context.MODE_PRIVATE);
		long date = savedSession.getLong(PreferenceHelper.KEY_COMMON_AUTH_DATE, 0);

		return date;
	}

	/**
	 * Must be called before login() when the subclass needs an Activity to start its auth screen.
	 */
	public void setContext(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
	}

	/**
	 * A service that is already authenticated just broadcasts completion; otherwise the subclass
	 * starts its own flow. Any failure, including the network check, clears the stored auth
	 * through restoreAuth and is rethrown wrapped.
	 */
	public void login(PostEntity entity) throws BridgeValidatorException {
		try {
			if (!NetworkUtil.isConnectNetwork(mContext)) {
				throw new BridgeValidatorException(mContext
						.getString(R.string.err_connect_network));
			}
			if (!isAuth()) {
				loginItem(entity);
			} else {
				sendAuthCompleteIntent();
			}
			setLogin(true);
			LogWriter.debug("認証OK:" + getClass().getSimpleName());
		} catch (Exception be) {
			restoreAuth(mContext);
			throw new BridgeValidatorException(be);
		}
	}

	public void logout() throws BridgeValidatorException {
		setLogin(false);
		restoreAuth(mContext);
	}

	public boolean loadPostState() {

		boolean isPost = false;

		SharedPreferences savedSession = mContext.getSharedPreferences(
				mSessionKey, Context.MODE_PRIVATE);
		// False when the flag was never saved.
		isPost = savedSession.getBoolean(SESSION_COL_POST, false);

		return isPost;
	}

	public void savePostState(boolean isPost) {

		SharedPreferences settings = mContext.getSharedPreferences(
				mSessionKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SESSION_COL_POST, isPost);
		editor.commit();
	}

	/**
	 * Returns null for an unknown name, so callers must check; each call creates a new instance.
	 */
	public static RequestBase getInstance(String className) {
		RequestBase request = null;
		if (className.equals(TwitterRequest.class.getSimpleName())) {
			request = new TwitterRequest();
		} else if (className.equals(FacebookRequest.class.getSimpleName())) {
			request = new FacebookRequest();
		} else if (className.equals(EvernoteRequest.class.getSimpleName())) {
			request = new EvernoteRequest();
		} else if (className.equals(OnenoteRequest.class.getSimpleName())) {
			request = new OnenoteRequest();
		} else if (className.equals(MixiRequest.class.getSimpleName())) {
			request = new MixiRequest();
		}
		return request;
	}

	public static RequestBase getInstance(String className, Activity activity) {
		// An unknown name makes getInstance return null, so initIntent then throws a
		// NullPointerException.
		RequestBase request = getInstance(className);
		request.initIntent();
		return request;
	}

	/**
	 * An unknown name gives an empty string.
	 */
	public static String getSnsName(Context context, String className) {
		String snsName = "";
		if (className.equals(TwitterRequest.class.getSimpleName())) {
			snsName = context.getString(R.string.sns_name_twitter);
		} else if (className.equals(FacebookRequest.class.getSimpleName())) {
			snsName = context.getString(R.string.sns_name_facebook);
		} else if (className.equals(EvernoteRequest.class.getSimpleName())) {
			snsName = context.getString(R.string.sns_name_evernote);
		} else if (className.equals(OnenoteRequest.class.getSimpleName())) {
			snsName = context.getString(R.string.sns_name_onenote);
		} else if (className.equals(MixiRequest.class.getSimpleName())) {
			snsName = context.getString(R.string.sns_name_mixi);
		}
		return snsName;
	}

	public boolean enableSns(String key) {
		// True when the value stored under key is "0" or missing (the default is "0"); any other
		// stored value gives false.
		return PreferenceHelper.getString(mContext, key, "0").equals("0");
	}
}
