/*
 * Posts notes to the OneNote REST API for a user signed in through the Live SDK, and keeps the
 * tokens in SharedPreferences. Before each post the saved expiry is checked and, once passed, the
 * auth client is re-initialized with the refresh token. On success, a multipart/form-data POST is
 * built: a "Presentation" XHTML part plus one JPEG part per image, referenced in the page as
 * name:imgN. The connection and output stream live in fields, so connect, part writes and
 * finishMultipart must run in that order, one request at a time. An update path finds a page by
 * title and appends to it, or falls back to a new page.
 */
package net.calretor.bridge.models.request;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.microsoft.live.ApiResponse;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import net.calretor.bridge.entities.OnenotePostEntity;
import net.calretor.bridge.entities.PostEntity;
import net.calretor.bridge.exception.BridgeValidatorException;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.models.request.listener.OnAuthCompleteListener;
import net.calretor.bridge.util.Const;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.bridge.util.image.ImageUtil;
import net.calretor.framework.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the base request contract for OneNote. requestItem posts a page, loginItem runs the
 * interactive login, and the session methods store tokens under mSessionKey.
 */
public class OnenoteRequest extends RequestBase implements IAuthOnResume {
	static final String APP_CLIENT_ID = "YOUR_ONENOTE_CLIENT_ID";

	private static final String URL_POST_ENDPOINT = "https://www.onenote.com/api/v1.0/pages";
	private static final String URL_POST_ENDPOINT_UPDATE = "https://www.onenote.com/api/v1.0/me/notes/pages/";
	private static final String URL_GET_ENDPOINT = "https://www.onenote.com/api/v1.0/me/notes";
	/**
	 * DELIMITER comes before every boundary line and also after the closing one. The boundary
	 * embeds the construction time in millis, so it is fixed for the life of the instance.
	 */
	private final String DELIMITER = "--";
	private final String BOUNDARY = "Asdfs"
			+ Long.toString(System.currentTimeMillis()) + "aBc";

	/**
	 * Created only by setupSession, so it stays null after the no-arg and Context-only
	 * constructors until initIntent runs; restoreAuth checks for that.
	 */
	LiveAuthClient authClient = null;
	/**
	 * Set only when a login or refresh reaches CONNECTED. saveSession reads the tokens from it, so
	 * it must be set first.
	 */
	LiveConnectClient connectClient = null;
	// トークン情報
	String mAccessToken = "";
	String mRefreshToken = "";
	/**
	 * Epoch millis of token expiry, taken from getExpiresIn().getTime(). A value of 0 means
	 * nothing is stored, which refreshAccessToken treats as expired.
	 */
	Long mExpiresIn = 0L;
	// ストリーム
	private OutputStream mOutputStream = null;
	// 通信用
	private HttpsURLConnection mUrlConnection = null;
	
	/**
	 * Match a checkbox image tag and capture the text after it. The greedy (.*) runs to the last
	 * following <img on the line in the first form, and to trailing whitespace or end of input in
	 * the second.
	 */
	public static final String CHECKBOX_STORE_ON1 = "<img src=\"btn_checkbox_on\"  />(.*)(<img)";
	public static final String CHECKBOX_STORE_ON2 = "<img src=\"btn_checkbox_on\"  />(.*)(\\s|$)";
	public static final String CHECKBOX_STORE_OFF1 = "<img src=\"btn_checkbox_off\"  />(.*)(<img)";
	public static final String CHECKBOX_STORE_OFF2 = "<img src=\"btn_checkbox_off\"  />(.*)(\\s|$1)";
	public static final String CHECKBOX_DRAWABLE_ON_RID = "btn_checkbox_on";
	public static final String CHECKBOX_DRAWABLE_OFF_RID = "btn_checkbox_off";
	
	/**
	 * Replacement templates that wrap captured group $1 in a OneNote to-do paragraph, either open
	 * or completed.
	 */
	public static final String TODO_CHECK_OFF = "<p data-tag=\"to-do\" >$1</p>";
	public static final String TODO_CHECK_ON = "<p data-tag=\"to-do:completed\" >$1</p>";
	/**
	 * Escape templates put markers around $1 and keep $2. The matching *_ESCAPE_REGEX patterns use
	 * a lazy (.*?), so each marked item is matched on its own.
	 */
	public static final String TODO_CHECK_ON_ESCAPE = "#en-todo-true-start$1#en-todo-true-end$2";
	public static final String TODO_CHECK_OFF_ESCAPE = "#en-todo-false-start$1#en-todo-false-end$2";
	public static final String TODO_CHECK_ON_ESCAPE_REGEX = "#en-todo-true-start(.*?)#en-todo-true-end";
	public static final String TODO_CHECK_OFF_ESCAPE_REGEX = "#en-todo-false-start(.*?)#en-todo-false-end";

	public OnenoteRequest() {
		super();
	}

	public OnenoteRequest(Context context) {
		super(context);
	}

	/**
	 * Only this constructor builds the auth client and loads saved tokens, and it stores the
	 * activity that loginAction needs.
	 */
	public OnenoteRequest(Context context, Activity activity) {
		super();
		setContext(context, activity);
		setupSession();
	}
	
	// 認可セッション準備
	private void setupSession(){
		authClient = new LiveAuthClient(mContext, APP_CLIENT_ID);
		// Loading right away makes isAuth and the expiry check reflect what was stored earlier.
		loadSession();
	}
		
	@Override
	public void authOnResume() {
	}

	/**
	 * Compares expiry millis with now. For example, expiry 1000 and now 2000 triggers a refresh;
	 * otherwise the listener fires at once on the calling thread.
	 */
	private void refreshAccessToken(final OnAuthCompleteListener listener){
		Long current = new Date().getTime();
		if(mExpiresIn  < current) {
			actionRefreshToken(listener);
		}
		else {
			listener.onAuthComplete();
		}
	}
	
	/**
	 * Passes the stored refresh token to initialize so a new session is obtained without UI. On
	 * CONNECTED the new tokens are saved before the listener runs, so insertNote's Authorization
	 * header uses the fresh mAccessToken.
	 */
	private void actionRefreshToken(final OnAuthCompleteListener listener){
		// リフレッシュトークンを使用し、取り直す。
		authClient.initialize(getScopes(), new LiveAuthListener() {
			@Override
			public void onAuthError(LiveAuthException exception, Object userState) {
				exception.printStackTrace();
				listener.onAuthError();
			}
			
			@Override
			public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
				if(status == LiveStatus.CONNECTED) {
					connectClient = new LiveConnectClient(session);
					// 認証を保存。
					saveSession();
					listener.onAuthComplete();
				}
				else {
					connectClient = null;
					// Any status other than CONNECTED is reported twice: by broadcast and to the
					// waiting listener.
					sendAuthErrorIntent("login error.");
					listener.onAuthError();
				}
			}
		}, null, mRefreshToken);
	}

	/**
	 * Every failure inside the callbacks goes to sendError with the entity. Only exceptions thrown
	 * directly from refreshAccessToken are rethrown as BridgeValidatorException. The crop image is
	 * deleted in finally once refreshAccessToken returns.
	 */
	@Override
	protected void requestItem(final PostEntity entity) throws BridgeValidatorException {
		try {
			refreshAccessToken(new OnAuthCompleteListener() {
				@Override
				public void onAuthComplete() {
					try {
						// sendComplete is reached only when insertNote returns without throwing,
						// that is, after the server answered 201.
						OnenotePostEntity oneNoteEntity = new OnenotePostEntity(entity);
						// 送信する
						insertNote(oneNoteEntity);
						// 完了通知
						sendComplete(entity);
					} catch (BridgeValidatorException e) {
						sendError(entity, e);
					}
				}

				@Override
				public void onAuthError() {
					Exception ex = new Exception("refresh token is error");
					sendError(entity, ex);
				}

				@Override
				public void onAuthCancel() {
					Exception ex = new Exception("refresh token is cancel");
					sendError(entity, ex);
				}
			});
		}
		catch(Exception e) {
			throw new BridgeValidatorException(e);
		}
		finally {
			entity.deleteCropImage(mContext);
		}
	}
	
	/**
	 * Switches to the application context, then rebuilds the auth client and reloads stored
	 * tokens.
	 */
	@Override
	protected void initIntent(){
		// ログイン更新Intentの場合。
		mContext = getApplicationContext();
		setupSession();
	}
	
	private Iterable<String> getScopes() {
		// Requests page-creation rights plus offline access; offline access is what yields the
		// refresh token that actionRefreshToken depends on.
		return Arrays.asList("office.onenote_create", "wl.offline_access");
	}

	// 承認実行
	private void loginAction() {
		// Needs mActivity, which only the three-argument constructor sets. The result is reported
		// by broadcast rather than through a listener.
		authClient.login(mActivity, getScopes(), new LiveAuthListener() {
			@Override
			public void onAuthError(LiveAuthException e, Object userState) {
				// 認証エラーの場合
				sendAuthErrorIntent(e.getMessage());
			}

			@Override
			public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
				if(status == LiveStatus.CONNECTED) {
					// ログインの場合
					connectClient = new LiveConnectClient(session);
					// 認証を保存。
					saveSession();
					// 認証完了通知パラメータを追加
					sendAuthCompleteIntent();
				}
				else {
					connectClient = null;
					// 認証エラー
					sendAuthErrorIntent("login error.");
				}
			}
		});
	}
	
	/**
	 * ログイン
	 */
	@Override
	protected void loginItem(PostEntity entity) throws BridgeValidatorException {
		loginAction();
	}

	/**
	 * Logs out of the SDK if a client exists, then clears the fields and the stored session. After
	 * this isAuth is false and the next expiry check sees 0.
	 */
	@Override
	public void restoreAuth(Context context) {
		if(authClient != null)
			authClient.logout(null);

		mAccessToken = "";
		mRefreshToken = "";
		mExpiresIn = 0L;
		clearSession(context);
	}

	@Override
	public boolean isAuth() {
		// Checks only that a token is present, not whether it has expired.
		return !mAccessToken.equals("");
	}

	@Override
	public boolean saveSession() {
		// Requires a non-null connectClient. It also stamps KEY_COMMON_AUTH_DATE with the current
		// time. commit writes synchronously and returns whether it succeeded.
		mAccessToken = connectClient.getSession().getAccessToken();
		mRefreshToken = connectClient.getSession().getRefreshToken();
		mExpiresIn = connectClient.getSession().getExpiresIn().getTime();
		SharedPreferences.Editor editor = mContext.getSharedPreferences(mSessionKey, Context.MODE_PRIVATE).edit();
		editor.putString("access_token", mAccessToken);
		editor.putString("refresh_token", mRefreshToken);
		editor.putLong("expires_in", mExpiresIn);
        editor.putLong(PreferenceHelper.KEY_COMMON_AUTH_DATE, Calendar.getInstance().getTimeInMillis());
		return editor.commit();
	}

	@Override
	public boolean loadSession() {
		// Missing keys default to "" and 0. The return value tells whether an access token was
		// stored.
		SharedPreferences savedSession = mContext.getSharedPreferences(mSessionKey, Context.MODE_PRIVATE);
		mAccessToken = savedSession.getString("access_token", "");
		mRefreshToken = savedSession.getString("refresh_token", "");
		mExpiresIn = savedSession.getLong("expires_in", 0);
		return !mAccessToken.equals("");
	}

	@Override
	public int getSnsType() {
		return PostModel.SNS_TYPE_ONENOTE;
	}
	
	/**
	 * Reads the status first and the body only on 201, then disconnects. The ApiResponse always
	 * gets the code and message. On 201 it also gets the client and web URLs from
	 * links.oneNoteClientUrl.href and links.oneNoteWebUrl.href.
	 */
	public ApiResponse getResponse() throws Exception{
    	int responseCode= -1;
    	String responseMessage = "";

		responseCode = mUrlConnection.getResponseCode();
		responseMessage = mUrlConnection.getResponseMessage();

		String responseBody = null;
		if(responseCode == HttpURLConnection.HTTP_CREATED){
			InputStream is = mUrlConnection.getInputStream();
		    byte [] chunk = new byte[1024];
		    StringBuffer buffer = new StringBuffer();
		    int len;
		    while((len = is.read(chunk)) != -1){
		    	buffer.append(new String(chunk, 0, len));
		    }
			is.close();

			responseBody = buffer.toString();
		}
		mUrlConnection.disconnect();

		ApiResponse response = new ApiResponse();
		try {
			response.setResponseCode(responseCode);
			response.setResponseMessage(responseMessage);
		
			if(responseCode == HttpURLConnection.HTTP_CREATED){
			    JSONObject responseObject = new JSONObject(responseBody);
			    String clientUrl = responseObject.getJSONObject("links").getJSONObject("oneNoteClientUrl").getString("href");
			    String webUrl = responseObject.getJSONObject("links").getJSONObject("oneNoteWebUrl").getString("href");
			
			    response.setOneNoteClientUrl(clientUrl);
			    response.setOneNoteWebUrl(webUrl);
			}
		
		}
		    catch (JSONException e) {
			e.getMessage();
		    }

	    return response;
    }
	
	/**
	 * Joins the device's locale date format and time format with a space. The result is used as
	 * the page's "created" meta value.
	 */
	private String getDate(){
		Date date = new Date();
	 	String returnDate = null;
	 	java.text.DateFormat df = DateFormat.getDateFormat(mContext);
	 	returnDate = df.format(date);
	
	 	java.text.DateFormat dft = DateFormat.getTimeFormat(mContext);
	 	returnDate = returnDate + ' ' + dft.format(date);
	
	        return returnDate;
	}

  	/**
  	 * Returns null both when no page matches and a new page is inserted, and when an exception is
  	 * caught. A non-null result comes only from the append path.
  	 */
  	ApiResponse updateNote( OnenotePostEntity entity) {
		ApiResponse response = null;
		try {
			String dataId = "body";
			String title =  entity.getAutoTitle(mContext).trim();
			
			String id = findPageId(title);

			if(StringUtil.isEmpty(id) == true) {
				// ページが無い場合は新規投稿
				insertNote(entity);
			}
			else {
				// 既存ページの場合は追記する
				connectUpdate(URL_POST_ENDPOINT_UPDATE, id, dataId);
			
				buildContentUpdate(entity, dataId);
				finishMultipart();
			
				response = getResponse();	
			}
		}catch (Exception ex) {
			ex.getMessage();
		}

		return response;
	}

	/**
	 * GETs the page content with element IDs and looks for a div ID first, then a p ID. Returns ""
	 * on a non-200 status or any exception.
	 */
	private String findAppendContentId(String pageId) {
		String id = "";

		try{
			String parameter = "/pages/" + pageId;
			mUrlConnection = (HttpsURLConnection) new URL(URL_GET_ENDPOINT + parameter + "/content?includeIDs=true&preAuthenticated=true").openConnection();
			mUrlConnection.setRequestMethod("GET");
			mUrlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			mUrlConnection.setRequestProperty("Authorization", "Bearer " + mAccessToken);

			mUrlConnection.connect();

			int status = mUrlConnection.getResponseCode();

			if(status == HttpURLConnection.HTTP_OK){
				InputStream is = mUrlConnection.getInputStream();
				byte [] chunk = new byte[1024];
				StringBuffer buffer = new StringBuffer();
				int len;
				while((len = is.read(chunk)) != -1){
					buffer.append(new String(chunk, 0, len));
				}
				String responseBody = buffer.toString();

				id = getContentId(responseBody, "div");
				if(StringUtil.isEmpty(id) == true){
					id = getContentId(responseBody, "p");
				}
				is.close();
				mUrlConnection.disconnect();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Keeps only the last match, so the element nearest the end of the body wins. The whole match
	 * is returned, prefix and braces included, for example div:{a}{b}, and "" when nothing
	 * matches. Since . does not cross newlines, each match stays within one line.
	 */
	private String getContentId(String responseBody, String tagName) {
		String id = "";
		// 末尾から特定タグを取得
		Pattern p = Pattern.compile(tagName + ":\\{.*\\}", Pattern.MULTILINE);
		Matcher m = p.matcher(responseBody);
		while(m.find()) {
			id = m.group();
		}
		return id;
	}

	/**
	 * Builds an OData filter with single quotes doubled, so It's becomes 'It''s', then URL-encodes
	 * it. Sorting by createdTime desc makes value[0] the newest page with that title. Returns ""
	 * on no match, a non-200 status or an exception.
	 */
	private String findPageId(String title){
		String id = "";
		try{
			// OData文字列リテラル内の単一引用符をエスケープする
			String param = URLEncoder.encode("title eq '" + title.replace("'", "''") + "'", "utf-8");
			String parameter = "/pages" + "?filter=" + param;
			mUrlConnection = (HttpsURLConnection) new URL(URL_GET_ENDPOINT + parameter + "&orderby=createdTime+desc&select=id").openConnection();
			mUrlConnection.setRequestMethod("GET");
			mUrlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			mUrlConnection.setRequestProperty("Authorization", "Bearer " + mAccessToken);

			mUrlConnection.connect();

			int status = mUrlConnection.getResponseCode();

			if(status == HttpURLConnection.HTTP_OK){
				InputStream is = mUrlConnection.getInputStream();
				byte [] chunk = new byte[1024];
				StringBuffer buffer = new StringBuffer();
				int len;
				while((len = is.read(chunk)) != -1){
					buffer.append(new String(chunk, 0, len));
				}
				String responseBody = buffer.toString();
				is.close();
				JSONObject jsonObject = new JSONObject(responseBody);
				JSONArray jsonValues = jsonObject.getJSONArray("value");
				// 最新のものを取得
				if(jsonValues.length() > 0) {
					JSONObject jsonValue = jsonValues.getJSONObject(0);
					if(jsonValue.has("id") == true){
						id = jsonValue.getString("id");
					}
				}
			}
			mUrlConnection.disconnect();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	// ページを新規投稿する。
	private void insertNote(OnenotePostEntity entity) throws BridgeValidatorException {
		// Reading the response code sends the request. Any status other than 201 becomes a
		// BridgeValidatorException, as does every exception, and the connection is disconnected in
		// finally.
		try {
			StringBuilder url = new StringBuilder(URL_POST_ENDPOINT);
			String param = getPostSectionParam(entity);
			url.append(param);
			connectForMultipart(url.toString());
			buildContent(entity);

			// Finish off the request
		  	finishMultipart();

		  	// Execute the Post
		  	int responseCode = mUrlConnection.getResponseCode();
		  	String responseMessage = mUrlConnection.getResponseMessage();
		  	
		  	if(responseCode != HttpURLConnection.HTTP_CREATED){
				throw new BridgeValidatorException("send error:" + responseMessage + "(" + responseCode + ")");
		  	}
		}
		catch (Exception ex) {
			throw new BridgeValidatorException(ex);
		}
		finally {
			if(mUrlConnection != null) {
				mUrlConnection.disconnect();
			}
		}
	}
	
	// 送信先セクション名のパラメータを生成する
	private String getPostSectionParam(OnenotePostEntity entity) {
		// If the preference is "1", the first tag names the section; otherwise the default-section
		// preference does. Returns "" when both are empty, so no query is appended.
		String param = "";
		String sectionName = "";
		// タグ連動の場合
		String tagFlag = PreferenceHelper.getString(mContext, "key_onenote_tag_to_section", "0");
		if(tagFlag.equals("1") == true) {
			List<String> tags = entity.getTags();
			if(tags != null && tags.size() > 0) {
				// 先頭のみ採用される
				sectionName = tags.get(0);
			}
		}
		if(StringUtil.isEmpty(sectionName)) {
			// 投稿ページから設定
			sectionName = PreferenceHelper.getString(mContext, "key_onenote_default_section", "");
		}
		if(StringUtil.isEmpty(sectionName) == false) {
			try {
			    // 不正文字を除去する(?*\/:<>|&#\"%~)
			    String regexp = "(\\?)*(\\*)*(\\\\)*(/)*(:)*(<)*(>)*(\\|)*(&)*(#)*(\\\")*(%)*(~)*";
			    String replaceString = "";
			    String cleanName = sectionName.replaceAll(regexp, replaceString);
				sectionName = URLEncoder.encode(cleanName, "utf-8");
				param = "?sectionName=" + sectionName;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return param;
	}
	
	/**
	 * Writes the image parts first, then one Commands JSON part that appends media HTML and
	 * message to the page body.
	 */
	private void buildContentUpdate(OnenotePostEntity entity,	String dataId) throws Exception {
		// 画像取得＆追加
		String media = buildContentMedia(entity);

		String message = entity.getMessage().trim();

		String content = media + message + "";
    	JSONArray commands = new JSONArray();
		JSONObject command = new JSONObject();
		command.put("target", "body");
		command.put("action", "append");
		command.put("content", content);
		commands.put(command);
 
		String name = "Commands";
		addFormPartJson(name, "application/json", commands);
	}

	/**
	 * Scales each image to the size preference (default Const.DEFAULT_IMAGE_SIZE) and writes it as
	 * part imgN. It returns HTML that refers to each part by name, so two images give parts img0
	 * and img1. With zero images it writes nothing and returns "".
	 */
	private String buildContentMedia(OnenotePostEntity entity) throws Exception {
		int photoCount = entity.getImageCnt();
		int imagesize = PreferenceHelper.getInt(mContext, "key_common_image_size", Const.DEFAULT_IMAGE_SIZE);

		// <img src="name:img0">のように返す。
		StringBuilder imageHtml = new StringBuilder();
		for (int imageIndex = 0; imageIndex < photoCount; imageIndex++) {
			// Add the photo
			String imageName = "img" + imageIndex;

			byte[] imageContents = ImageUtil.scaleImage(mContext, entity.getImageUrl(imageIndex), imagesize);

			addBinaryPart(imageName, "image/jpeg", imageContents);
			imageHtml.append("<div><img src=\"name:" + imageName + "\" alt=\"\" width=\"auto\" height=\"auto\" /><br /></div>");		
		}
		return imageHtml.toString();
	}
	
	/**
	 * The language tag comes from the default locale, for example ja-JP. An empty country gives a
	 * tag like "en-".
	 */
	private void buildContent(OnenotePostEntity entity) throws Exception {
		// 画像取得＆追加
		String media = buildContentMedia(entity);

		String title = entity.getAutoTitle(mContext).trim();
		String message = entity.getMessage().trim();

		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		String country = locale.getCountry();
		String langNcountry = lang + "-" + country;
		// The title is escaped; the message and media are HTML already.
		String body = "<html lang=\"" + langNcountry + "\">" + "<head><title>" + StringUtil.escapeHtml(title) + "</title><meta name=\"created\" content=\"" + getDate() + "\" /></head>" + "<body>"+ media + message + "</body></html>";
        
		String name = "Presentation";
		addFormPart(name, "application/xhtml+xml", body);
	}

	/**
	 * Opens the POST and its output stream. Callers must then write parts and call finishMultipart
	 * before reading the response.
	 */
	private void connectForMultipart(String url) throws Exception {
		mUrlConnection = (HttpsURLConnection) new URL(url).openConnection();

		mUrlConnection.setDoOutput(true);
		mUrlConnection.setRequestMethod("POST");
		mUrlConnection.setDoInput(true);
		mUrlConnection.setRequestProperty("Connection", "Keep-Alive");

		mUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		mUrlConnection.setRequestProperty("Authorization", "Bearer " + mAccessToken);

		mUrlConnection.connect();

		mOutputStream = mUrlConnection.getOutputStream();
	}

	// POSTをPATCHとして扱わせて既存ページを更新する
	private void connectUpdate(String url, String id, String dataId) throws Exception {
		// The target is the base URL, then the page ID, then "/content". The request goes out as
		// POST with three method-override headers that ask for PATCH.
		String urlTarget = url + id + "/content";
		mUrlConnection = (HttpsURLConnection) new URL(urlTarget).openConnection();

		mUrlConnection.setRequestMethod("POST");
		mUrlConnection.setRequestProperty("X-HTTP-Method", "PATCH");
		mUrlConnection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
		mUrlConnection.setRequestProperty("X-Method-Override", "PATCH");

		mUrlConnection.setDoOutput(true);
		mUrlConnection.setDoInput(true);
		mUrlConnection.setRequestProperty("Connection", "Keep-Alive");

		mUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		mUrlConnection.setRequestProperty("Authorization", "Bearer " + mAccessToken);

		mUrlConnection.connect();

		mOutputStream = mUrlConnection.getOutputStream();
	}

	//  Utility methods
	private void writeParamData(String param, String contentType, String data) throws Exception {
		//Write a Multipart form style inline post data
		mOutputStream.write((DELIMITER + BOUNDARY + "\r\n").getBytes());
  	    // Each text part is a boundary line, its own Content-Type and Content-Disposition, a blank
  	    // line, then the data and CRLF. Strings are encoded with the platform default charset.
  	    mOutputStream.write(("Content-Type: " + contentType + "\r\n").getBytes());
  	    mOutputStream.write(("Content-Disposition: form-data; name=\"" + param + "\"\r\n").getBytes());
        mOutputStream.write(("\r\n" + data + "\r\n").getBytes());
	}

	private void addFormPart(String paramName, String contentType, String value) throws Exception {
      	writeParamData(paramName, contentType, value);
	}

	private void addFormPartJson(String paramName, String contentType, JSONArray value) throws Exception {
		writeParamData(paramName, contentType, value.toString());
	}

	
	private void addBinaryPart(String paramName, String contentType, byte[] value) throws Exception {
      	writePartData(paramName, contentType, value);
	}

	/**
	 * Same part layout as writeParamData, except the data is written as raw bytes between the
	 * blank line and the closing CRLF.
	 */
	private void writePartData(String paramName, String contentType, byte[] data) throws Exception {
	    //Write a Multipart form style inline post data
    	mOutputStream.write((DELIMITER + BOUNDARY + "\r\n").getBytes());
  	    mOutputStream.write(("Content-Type: " + contentType + "\r\n").getBytes());
  	    mOutputStream.write(("Content-Disposition: form-data; name=\"" + paramName + "\"\r\n").getBytes());
        mOutputStream.write("\r\n".getBytes());

        mOutputStream.write(data);
        mOutputStream.write("\r\n".getBytes());
	}

	/**
	 * The closing boundary has trailing dashes. Closing the stream ends the body, and the response
	 * is read after this.
	 */
	private void finishMultipart() throws Exception {
		// Write closing boundary and close stream
		mOutputStream.write((DELIMITER + BOUNDARY + DELIMITER + "\r\n").getBytes());
		mOutputStream.close();
	}

	@Override
	public boolean isEnable() {
		// Delegates to the base check with the OneNote-specific preference key.
		return super.enableSns("key_sns_enable_post_onenote");
	}

}
