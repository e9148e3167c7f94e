/*
 * Posts text statuses, each optionally with a photo, to mixi's voice endpoint, and runs the OAuth
 * 2 authorization-code flow that supplies the token for those posts. Login starts a callback
 * activity with the authorize URL. Its result returns to authActivityResult, which pulls out the
 * code, exchanges it at the token endpoint through postJsonData, and stores both tokens in shared
 * preferences. requestItem sends each post as a multipart POST with the access token in the query
 * string. On an expired-token reply it refreshes once and restarts the whole send. The access
 * token is static, so every instance reads and overwrites the same value.
 */
package net.calretor.bridge.models.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calretor.bridge.activities.TwitterCallBackActivity;
import net.calretor.bridge.entities.MixiPostEntity;
import net.calretor.bridge.entities.PostEntity;
import net.calretor.bridge.exception.BridgeValidatorException;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.util.Const;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.framework.io.LogWriter;
import net.calretor.framework.util.StringUtil;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MixiRequest extends RequestBase implements IAuthOnActivityResult{

	public final static String CALLBACK_URL = "net.calretor.net.bridge.oauth://callback";
	public final static String API_URL = "https://mixi.jp/connect_authorize.pl";
	public final static String POST_CODE_URL = "https://secure.mixi-platform.com/2/token";

	private final static String CONSUMER_KEY = "YOUR_MIXI_CLIENT_ID";
	private final static String CONSUMER_SECRET = "YOUR_MIXI_CLIENT_SECRET";

	public MixiRequest(){
	}

	public MixiRequest(Context context){
		super(context);
	}

	/**
	 * Passes the activity to setContext and loads the stored tokens at once, so a post can go out
	 * without logging in again.
	 */
	public MixiRequest(Context context, Activity activity){
		setContext(context, activity);
		loadSession();
	}
	// オーバーライド用　初期化処理
	/**
	 * 初期化処理
	 */
	@Override
	protected void initIntent() {
		// Preference reads later use the application context, which outlives any single caller.
		mContext = getApplicationContext();
		loadSession();
	}

	@Override
	protected void requestItem(PostEntity postEntity)  throws BridgeValidatorException{
		MixiPostEntity mixiPostEntity = new MixiPostEntity(postEntity);

		HttpClient objHttp = new DefaultHttpClient();
		String sUrl = "https://api.mixi-platform.com/2/voice/statuses?oauth_token=" + mAccessToken ;

		try{
			HttpPost objPost = new HttpPost(sUrl);
			int sendImageCnt = mixiPostEntity.getSendCnt();

			File imgFile;
			for(int imageIndex = 0; imageIndex < sendImageCnt ; imageIndex++ ){
				int postCnt = mixiPostEntity.getDivideSize(mContext, "key_mixi_divide_post");

				for(int postIndex= 0; postIndex < postCnt; postIndex++ ){

					// If the divide size is 3 and there are 2 images, posts go out for image 0
					// parts 0, 1 and 2 and for image 1 part 0 only. Image 1 parts 1 and 2 just
					// reset mDivideIndex.
					if(imageIndex > 0 && postIndex >0){
						mixiPostEntity.mDivideIndex = 0;
					}else{
						// 初めての投稿以外
						if(imageIndex > 0){
							// Only the first post of each later image waits, so the parts of image
							// 0 go out back to back. An interrupt is swallowed and the post still
							// goes ahead.
							try {
								// Mixiの仕様？のため 300ミリ秒遅延させる
								Thread.sleep(300);
							} catch (Exception e) {
								// Don't care
							}
						}
						MultipartEntity objMultipart = new MultipartEntity();

						// 画像系
						if (mixiPostEntity.hasImage()) {
							// When getFileData yields null, the post goes out as text only.
							if ((imgFile = mixiPostEntity.getFileData(mContext, imageIndex)) != null) {
								objMultipart.addPart("photo", new FileBody(imgFile));
							}
						}

						// タイトル+URL
						String message = StringUtil.urlDecode(
								mixiPostEntity.getDivideMessage(mContext,
										imageIndex, PostModel.SNS_TYPE_MIXI), "utf-8");
						// The text comes from getDivideMessage for this image index and is
						// URL-decoded as UTF-8 before it is sent as a UTF-8 text part.
						objMultipart.addPart("status", new StringBody(message, Charset.forName("UTF-8")));

						// objPost is reused for every post; only its entity is replaced.
						objPost.setEntity(objMultipart);

						HttpResponse objResponse = objHttp.execute(objPost);
						int responseCode = objResponse.getStatusLine().getStatusCode();
						// The client's one connection is free for the next post only once the body is read.
						EntityUtils.consume(objResponse.getEntity());
						LogWriter.debug("Mixi response code:" + responseCode);
						// 200以外はエラー
						if(responseCode != HttpStatus.SC_OK){
							// After a successful refresh the flag is cleared and requestItem
							// restarts from the first image with the new token. A second expiry in
							// that run cannot refresh again, so it falls through to the throw.
							if(isTokenExpiredResponse(objResponse) && sendRefreshToken()){
								LogWriter.error("Mixi refresh token:" + objResponse.getStatusLine().toString());
								mRetryRefreshToken = false;
								requestItem(postEntity);
								return;
							}

							LogWriter.error("Mixi response error:" + objResponse.getStatusLine().toString());
							throw new BridgeValidatorException(objResponse.getStatusLine().toString());
						}
					}
				}
			}

			// Reached only when every send returned 200.
			sendComplete(postEntity);

		}catch(Exception e){
			LogWriter.error(e);
			throw new BridgeValidatorException(e);
		}finally{
			// オブジェクトの破棄
			mixiPostEntity.deleteCropImage(mContext);
		}
	}

	/**
	 * Static, so all instances share one access token; an empty value means isAuth reports not
	 * logged in.
	 */
	static String mAccessToken = "";
	String mRefreshToken = "";

	/**
	 * Starts true and is set false after the first successful refresh, never back, so each
	 * instance refreshes at most once.
	 */
	boolean mRetryRefreshToken = true;

	/**
	 * The refresh token is not read back from the reply, so saveSession writes the old one again.
	 * On failure the parse yields an empty string, which leaves the shared in-memory token empty
	 * while the stored one stays untouched.
	 */
	private boolean sendRefreshToken() {
		boolean isSuccess =false;

		if(!mRetryRefreshToken){
			return false;
		}

		String postItem = postJsonData(POST_CODE_URL, "", true);

		mAccessToken = parseAccessToken(postItem);
		if(!StringUtil.isEmpty(mAccessToken)){
			saveSession();
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * WWW-Authenticateヘッダ内のerrorがexpired_tokenか確認します。
	 * @param httpResponse HTTPのレスポンス。
	 * @return WWW-Authenticateヘッダ内のerrorがexpired_tokenを含む場合、true。それ以外の場合、false。
	 */
	public boolean isTokenExpiredResponse(HttpResponse httpResponse) {
		String error = getOAuthError(httpResponse);
		// This is a substring test, so any error value containing expired_token counts.
		if ((error != null) && error.contains("expired_token")) {
			return true;
		}
		return false;
	}


	/**
	 * WWW-Authenticateヘッダ内のerrorの値を取得します。
	 * @param httpResponse HTTPのレスポンス。
	 * @return WWW-Authenticateヘッダ内のerror値。取得できない場合、null。
	 */
	public String getOAuthError(HttpResponse httpResponse) {
		Header header = httpResponse.getFirstHeader("WWW-Authenticate");
		if (header != null) {

			// Header parsing splits elements at commas and names at '=', so a value such as OAuth
			// error="expired_token" gives an element named OAuth error. Any other layout yields
			// null.
			for (HeaderElement he : header.getElements()) {
				String name = he.getName();
				if (name.equals("OAuth error")) {
					return he.getValue();
				}
			}
		}
		return null;
	}

	@Override
	protected void loginItem(PostEntity postEntity) throws BridgeValidatorException{
		authorize();
	}

	private void authorize() {

		Intent intent = new Intent(mContext, TwitterCallBackActivity.class);
		String url = API_URL + "?client_id="+ CONSUMER_KEY +"&response_type=code&scope=w_voice";

		intent.putExtra("auth_url", url);

		intent.putExtra("callback_url", CALLBACK_URL);

		// mActivity must be non-null here; the result arrives in authActivityResult under
		// REQUEST_CODE_AUTH_MIXI.
		mActivity.startActivityForResult(intent, Const.REQUEST_CODE_AUTH_MIXI);

	}
	@Override
	public void restoreAuth(Context context){
		mAccessToken = "";
		clearSession(context);
	}
	@Override
	public boolean isAuth(){
		// Reloads from preferences first, so the answer reflects the stored token and overwrites
		// the one in memory.
		loadSession();
		return !mAccessToken.equals("");
	}

	@Override
	public boolean saveSession() {
		// An empty access token is not written and still counts as success, so a failed exchange
		// never wipes a stored session.
		if(StringUtil.isEmpty(mAccessToken) ){
			return true;
		}
		SharedPreferences setting = mContext.getSharedPreferences(mSessionKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("access_token",mAccessToken);
		editor.putString("refresh_token",mRefreshToken);
		// トークンを取得した時間も残す
		editor.putLong(PreferenceHelper.KEY_COMMON_AUTH_DATE, Calendar.getInstance().getTimeInMillis());

		return editor.commit();
	}

	@Override
	public boolean loadSession(){
		// Missing keys load as empty strings; mSessionKey selects the preferences file.
		SharedPreferences setting = mContext.getSharedPreferences(mSessionKey, Context.MODE_PRIVATE);
		mAccessToken = setting.getString("access_token", "");
		mRefreshToken = setting.getString("refresh_token", "");
		return !StringUtil.isEmpty(mAccessToken);
	}

	// 外部用　アクティビティの返りデータ
	// oauthのURLを受け取りPostする
	@Override
	public void authActivityResult(int requestCode, int resultCode, Intent data){
		boolean isAuth = false;
		switch(requestCode){
			case Const.REQUEST_CODE_AUTH_MIXI:
				// The finally block sends exactly one complete or error intent even if this block
				// throws, for example when data is null.
				try{
					if(data.getExtras()!=null){
						if(data.getExtras().containsKey("oauth_url")){
							// code取得
							String url = data.getExtras().getString("oauth_url");
							// TokenをPostする
							String postItem = postJsonData(POST_CODE_URL, callbackCode(url), false);
							// Both tokens come from the same reply text. A failed request gives
							// empty tokens, which saveSession then skips.
							mAccessToken = parseAccessToken(postItem);
							mRefreshToken = parseRefreshToken(postItem);
							isAuth = !StringUtil.isEmpty(mAccessToken);

							saveSession();
						}
					}
				}finally{
					if(isAuth){
						sendAuthCompleteIntent();
					}else{
						sendAuthErrorIntent("");
					}
				}
				break;
			// isAuth is still false here, so every other request code reports an error.
			default:
				if(isAuth){
					sendAuthCompleteIntent();
				}else{
					sendAuthErrorIntent("");
				}
				break;
		}
	}

	private String callbackCode(String text){
		// The greedy group takes everything after the first code= to the end of the text:
		// callback?code=abc gives abc. No match gives an empty string, which is still posted as
		// the code.
		String regex = "code=(.*)";
		Pattern ptn = Pattern.compile(regex);

		Matcher matcher = ptn.matcher(text);

		if(matcher.find()){
			return matcher.group(1);
		}
		return "";
	}

	private String parseAccessToken(String text){
		// Matches only compact JSON in which token_type directly follows access_token:
		// "access_token":"a1","token_type":"Bearer" gives a1. Any other order or spacing gives an
		// empty string.
		String regex = "access_token\":\"(.*)\",\"token_type";
		Pattern ptn = Pattern.compile(regex);

		Matcher matcher = ptn.matcher(text);

		if(matcher.find()){
			return matcher.group(1);
		}
		return "";
	}
	private String parseRefreshToken(String text){
		// Needs expires_in right after refresh_token: "refresh_token":"r9","expires_in":900 gives
		// r9.
		String regex = "refresh_token\":\"(.*)\",\"expires_in";
		Pattern ptn = Pattern.compile(regex);

		Matcher matcher = ptn.matcher(text);

		if(matcher.find()){
			return matcher.group(1);
		}
		return "";
	}

	// Json参照で取得
	private String postJsonData( final String sUrl, final String code,boolean isRefresh) {

		String sReturn = "";
		HttpClient objHttp = new DefaultHttpClient();

		try {

			HttpPost objPost = new HttpPost(sUrl);
			List<NameValuePair> objValuePairs = new ArrayList<NameValuePair>();

			// Client credentials go in the form body for both grants; the code argument is unused
			// on a refresh.
			objValuePairs.add(new BasicNameValuePair("client_id", CONSUMER_KEY));
			objValuePairs.add(new BasicNameValuePair("client_secret", CONSUMER_SECRET));
			if(!isRefresh){
				objValuePairs.add(new BasicNameValuePair("grant_type", "authorization_code"));
				objValuePairs.add(new BasicNameValuePair("code", code));
				objValuePairs.add(new BasicNameValuePair("redirect_uri", CALLBACK_URL));
			}else{
				objValuePairs.add(new BasicNameValuePair("grant_type","refresh_token"));
				objValuePairs.add(new BasicNameValuePair("refresh_token",mRefreshToken));
			}

			objPost.setEntity(new UrlEncodedFormEntity(objValuePairs, "UTF-8"));

			HttpResponse objResponse = objHttp.execute(objPost);

			// Any status below 400, redirects included, is read as a body. A status of 400 or
			// more, or an IOException, returns an empty string.
			if (objResponse.getStatusLine().getStatusCode() < 400) {
				InputStream objStream = objResponse.getEntity().getContent();
				InputStreamReader objReader = new InputStreamReader(objStream);
				BufferedReader objBuf = new BufferedReader(objReader);
				StringBuilder objJson = new StringBuilder();
				String sLine;

				// Lines are joined without their breaks, which the token regexes need because .*
				// does not cross a line break. The reader decodes with the platform default
				// charset.
				while ((sLine = objBuf.readLine()) != null) {
					objJson.append(sLine);
				}
				sReturn = objJson.toString();

				objStream.close();
			}
		} catch (IOException e) {
			sReturn = "";
		} finally {
			// A new client is made per call, and its connections are closed here whether or not
			// the call succeeded.
			objHttp.getConnectionManager().shutdown();
		}

		return sReturn;
	}

	// 拡張メソッド群↓↓↓
	@Override
	public int getSnsType() {
		return PostModel.SNS_TYPE_MIXI;
	}

	// 自動投稿が設定されているかを取得する
	@Override
	public boolean isEnable() {
		// Delegates to the base class check with mixi's own enable key.
		return super.enableSns("key_sns_enable_post_mixi");
	}
}
