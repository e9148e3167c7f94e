/*
 * Connects the post screen to the local database and to the per-service request objects. The
 * activity constructor builds one request per supported service and keys it by its SNS type in
 * mRequests. The login, post-state and posting methods look up that map, and posting starts each
 * selected, enabled request class as a service with the post attached. The same object stores
 * posts, drafts, tags and templates through hand-built SQL on mDataAcceser, keeps only the newest
 * history for non-premium users, expands template placeholders, raises error notifications, and
 * handles checkbox image markup and stamp toolbar preferences. Only the activity constructor fills
 * mRequests, so it must be used before any method that reads the map.
 */
package net.calretor.bridge.models;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calretor.bridge.R;
import net.calretor.bridge.activities.PostActivity;
import net.calretor.bridge.entities.FormsEntity;
import net.calretor.bridge.entities.PostEntity;
import net.calretor.bridge.entities.TagEntity;
import net.calretor.bridge.entities.TemplatesEntity;
import net.calretor.bridge.exception.BridgeValidatorException;
import net.calretor.bridge.fragments.StampItem;
import net.calretor.bridge.models.request.EvernoteRequest;
import net.calretor.bridge.models.request.FacebookRequest;
import net.calretor.bridge.models.request.IAuthOnActivityResult;
import net.calretor.bridge.models.request.IAuthOnResume;
import net.calretor.bridge.models.request.MixiRequest;
import net.calretor.bridge.models.request.OnenoteRequest;
import net.calretor.bridge.models.request.RequestBase;
import net.calretor.bridge.models.request.TwitterRequest;
import net.calretor.bridge.util.Const;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.bridge.util.network.NetworkUtil;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.system.Manager;
import net.calretor.framework.util.DateUtil;
import net.calretor.framework.util.StringUtil;

public class PostModel extends ModelBase {

	/**
	 * Replaced with a fresh PostEntity on every getEntity call; no other method here reads it.
	 */
	PostEntity mEntity;
	FacebookRequest mRequestFacebook;
	EvernoteRequest mRequestEvernote;
	/**
	 * Holds one request per SNS type, filled by createRequests. It stays null when the object is
	 * built without an activity, and only authOnResume checks for that.
	 */
	HashMap<Integer, RequestBase> mRequests;

	public static final int SNS_TYPE_DEFAULT = -1;
	public static final int SNS_TYPE_FACEBOOK = 1;
	public static final int SNS_TYPE_EVERNOTE = 2;
	public static final int SNS_TYPE_ONENOTE = 7;
	public static final int SNS_TYPE_TWITTER = 3;
	public static final int SNS_TYPE_MIXI = 6;
	public static final int SNS_TYPE_TUMBLR = 5;
	public static final int SNS_TYPE_INSTAGRAM = 4;
	/**
	 * Single half-width space used both to split tag text and to join tags back into a line.
	 */
	public static final String TAG_SPLIT_CHAR = " ";
	public static final int NOTICE_ID = 112477;
	/**
	 * Channel id passed to NotificationChannel and Notification.Builder on Android O and later, so
	 * every notice from showNotice shares one channel.
	 */
	public static final String CHANNEL_ID = "bridgeever-channel-01";

	/**
	 * Builds no requests, so only the database, tag, template and text helpers work on this
	 * instance.
	 */
	public PostModel(Context context) {
		super(context);
	}

	public PostModel() {
	}

	/**
	 * Use this constructor before calling the login, post-state or Post methods, because it is the
	 * only one that fills mRequests.
	 */
	public PostModel(Context context, Activity activity) {
		super(context);
		init(activity);
	}

	private void init(Activity activity) {
		createRequests(activity);
	}

	/**
	 * Registers the Facebook, Evernote, OneNote, Twitter and Mixi requests under their SNS_TYPE
	 * keys. The Tumblr and Instagram types get no entry, so getRequest returns null for them.
	 */
	private void createRequests(Activity activity) {
		mRequests = new HashMap<Integer, RequestBase>();
		int snsType = SNS_TYPE_FACEBOOK;
		RequestBase request = createRequest(snsType, activity);
		mRequests.put(snsType, request);

		snsType = SNS_TYPE_EVERNOTE;
		request = createRequest(snsType, activity);
		mRequests.put(snsType, request);

		snsType = SNS_TYPE_ONENOTE;
		request = createRequest(snsType, activity);
		mRequests.put(snsType, request);

		snsType = SNS_TYPE_TWITTER;
		request = createRequest(snsType, activity);
		mRequests.put(snsType, request);

		snsType = SNS_TYPE_MIXI;
		request = createRequest(snsType, activity);
		mRequests.put(snsType, request);
	}

	/**
	 * snsType must be one of the types registered in createRequests. A null auth is what
	 * loginSwitch and sendSwitch pass when they start a login.
	 */
	public void login(int snsType, PostEntity auth)
			throws BridgeValidatorException {
		RequestBase request = getRequest(snsType);

		request.login(auth);
	}

	/**
	 * Flips the stored post state and applies the new value. Example: loadPostState gives true, so
	 * the switch turns off, saves false, logs out and returns false. Unknown or disabled types
	 * load as false, so they flip to true and go to login.
	 */
	public boolean loginSwitch(int snsType) throws BridgeValidatorException {

		boolean isLogin = loadPostState(snsType);
		if (isLogin == true) {
			isLogin = false;
		} else {
			isLogin = true;
		}
		loginSwitch(snsType, isLogin);

		return isLogin;

	}

	/**
	 * Turning on only starts a login and leaves the saved post state unchanged. Turning off saves
	 * false before logout, so the flag is stored even if logout throws.
	 */
	public void loginSwitch(int snsType, boolean isLogin)
			throws BridgeValidatorException {

		if (isLogin == true) {
			login(snsType, null);
		} else {
			savePostState(snsType, isLogin);
			logout(snsType);
		}

	}
	
	/**
	 * Unlike loginSwitch, turning off only saves the post state and keeps the session logged in.
	 */
	public void sendSwitch(int snsType, boolean isLogin)
			throws BridgeValidatorException {

		if (isLogin == true) {
			// Checks the network only when switching on, so the user sees the connection error
			// before a login starts; switching off works offline.
			if (!NetworkUtil.isConnectNetwork(mContext)) {
				throw new BridgeValidatorException(
						mContext.getString(R.string.err_connect_network));
			}
		}
		
		if (isLogin == true) {
			login(snsType, null);
		} else {
			savePostState(snsType, isLogin);
		}

	}

	public void logout(int snsType) throws BridgeValidatorException {
		RequestBase request = getRequest(snsType);

		request.logout();
	}

	/**
	 * Returns null for any SNS type that createRequests did not register.
	 */
	public RequestBase getRequest(int snsType) {
		return mRequests.containsKey(snsType) ? mRequests.get(snsType) : null;
	}

	/**
	 * Forwards the activity result only to requests whose isLogin() is true and that implement
	 * IAuthOnActivityResult. It reads mRequests without a null check, so it needs the activity
	 * constructor.
	 */
	public void authActivityResult(int requestCode, int resultCode, Intent data) {
		for (RequestBase request : mRequests.values()) {
			if (request.isLogin() && request instanceof IAuthOnActivityResult) {
				IAuthOnActivityResult iauthResult = (IAuthOnActivityResult) request;
				iauthResult.authActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void authOnResume() {
		// Lets onResume call this on an instance built without an activity.
		if(mRequests == null){
			return;
		}
		for (RequestBase request : mRequests.values()) {
			if (request.isLogin() && request instanceof IAuthOnResume) {
				IAuthOnResume iauthResume = (IAuthOnResume) request;
				iauthResume.authOnResume();
			}
		}
	}

	/**
	 * 投稿の保存
	 * 
	 * @param entity
	 * @throws Exception
	 */
	public void save(PostEntity entity, long updated) throws Exception {
		 // Paths are filled before either branch, so both the insert and the update write them.
		 entity.setPaths(mContext);

		// An updated value of 0 marks a new post, which gets the current time as its sended key.
		// Any other value is the sended of an existing row, which updatePost uses to find that
		// row.
		if (updated == 0) {
			entity.setSended(Calendar.getInstance().getTimeInMillis());
			insert(entity);
		} else {
			entity.setSended(updated);
			updatePost(entity);
		}

	}

	/**
	 * Every post insert goes through here, so created is always set and the history is trimmed
	 * right after each new row.
	 */
	protected void insert(PostEntity entity) throws Exception {
		entity.setCreated(Calendar.getInstance().getTimeInMillis());
		super.insert(entity);

		deleteHistoryLimitFree();
	}

	/**
	 * For non-premium users, keeps the five rows with the newest created time and deletes the
	 * rest. Example: with seven posts, the subquery skips the newest five and returns the two
	 * oldest auto_no values, which are then deleted.
	 */
	private void deleteHistoryLimitFree() throws Exception {
		if (!PreferenceHelper.isPremiumUser()) {

			StringBuilder sql = new StringBuilder();
			sql.append(" DELETE FROM ");
			sql.append("Posts");
			sql.append(" WHERE ");
			sql.append("auto_no");
			sql.append(" IN ");
			sql.append(" ( ");

			sql.append(" SELECT  ");
			sql.append("auto_no");
			sql.append(" FROM ");
			sql.append("Posts");
			sql.append(" ORDER BY ");
			sql.append("created");
			sql.append(" DESC ");
			// In SQLite, LIMIT -1 means no upper bound, so together with OFFSET 5 it selects every
			// row after the first five.
			sql.append(" LIMIT -1 ");
			sql.append(" OFFSET 5 ");

			sql.append(" ) ");
			sql.append(";");
			mDataAcceser.delete(sql);

		}
	}

	/**
	 * 下書きの保存
	 */
	public void saveDraft(PostEntity entity) throws Exception {
		// The status is set before the lookup and insert, so a new draft row is stored with the
		// draft status.
		entity.setStatus(Const.STATUS_DRAFT);

		entity.setPaths(mContext);

		// Drafts are keyed by sended. A match with status 2 is overwritten in place; otherwise a
		// new row is inserted, which also runs the history trim.
		PostEntity updateEntity = selectDraft(entity.getSended());
		if (updateEntity != null) {
			updateDraft(entity);
		} else {
			insert(entity);
		}
	}

	/**
	 * Rewrites title, message, modified and paths. Status and sended stay as they were, so later
	 * saves of the same draft still find the row.
	 */
	private void updateDraft(PostEntity entity) throws Exception {

		entity.setModified(Calendar.getInstance().getTimeInMillis());
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append("Posts");
		sql.append(" SET ");
		sql.append("title");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(entity.getTitle()));
		sql.append(" , ");
		sql.append("message");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(entity.getMessage()));
		sql.append(" , ");
		sql.append("modified");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(entity
				.getModified())));
		sql.append(" , ");
		sql.append("paths");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(entity.getPaths()));

		sql.append(" WHERE ");
		sql.append("sended");
		sql.append(" = ");
		// sended is a long and is appended unquoted, so the match is numeric.
		sql.append(entity.getSended());

		sql.append(";");

		mDataAcceser.update(sql);
	}

	/**
	 * Besides the content, this sets status to 0 and moves sended to the current time. The row is
	 * found by the entity's old sended; afterwards the entity carries the new one, so the
	 * requests' results still find the row.
	 */
	private void updatePost(PostEntity entity) throws Exception {

		entity.setModified(Calendar.getInstance().getTimeInMillis());
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append("Posts");
		sql.append(" SET ");
		sql.append("title");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(entity.getTitle()));
		sql.append(" , ");
		sql.append("message");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(entity.getMessage()));
		sql.append(" , ");
		sql.append("modified");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(entity
				.getModified())));
		sql.append(" , ");
		sql.append("paths");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(entity.getPaths()));

		sql.append(" , ");
		sql.append("status");
		sql.append(" = ");
		sql.append(0);

		sql.append(" , ");
		sql.append("sended");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(entity
				.getModified())));

		sql.append(" WHERE ");
		sql.append("sended");
		sql.append(" = ");
		sql.append(entity.getSended());

		sql.append(";");

		mDataAcceser.update(sql);
		entity.setSended(entity.getModified());
	}

	/**
	 * Looks for a row with the given sended and status 2.
	 */
	public PostEntity selectDraft(long sended) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append("Posts");

		sql.append(" WHERE  ");
		sql.append("sended");
		sql.append(" = ");
		sql.append(sended);
		sql.append(" and ");
		sql.append("status");
		sql.append(" = ");
		sql.append(2);

		sql.append(" ORDER BY  ");
		sql.append("sended");
		sql.append(" DESC ");
		sql.append(";");

		EntityCollection result = mDataAcceser.select(sql, new PostEntity());
		// Gives null only when the accessor returns no collection; otherwise it returns the first
		// row.
		return result == null ? null : (PostEntity) result.get(0);
	}

	/**
	 * 投稿
	 * 
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	public int Post(PostEntity entity, Activity activity) throws Exception {

		// Returns how many services were started, which is the number of requests that are enabled
		// and selected on the entity. The entity is set to normal status before it is put into
		// each intent, so every service receives that status.
		int sendCnt = 0;
		StringBuilder sb = new StringBuilder();
		for (RequestBase request : mRequests.values()) {

			if (isPost(entity, request, mContext)) {
				entity.setStatus(Const.STATUS_NORMAL);

				// The request's own class is the component being started, so each service gets its
				// own intent carrying the whole entity under the PostEntity simple class name.
				Intent intent = new Intent(mContext, request.getClass());
				intent.putExtra(PostEntity.class.getSimpleName(), entity);

				// Images travel as numbered extras. Example: two images give intent_key_image_cnt
				// = 2, plus intent_key_image0 and intent_key_image1 holding the two URLs.
				int imgSize = entity.getImageCnt();
				intent.putExtra("intent_key_image_cnt",
						imgSize);
				for (int i = 0; i < imgSize; i++) {
					String key = "intent_key_image"
							+ i;
					intent.putExtra(key, entity.getImageUrl(i));
				}

				mContext.startService(intent);
				sendCnt++;

				// Any analytics failure is swallowed, so tracking cannot stop the remaining
				// services from starting or change the returned count.
				try {
					Tracker easyTracker = EasyTracker.getInstance(mContext);
					easyTracker.send(MapBuilder
							.createEvent(request.getClass().getSimpleName(),
									"post", "click", (long) imgSize).build());
				} catch (Exception e) {
				}

			}
		}

		return sendCnt;

	}


	/**
	 * A disabled request never posts. Otherwise the entity's flag for that service decides.
	 */
	private boolean isPost(PostEntity entity, RequestBase request,
			Context context) {
		if(request.isEnable() == false){
			return false;
		}
		
		String clsName = request.getClass().getSimpleName();

		Boolean isPost = false;

		// Matches on the simple class name. A request class not listed here leaves isPost false.
		if(clsName.equals(FacebookRequest.class.getSimpleName())){
			isPost = entity.isPostFaceBook() ;
		}else if(clsName.equals(EvernoteRequest.class.getSimpleName())){
			isPost = entity.isPostEvernote();
		}else if(clsName.equals(OnenoteRequest.class.getSimpleName())){
			isPost = entity.isPostOnenote();
		}else if(clsName.equals(TwitterRequest.class.getSimpleName())){
			isPost = entity.isPostTwitter();
		}else if(clsName.equals(MixiRequest.class.getSimpleName())){
			isPost = entity.isPostMixi();
		
		}

		return isPost;
	}

	/**
	 * Returns null for any type not handled here, including SNS_TYPE_DEFAULT, Tumblr and
	 * Instagram.
	 */
	private RequestBase createRequest(int snsType, Activity activity) {
		RequestBase request = null;
		if (snsType == SNS_TYPE_FACEBOOK) {
			request = new FacebookRequest(mContext, activity);
		} else if (snsType == SNS_TYPE_EVERNOTE) {
			request = new EvernoteRequest(mContext, activity);
		}else if (snsType == SNS_TYPE_ONENOTE) {
			request = new OnenoteRequest(mContext, activity);
		}else if (snsType == SNS_TYPE_TWITTER) {
			request = new TwitterRequest(mContext, activity);
		}else if (snsType == SNS_TYPE_MIXI) {
			request = new MixiRequest(mContext, activity);
		}

		return request;
	}

	/**
	 * Each call discards the previous entity and returns a new, empty one.
	 */
	public PostEntity getEntity() {
		mEntity = new PostEntity();
		return mEntity;
	}

	/**
	 * True only when the request reports a login and is also authorized. It reads the map
	 * directly, so an unregistered type fails instead of returning false.
	 */
	public boolean isLogin(int snsType) {
		return mRequests.get(snsType).isLogin() ? mRequests.get(snsType).isAuth() : false;
	}
	
	/**
	 * Authorized means enabled and logged in at least once, since a last-login time of 0 counts as
	 * never.
	 */
	public boolean isAuth(int snsType) {
		RequestBase request = getRequest(snsType);
		return request.isEnable() && request.getLastLogin() != 0;
	}

	/**
	 * Missing or disabled requests report false without reading their stored state.
	 */
	public boolean loadPostState(int snsType) {
		RequestBase request = getRequest(snsType);

		return (request != null && request.isEnable()) ? request
				.loadPostState() : false;
	}

	/**
	 * True only for a registered request that reports itself enabled.
	 */
	public boolean getEnableState(int snsType) {
		RequestBase request = getRequest(snsType);

		return (request != null && request.isEnable()) ? true : false;
	}

	/**
	 * Calls for unregistered types are ignored.
	 */
	public void savePostState(int snsType, boolean isPost) {
		RequestBase request = getRequest(snsType);
		if (request != null) {
			request.savePostState(isPost);
		}
	}

	/**
	 * タグのデータを取得
	 * 
	 * @return
	 * @throws Exception
	 */
	public EntityCollection getTagDatas() throws Exception {
		EntityCollection datas = selectAll(new TagEntity());
		return datas;
	}

	/**
	 * タグの追加
	 * 
	 * @param tagchars
	 * @throws Exception
	 */
	public void addTag(String tagchars) throws Exception {

		// Null or empty input stores nothing.
		if (tagchars == null || tagchars.length() == 0) {
			return;
		}

		// タグの文字列をパースして分解
		String[] tags = formatTag(tagchars).split(TAG_SPLIT_CHAR);

		Calendar cal = Calendar.getInstance();

		for (String tag : tags) {
			if (StringUtil.isEmpty(tag)) {
				continue;
			}
			// タグが存在しない場合のみ登録
			if (containTag(tag)) {
				continue;
			}

			// Stores the tag without its hash, and with the same text as both name and value.
			tag = removeTag(tag);
			TagEntity entity = new TagEntity();
			entity.setName(tag);
			entity.setValue(tag);
			entity.setCreated(cal.getTimeInMillis());
			insert(entity);
		}
	}

	/**
	 * Looks for '#' anywhere in the text, not only at the start.
	 */
	public boolean hasHash(String tag) {
		int index = tag.indexOf("#");
		return index < 0 ? false : true;
	}

	/**
	 * Callers pass tags that start with '#'. After trimming, the first character is dropped
	 * whenever a '#' appears anywhere in the text. Empty or null input is returned as given.
	 */
	public String removeTag(String tag) {

		if (!StringUtil.isEmpty(tag)) {
			tag = tag.trim();
			if (hasHash(tag)) {
				tag = tag.substring(1);
			}
		}
		return tag;
	}

	/**
	 * Compares the hash-less tag against the name column, with the value escaped as an SQL string
	 * literal.
	 */
	public boolean containTag(String tag) {
		String s = removeTag(tag);
		StringBuilder sqlSelect = new StringBuilder();
		sqlSelect.append("SELECT COUNT(*) FROM ");
		sqlSelect.append("Tags");
		sqlSelect.append(" WHERE ");
		sqlSelect.append("name");
		sqlSelect.append("=");
		sqlSelect.append(DatabaseUtils.sqlEscapeString(s));
		int count = mDataAcceser.selectCount(sqlSelect);
		return count != 0;
	}

	/**
	 * 複数タグが入ったメッセージを#つきの文字列に置き換え
	 * 
	 * @param tags
	 * @return
	 */
	public String formatTag(String tags) {

		String s = "";
		// Null or empty input gives an empty string.
		if (StringUtil.isEmpty(tags)) {
			return s;
		}

		// 全角スペースを半角スペースに置き換え
		s = tags.replace("\u3000", TAG_SPLIT_CHAR).replace("##", "#");

		// Every non-empty token ends up with a hash and a trailing space. Example: "a  #b" becomes
		// "#a #b "; the empty token between the two spaces is skipped and "##c" would first
		// collapse to "#c".
		StringBuffer buffer = new StringBuffer();
		String[] tagChars = s.split(TAG_SPLIT_CHAR);
		for (String tagChar : tagChars) {
			if (StringUtil.isEmpty(tagChar)) {
				continue;
			}
			if (!hasHash(tagChar)) {
				tagChar = "#" + tagChar;
			}
			tagChar += " ";
			// Inserting at the current length is the same as appending.
			buffer.insert(buffer.length(), tagChar);
		}
		s = buffer.toString();
		return s;

	}

	/**
	 * Scans space-separated tokens that contain '#'. Example: "see #x and y#z" gives "#x" and
	 * "#z", or "x" and "z" when hasHash is false. Tokens that are blank after cleanup are skipped.
	 */
	public ArrayList<String> pickTag(String msg, boolean hasHash) {

		String[] tagChars = msg.split(TAG_SPLIT_CHAR);
		ArrayList<String> tags = new ArrayList<String>();
		for (String tag : tagChars) {
			if (hasHash(tag)) {

				tag = pickTagItem(tag);

				if (!hasHash) {
					tag = tag.replace("#", "");
				}

				if (tag.trim().length() < 1) {
					continue;
				}
				tags.add(tag);
			}
		}
		return tags;
	}

	public ArrayList<String> pickTag(String msg) {

		return pickTag(msg, true);
	}

	// テキストから#で始まるタグ部分を抜き出して返す
	private String pickTagItem(String tag) {
		// Cuts from the first '#' to the next space, or to the end of the text. Tokens from
		// pickTag have no spaces, so the cut runs to the end.
		int startindex = tag.indexOf("#");

		if (startindex < 0) {
			return "";
		}
		int lastindex = tag.indexOf(" ", startindex);
		if (lastindex < 0) {
			lastindex = tag.length();
		}

		tag = tag.substring(startindex, lastindex);
		// Line separators are removed so a tag at the end of a line does not carry the line break.
		tag = tag.replace(StringUtil.LINE_SEPARATOR, "");
		return tag;
	}

	/**
	 * Each tag is followed by the split character, so the result ends with a space; null gives an
	 * empty string.
	 */
	public String convertTagLine(ArrayList<String> selectTags) {
		if (selectTags == null) {
			return "";
		}
		StringBuffer tags = new StringBuffer();
		for (String t : selectTags) {
			tags.append(t);
			tags.append(TAG_SPLIT_CHAR);
		}
		return tags.toString();
	}

	/**
	 * Deletes by value, which addTag sets to the same hash-less text as name.
	 */
	public void deleteTag(TagEntity entity) throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append(" DELETE FROM ");
		sql.append(entity.getTableName());
		sql.append(" WHERE ");
		sql.append("value");
		sql.append("=");
		sql.append(DatabaseUtils.sqlEscapeString(entity.getValue()));
		sql.append(";");
		mDataAcceser.delete(sql);
	}

	/**
	 * Makes the tags in the message match tagchars. An empty message returns tagchars as is.
	 */
	public String appendTag(String msg, String tagchars, int insert) {

		if (StringUtil.isEmpty(msg)) {
			return tagchars;
		}


		String[] tags = tagchars.split(TAG_SPLIT_CHAR);
		String addTags = "";
		for (String tag : tags) {
			// This is a substring test, so a tag already contained in a longer word or tag counts
			// as present and is not added again.
			if (msg.indexOf(tag) > -1) {
				continue;
			}

			addTags += tag + " ";
		}

		/**
		 * 本文のタグのうち指定タグに含まれないものは本文から削除する
		 */
		ArrayList<String> msgTags = pickTag(msg);
		// Removes message tags that are not exact entries of tagchars. Example: message "hello #a
		// #b" with tagchars "#a #c" drops #b to give "hello #a", then becomes "hello #a " and
		// finally "hello #a #c ".
		for (String msgTag : msgTags) {
			if (Arrays.asList(tags).contains(msgTag)) {
				continue;
			}
			// Both forms are tried so a tag is removed whether a space follows it or comes before
			// it.
			msg = msg.replace(msgTag + " ", "");
			msg = msg.replace(" " + msgTag, "");
		}

		if (StringUtil.isEmpty(addTags)) {
			return msg;
		}

		// index stays -1 here, so the new tags are always inserted at the end of the message.
		int index = -1;

		boolean endsWithSpace = msg.endsWith(" ");
		boolean endsWithLine = msg.endsWith(System.getProperty("line.separator"));

		// A separator is added only when the message ends with neither a space nor a line break,
		// so the added tags never touch the last word.
		if (!endsWithSpace && !endsWithLine) {
			// スペースでおわっていないい場合入力時にスペースをはさむ
			msg += " ";
		}

		StringBuffer sbMsg = new StringBuffer(msg);

		sbMsg.insert(index == -1 ? msg.length() : index, addTags);

		return sbMsg.toString();
	}

	/**
	 * Tags not followed by a space and not preceded by one are removed by the final bare replace.
	 */
	public String removeTags(String msg) {

		ArrayList<String> msgTags = pickTag(msg);
		for (String msgTag : msgTags) {
			msg = msg.replace(msgTag + " ", "");
			msg = msg.replace(" " + msgTag, "").replace(msgTag, "");
		}

		return msg;
	}




	/**
	 * Maps a request's simple class name to its SNS type. Any other key gives SNS_TYPE_DEFAULT.
	 */
	public int getSnsType(String sessionKey) {
		int snsType = PostModel.SNS_TYPE_DEFAULT;
		if (sessionKey.equals(TwitterRequest.class.getSimpleName())) {

			snsType = PostModel.SNS_TYPE_TWITTER;
		} else if (sessionKey.equals(EvernoteRequest.class.getSimpleName())) {

			snsType = PostModel.SNS_TYPE_EVERNOTE;
		} else if (sessionKey.equals(FacebookRequest.class.getSimpleName())) {

			snsType = PostModel.SNS_TYPE_FACEBOOK;
		} else if (sessionKey.equals(MixiRequest.class.getSimpleName())) {

			snsType = PostModel.SNS_TYPE_MIXI;
		}
		return snsType;
	}

	/**
	 * A last-login time of 0 gives the login hint text. Otherwise the formatted date is placed
	 * into the logined_date format string.
	 */
	public String getLastLoginDateString(int snsType) {
		RequestBase request = getRequest(snsType);
		long lastLogin = request.getLastLogin();

		String string = "";
		if (lastLogin == 0) {
			string = mContext.getString(R.string.action_login_hint);
		} else {
			String loginDate = DateUtil.ConvertLongToDateString(lastLogin);
			String title = mContext.getString(R.string.logined_date);
			string = String.format(title, loginDate);
		}
		return string;
	}

	/**
	 * Relies on the exact hint text from getLastLoginDateString. An empty string or the hint means
	 * the login action; anything else means logout.
	 */
	public String getLoginActionName(String lastLoginDateString) {

		String loginAction = mContext.getString(R.string.action_logout);
		if (StringUtil.isEmpty(lastLoginDateString)) {
			loginAction = mContext.getString(R.string.action_login);
		} else if (lastLoginDateString.equals(mContext.getString(R.string.action_login_hint))) {
			loginAction = mContext.getString(R.string.action_login);
		}

		return loginAction;
	}

	/**
	 * Returns the full history, newest sended first.
	 */
	public EntityCollection selectHistory() {

		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append("Posts");
		sql.append(" ORDER BY  ");
		sql.append("sended");
		sql.append(" DESC ");
		sql.append(";");

		EntityCollection result = mDataAcceser.select(sql, new PostEntity());
		return result;
	}

	/**
	 * SQLite returns one row per distinct title. Which row's other columns come back for each
	 * title is not fixed by this query.
	 */
	public EntityCollection selectHistoryGroupTitle() {

		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append("Posts");
		sql.append(" GROUP BY  ");
		sql.append("title");
		sql.append(" ORDER BY  ");
		sql.append("sended");
		sql.append(" DESC ");
		sql.append(";");

		EntityCollection result = mDataAcceser.select(sql, new PostEntity());
		return result;
	}


	/**
	 * Matches both sended and message, so only a row with that exact text at that time is deleted.
	 */
	public void deleteHistory(PostEntity entity) throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append(" DELETE FROM ");
		sql.append(entity.getTableName());
		sql.append(" WHERE ");
		sql.append("sended");
		sql.append("=");
		sql.append(entity.getSended());
		sql.append(" and ");
		sql.append("message");
		sql.append("=");
		sql.append(DatabaseUtils.sqlEscapeString(entity.getMessage()));
		sql.append(";");
		mDataAcceser.delete(sql);
	}

	public void deleteHistoryAll() throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append(" DELETE FROM ");
		sql.append("Posts");
		sql.append(";");
		mDataAcceser.delete(sql);
	}

	/**
	 * Marks the row found by sended with status -1, storing the service name in error and the
	 * error text in errorsys.
	 */
	public void updateHistoryError(String snsName, long sended, String msg) throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ");
        sql.append("Posts");
        sql.append(" SET ");
        sql.append("status");
        sql.append(" = ");
        sql.append(-1);


        sql.append(" , ");
        sql.append("error");
        sql.append(" = ");
        sql.append(DatabaseUtils.sqlEscapeString(snsName));

        sql.append(" , ");
        sql.append("errorsys");
        sql.append(" = ");
        sql.append(DatabaseUtils.sqlEscapeString(msg));

        sql.append(" WHERE ");
        sql.append("sended");
        sql.append(" = ");
        sql.append(sended);

        sql.append(";");

        mDataAcceser.update(sql);

	}

	/**
	 * errMsg must not be null. Connection and certificate failures set the network title, but the
	 * Notebook.guid check then decides the ticker, so for them only the title keeps the network
	 * text. Each post's notice has its own id, the post's sended time, so it reopens that post.
	 */
	public void showErrorNotice(String snsName, Long sended, String errMsg) {

        String title = mContext.getString(R.string.error_notice_title);
        String ticker = null;

        if (errMsg.indexOf("HttpHostConnectException") >= 0 ||
                errMsg.indexOf("SSLPeerUnverifiedException") >= 0) {
            title = mContext.getString(R.string.err_connect_network);
            ticker = mContext.getString(R.string.err_connect_network);
        }

        if (errMsg.indexOf("Notebook.guid") >= 0) {
            title = mContext.getString(R.string.valid_ever_findnot_notebook);
            ticker = mContext.getString(R.string.valid_ever_findnot_notebook);
        } else {
            ticker = mContext.getString(R.string.error_notice_ticker);
        }


        // The title format gets the service names with line separators turned into commas, so
        // several failing services appear in one title.
        title = String.format(title, snsName.replace(StringUtil.LINE_SEPARATOR, ","));
        Intent intent = new Intent(mContext, PostActivity.class);
        intent.setAction("intent_action_load_history");
        // These extras let PostActivity reload the history entry and show the error when the
        // notice is tapped.
        intent.putExtra("intent_key_send_request_date", sended);
        intent.putExtra("intent_key_send_request_msg", errMsg);

        int flag = Notification.FLAG_AUTO_CANCEL;

        //通知登録
        showNotice(sended.intValue(), ticker, title, errMsg, intent, flag);
	}
	
	/**
	 * Uses the same id that was given to showNotice; for error notices that is the int value of
	 * sended.
	 */
	public  void hideNotice(int noticeId) {
	    NotificationManager notificationManager =
	    		(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	    notificationManager.cancel(noticeId);
	}
	
	/**
	 * Builds and posts a notice whose tap opens the given intent. A later call with the same id
	 * replaces the notice shown.
	 */
	public void showNotice(int noticeId, String ticker, String title, String msg, Intent intent, int flag) {

        Notification.Builder builder =
                new Notification.Builder(mContext);
        builder.setSmallIcon(R.drawable.app);
        builder.setContentTitle(title);
        builder.setContentText(msg);


		// From Android O on, a notice without a channel is not shown. Creating a channel that
		// already exists does not duplicate it, so this runs on every call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager =
					(NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel =
					new NotificationChannel(CHANNEL_ID, mContext.getString(R.string.app_name),
							NotificationManager.IMPORTANCE_LOW);
			channel.enableVibration(false);
			channel.enableLights(false);
			manager.createNotificationChannel(channel);
			builder.setChannelId(CHANNEL_ID);
		}

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // The notice id doubles as the request code, so notices with different ids keep separate
        // pending intents and extras.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, noticeId, intent, 0);
        builder.setContentIntent(contentIntent);

        // Will display the notification in the notification bar, with the caller's flags
        Notification notification = builder.build();
        // The caller's flags are ORed onto those the builder set, such as FLAG_AUTO_CANCEL from
        // showErrorNotice.
        notification.flags |= flag;
        notificationManager.notify(noticeId, notification);
	}

	/**
	 * Returns the first row with this sended, whatever its status.
	 */
	public PostEntity selectHistory(long sended) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append("Posts");
		sql.append(" WHERE  ");
		sql.append("sended");
		sql.append(" = ");
		sql.append(sended);

		sql.append(" ORDER BY  ");
		sql.append("sended");
		sql.append(" DESC ");
		sql.append(";");

		EntityCollection result = mDataAcceser.select(sql, new PostEntity());
		return result == null ? null : (PostEntity) result.get(0);
	}

	// テンプレート付近
	public void addTemplate(TemplatesEntity entity) throws Exception {

		// Stores the creation time, which selectTemplate sorts by.
		Long dt = Calendar.getInstance().getTimeInMillis();
		entity.setCreated(dt);

		super.insert(entity);
	}

	/**
	 * Stamps the modified time before the base update writes the entity.
	 */
	public void updateTemplate(TemplatesEntity entity) throws Exception {

		Long dt = Calendar.getInstance().getTimeInMillis();
		entity.setModified(dt);

		super.update(entity);

	}

	/**
	 * Deletes by auto_no, taking the entity's id as the key.
	 */
	public void deleteTemplate(TemplatesEntity entity) throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append(" DELETE FROM ");
		sql.append(entity.getTableName());
		sql.append(" WHERE ");
		sql.append("auto_no");
		sql.append("=");
		sql.append(entity.getId());
		sql.append(";");
		mDataAcceser.delete(sql);
	}

	/**
	 * Newest template first, by created.
	 */
	public EntityCollection selectTemplate() {

		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append("Templates");
		sql.append(" ORDER BY  ");
		sql.append("created");
		sql.append(" DESC ");
		sql.append(";");

		EntityCollection result = mDataAcceser.select(sql,
				new TemplatesEntity());
		return result;
	}

	/**
	 * Builds an unsaved post from a template with its placeholders expanded.
	 */
	public PostEntity buildTemplate(TemplatesEntity template) {

		PostEntity entity = new PostEntity();
		String title = parseTemplate(template.getTitle());

		// 指定文字列の置き換え
		title = title.replace("$focus", "");

		// "$focus" is removed from the title only; the message keeps it for the caller.
		entity.setTitle(title);

		String templateMsg = template.getMessage();
		String msg = parseTemplate(templateMsg);
		entity.setMessage(msg);

		return entity;
	}

	/**
	 * Expands date, device and storage placeholders using the stored date and time formats.
	 */
	public String parseTemplate(String templateMsg) {

		// $df[日付フォーム]
		String regex = "\\$df\\[(.+?)\\]";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(templateMsg);
		// Each find replaces the first remaining $df[...] in the updated text. Example:
		// "$df[yyyy]/$df[MM]" matches twice and becomes year, then month. Because the matcher
		// scans the original text, the number of finds equals the number of tokens.
		while (matcher.find()) {
			String dtf = matcher.group(1);
			if (!StringUtil.isEmpty(dtf)) {
				String dateText = DateUtil.getDateFromPtn(dtf);
				Pattern p = Pattern.compile("\\$df\\[.+?\\]");
				Matcher m = p.matcher(templateMsg);
				templateMsg = m.replaceFirst(dateText);
			}
		}

		// $dts 日付時間
		String ptn = PreferenceHelper.getDateFormat(mContext);
		String dateText = DateUtil.getDateFromPtn(ptn);
		String timeText = DateUtil.getDateFromPtn(PreferenceHelper.getTimeFormat(mContext));
		String replaceText = dateText + " " + timeText;
		// "$dt" is a prefix of "$dts", so "$dts" must be replaced first; otherwise it would become
		// a date followed by a stray "s".
		templateMsg = StringUtil.replaceAll(templateMsg, "$dts", replaceText);

		// $dt 日付
		replaceText = DateUtil.getDateFromPtn(PreferenceHelper.getDateFormat(mContext));
		templateMsg = StringUtil.replaceAll(templateMsg, "$dt", replaceText);

		// $ts 時間
		replaceText = DateUtil.getDateFromPtn(PreferenceHelper.getTimeFormat(mContext));
		templateMsg = StringUtil.replaceAll(templateMsg, "$ts", replaceText);

		// $week 曜日
		replaceText = DateUtil.getDateFromPtn("EEE");
		templateMsg = StringUtil.replaceAll(templateMsg, "$week", replaceText);

		// 端末モデル
		replaceText = android.os.Build.MODEL;
		templateMsg = StringUtil.replaceAll(templateMsg, "$model", replaceText);

		// 端末の Android（OS）バージョン
		replaceText = android.os.Build.VERSION.RELEASE;
		templateMsg = StringUtil.replaceAll(templateMsg, "$os", replaceText);

		// 端末ブランド名
		replaceText = android.os.Build.BRAND;
		templateMsg = StringUtil.replaceAll(templateMsg, "$brand", replaceText);

		// 使用可能な端末のメモリ
		replaceText = Manager.getFreeMemoryDouble(mContext) + "M";
		templateMsg = StringUtil
				.replaceAll(templateMsg, "$fmemory", replaceText);

		// The list is read as total internal, free internal, total SD and free SD space, so it
		// must have at least four entries.
		ArrayList<String> sizeInfo = Manager.getFreeSize();
		String totalIn = sizeInfo.get(0);
		String freeIn = sizeInfo.get(1);

		String totalSd = sizeInfo.get(2);
		String freeSd = sizeInfo.get(3);

		templateMsg = StringUtil.replaceAll(templateMsg, "$totalspace", totalIn);
		templateMsg = StringUtil.replaceAll(templateMsg, "$totalsdspace",
				totalSd);
		templateMsg = StringUtil.replaceAll(templateMsg, "$fspace", freeIn);
		templateMsg = StringUtil.replaceAll(templateMsg, "$fsdspace", freeSd);

		return templateMsg;
	}


	/**
	 * Clears every default first, so at most one template is default. The chosen template is then
	 * set to the opposite of its old flag, so toggling the current default leaves none.
	 */
	public void switchDefaultTemplate(TemplatesEntity entity) throws Exception {

		// 一旦全部off
		clearDefaultTemplate();

		// Example: an entity whose default was 1 writes 0 and an entity whose default was 0 writes
		// 1. A null default would throw here.
		int defaultTemplate = entity.getDefault().intValue() == 1 ? 0
				: 1;
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append("Templates");
		sql.append(" SET ");
		sql.append("default_template");
		sql.append(" = ");
		sql.append(defaultTemplate);
		sql.append(" WHERE ");
		sql.append("auto_no");
		sql.append(" = ");
		sql.append(entity.getId());
		sql.append(";");

		mDataAcceser.update(sql);

	}

	/**
	 * Has no WHERE clause, so every template row is reset to 0.
	 */
	public void clearDefaultTemplate() throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append("Templates");
		sql.append(" SET ");
		sql.append("default_template");
		sql.append(" = ");
		sql.append(" 0 ");

		sql.append(";");

		mDataAcceser.update(sql);
	}

	/**
	 * Returns the first template flagged 1, or null when the accessor returns no collection.
	 */
	public TemplatesEntity getDefaultTemplate() {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append("Templates");
		sql.append(" WHERE  ");
		sql.append("default_template");
		sql.append(" = ");
		sql.append(" 1 ");
		sql.append(";");

		EntityCollection result = mDataAcceser.select(sql,
				new TemplatesEntity());
		return result == null ? null : (TemplatesEntity) result.get(0);
	}

	public TemplatesEntity getTemplateById(String id) {

		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append("Templates");
		sql.append(" WHERE  ");
		sql.append("auto_no");
		sql.append(" = ");
		// A null id becomes "= NULL", which matches no row in SQL, so no template is found.
		sql.append(id == null ? "NULL" : DatabaseUtils.sqlEscapeString(id));
		sql.append(";");

		EntityCollection result = mDataAcceser.select(sql,
				new TemplatesEntity());
		return result == null ? null : (TemplatesEntity) result.get(0);
	}

	/**
	 * 項目情報を取得
	 * 
	 * @param id
	 * @return
	 */
	public FormsEntity getFormById(int id) {
		// The int id is appended directly into the query on the forms table.
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append("forms");
		sql.append(" WHERE  ");
		sql.append("id");
		sql.append(" = ");
		sql.append(id);
		sql.append(";");

		EntityCollection result = mDataAcceser.select(sql, new FormsEntity());
		return result == null ? null : (FormsEntity) result.get(0);
	}

	// 最後の投稿履歴の取得
	public PostEntity selectLastHistory() {

		// Only the newest row by sended is fetched, thanks to LIMIT 1.
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append("Posts");
		sql.append(" ORDER BY  ");
		sql.append("sended");
		sql.append(" DESC ");
		sql.append(" LIMIT 1  ");
		sql.append(";");

		EntityCollection result = mDataAcceser.select(sql, new PostEntity());
		return result == null ? null : (PostEntity) result.get(0);
	}

	/**
	 * Counts by loading every template; zero when the accessor returns no collection.
	 */
	public int selectTemplateCnt() {
		EntityCollection templates = selectTemplate();
		return templates == null ? 0 : templates.count();
	}

	// evernote用チェックボックス
	public String getEverCheckBoxStatus() {
		// Turns the stored checkbox state into the drawable name used in the img markup.
		return getEverCheckBoxStatusRid() == R.drawable.btn_checkbox_off ? "btn_checkbox_off"
				: "btn_checkbox_on";
	}

	public int getEverCheckBoxStatusRid() {

		// The preference holds "0" for off and defaults to it; any other stored value means on.
		return PreferenceHelper.getString(mContext, "key_ever_checkbox_status", "0").equals(
				"0") ? R.drawable.btn_checkbox_off : R.drawable.btn_checkbox_on;
	}

	/**
	 * Flips the stored value and then returns the state as read back.
	 */
	public int toggleEverCheckBoxStatus() {
		if (getEverCheckBoxStatusRid() == R.drawable.btn_checkbox_off) {
			 PreferenceHelper.saveString(mContext, "key_ever_checkbox_status", "1");
		} else {
			 PreferenceHelper.saveString(mContext, "key_ever_checkbox_status", "0");
		}

		int changedRid = getEverCheckBoxStatusRid();
		return changedRid;
	}

	/**
	 * Overlays both checkbox img tags in the text with their images sized to the font. The text
	 * itself is unchanged, so toString still gives the markup.
	 */
	public static Spanned buildHtmlMessage(Context context, String msg,
			float fontSize) {
		int textSize = (int) fontSize;
		SpannableString spannable = new SpannableString(msg);

		replaceSpan(context, spannable, textSize, R.drawable.btn_checkbox_on,
				"btn_checkbox_on");
		replaceSpan(context, spannable, textSize, R.drawable.btn_checkbox_off,
				"btn_checkbox_off");

		return spannable;
	}

	/**
	 * Puts an ImageSpan over every occurrence of the tag, using sourceName as the span's source.
	 */
	private static void replaceSpan(Context context, SpannableString spannable,
			int textSize, int imgRid, String sourceName) {

		int st = 0;
		boolean isFind = true;
		String search = getEverCheckBoxStatusTag(sourceName);
		int len = search.length();

		String msg = spannable.toString();
		while (isFind) {
			int findIndex = msg.indexOf(search, st);
			if (findIndex < 0) {
				break;
			}

			Drawable d = context.getResources().getDrawable(imgRid);
			// A two-pixel offset on each side, so the icon is textSize square. Example: a 16 size
			// gives bounds from 2 to 18.
			d.setBounds(2, 2, textSize + 2, textSize + 2);
			ImageSpan is = new ImageSpan(d, sourceName);
			spannable.setSpan(is, findIndex, findIndex + len,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// The search resumes one character after the last hit, so every occurrence gets its
			// own span.
			st = findIndex+1;
		}
	}

	/**
	 * toString drops the spans and keeps the img tag text underneath them, which is what gets
	 * stored.
	 */
	public String formMsgToEntity(EditText etMsg) {
		String msg = etMsg.getText().toString();
		msg = msg.replaceAll(getEverCheckBoxStatusTag("btn_checkbox_on"),
				"<img src=\"btn_checkbox_on\"  />");
		msg = msg.replaceAll(getEverCheckBoxStatusTag("btn_checkbox_off"),
				"<img src=\"btn_checkbox_off\"  />");
		return msg;
	}

	/**
	 * Turns the stored checkbox markup into plain characters: off becomes the white square and on
	 * becomes the black square. The two spaces before "/>" must match the stored markup exactly.
	 */
	public static String removeHtmlMessage(String message) {

		return StringUtil.isEmpty(message) ? ""
				: message
						.replace("<img src=\"btn_checkbox_off\"  />",
								"\u25A1")
						.replace("<img src=\"btn_checkbox_on\"  />",
								"\u25A0");
	}

	public String getEverCheckBoxStatusTag() {
		String imgResourceName = getEverCheckBoxStatus();
		return getEverCheckBoxStatusTag(imgResourceName);
	}

	/**
	 * This is the single format for checkbox markup; formMsgToEntity, replaceSpan and
	 * removeHtmlMessage all rely on it.
	 */
	private static String getEverCheckBoxStatusTag(String imgResourceName) {
		return "<img src=\"" + imgResourceName + "\"  />";
	}

	public void insertTag(TagEntity entity) throws Exception {
		insert(entity);
	}

	/**
	 * Writes "id:show" pairs joined by commas in list order. Example: stamps 1 shown and 13 hidden
	 * give "1:true,13:false"; an empty or null list gives "".
	 */
	public String parseStampPreference(ArrayList<StampItem> list) {

		StringBuilder result = new StringBuilder();
		if (list == null || list.size() == 0) {
			return result.toString();
		}

		for (StampItem stampItem : list) {
			if (result.length() > 0) {
				result.append(",");
			}

			result.append(stampItem.getItemId());
			result.append(":");
			result.append(stampItem.getShow());
		}
		return result.toString();
	}

	public ArrayList<StampItem> loadStamp() {

		ArrayList<StampItem> list = new ArrayList<StampItem>();

		String value = PreferenceHelper.getString(mContext, PreferenceHelper.KEY_STAMP_LIST, "");
		if (StringUtil.isEmpty(value)) {
			// With no saved preference, all fourteen stamps appear in id order, with the camera
			// and album stamps hidden.
			value = "1:true,2:true,3:true,4:true,5:true,6:true,7:true,8:true,9:true,10:true,11:true,12:true,13:false,14:false";
		}
		String[] stamps = value.split(",");

		for (int i = 0; i < stamps.length; i++) {
			String[] stamp = stamps[i].split(":");

			int stampId = Integer.valueOf(stamp[0]);
			// Boolean.valueOf is true only for "true" in any case, so any other text hides the
			// stamp.
			boolean show = Boolean.valueOf(stamp[1]);

			// Stamp ids start at 1, so they map to array positions by subtracting one. Example: id
			// 4 uses "fa-tags" and stamp_name_tag. The list keeps the stored order, so the user's
			// arrangement survives.
			int index = stampId - 1;
			String icon = STAMP_ICON_ID[index];
			int titleRid = STAMP_TITLE[index];
			list.add(new StampItem(mContext, stampId, icon, titleRid, show));
		}

		return list;
	}

	/**
	 * Icon names indexed by stamp id minus one; their order must stay in step with STAMP_TITLE and
	 * the STAMP_* ids.
	 */
	public static final String[] STAMP_ICON_ID = new String[] {
			"fa-undo",
			"fa-repeat",
			"fa-book",
			"fa-tags",
			"fa-check-square-o",
			"fa-clock-o",
			"fa-calendar-o",
			"fa-calendar",
			"fa-text-height",
			"fa-check-circle-o",
			"fa-rocket",
			"fa-file-o",
			"fa-camera-retro",
			"fa-picture-o"
	};

	/**
	 * Title resources in the same order as STAMP_ICON_ID, one per stamp id.
	 */
	public static final int[] STAMP_TITLE = new int[] {
			R.string.stamp_name_undo,
			R.string.stamp_name_redo,
			R.string.stamp_name_notebook,
			R.string.stamp_name_tag, R.string.stamp_name_checkbox,
			R.string.stamp_name_time, R.string.stamp_name_date,
			R.string.stamp_name_datetime, R.string.stamp_name_fontsize,
			R.string.stamp_name_save, R.string.stamp_name_post,
			R.string.stamp_name_clear, R.string.stamp_name_camera,
			R.string.stamp_name_album };

	/**
	 * Stamp ids from 1 to 14; each minus one is its position in both arrays.
	 */
	public static final int STAMP_UNDO = 1;
	public static final int STAMP_REDO = 2;
	public static final int STAMP_NOTEBOOK = 3;
	public static final int STAMP_TAG = 4;
	public static final int STAMP_CHECKBOX = 5;
	public static final int STAMP_TIME = 6;
	public static final int STAMP_DATE = 7;
	public static final int STAMP_DATETIME = 8;
	public static final int STAMP_FONTSIZE = 9;
	public static final int STAMP_SAVE = 10;
	public static final int STAMP_POST = 11;
	public static final int STAMP_CLEAR = 12;
	public static final int STAMP_CAMERA = 13;
	public static final int STAMP_ALBUM = 14;
}
