/*
 * Posts entries to Evernote through the Evernote Android SDK, keeping one static EvernoteSession
 * that is rebuilt from saved OAuth results or started unauthenticated. requestItem either creates
 * a new note or, in update mode, appends to the most recently updated note with the same title,
 * falling back to a new note. buildContent assembles the ENML body in this order: message, media
 * tags, lines already at the end of the old body removed, optional date lines and blank lines,
 * then placement before or after the old body. Login starts with loginItem, finishes in
 * authOnResume, and is persisted by saveSession and restored by loadSession. Notebook listing and
 * tag download also go through the session.
 */
package net.calretor.bridge.models.request;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.evernote.client.conn.ApplicationInfo;
import com.evernote.client.conn.mobile.FileData;
import com.evernote.client.oauth.android.AuthenticationResult;
import com.evernote.client.oauth.android.EvernoteSession;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteList;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteSortOrder;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.Tag;
import com.evernote.edam.util.EDAMUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calretor.bridge.R;
import net.calretor.bridge.activities.SettingActivity;
import net.calretor.bridge.entities.EverPostEntity;
import net.calretor.bridge.entities.PostEntity;
import net.calretor.bridge.entities.TagEntity;
import net.calretor.bridge.exception.BridgeValidatorException;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.models.comparetor.NoteBookComparator;
import net.calretor.bridge.models.comparetor.TagComparator;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.io.LogWriter;
import net.calretor.framework.util.StringUtil;
import net.calretor.framework.view.DialogUtil;

import org.apache.thrift.TException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * IAuthOnResume lets the hosting screen call authOnResume once it resumes after the authenticate
 * step started in loginItem.
 */
public class EvernoteRequest extends RequestBase implements IAuthOnResume {
    /**
     * Evernote API consumer credentials of this application.
     */
    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    private static final String EVERNOTE_HOST = "www.evernote.com";

    /**
     * Static, so every instance shares one session; setupSession replaces it and restoreAuth sets
     * it to null. requestItem, getNoteBooks and downloadTag dereference it without a null check,
     * so setupSession must have run first, through the three-argument constructor or initIntent.
     */
    private static EvernoteSession mSession;
    /**
     * Filled by loadSession from preferences or by authOnResume from the session; saveSession
     * reads it, so it must be non-null when saveSession is called.
     */
    private AuthenticationResult mAuthResult;

    /**
     * XML declaration, ENML doctype and opening root; buildContent wraps the body between this and
     * NOTE_SUFFIX.
     */
    public static final String NOTE_PREFIX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" + "<en-note>";

    public static final String NOTE_SUFFIX = "</en-note>";
    public static final String NOTE_ROOT_ELEMENT = "en-note";
    public static final String CHECKBOX_STORE_ON = "<img src=\"btn_checkbox_on\"  />";
    public static final String CHECKBOX_DRAWABLE_ON_RID = "btn_checkbox_on";

    public static final String CHECKBOX_STORE_OFF = "<img src=\"btn_checkbox_off\"  />";
    public static final String CHECKBOX_DRAWABLE_OFF_RID = "btn_checkbox_off";

    /**
     * Empty span placed between old and new content; removePrevNote strips it before comparing,
     * and buildContent avoids placing two of them side by side.
     */
    public static final String NOTE_SEPARATOR = "<span></span>";
    /**
     * Delimiter that removePrevNote splits the new text on and that convMediaContent appends after
     * each media tag.
     */
    public static final String LINE_SEPARATOR = " <br/>";
    /**
     * Blank line added before or after new text by buildAutoInsertNewLine.
     */
    public static final String LINE_SEPARETOR_EMPTY = "<div><br /></div>";
    public static final String MEDIA_LINE_SEPARETOR_EMPTY = "<br clear=\"none\"></br>";

    /**
     * Reluctant regex for the opening root tag with any attributes; getNoteContent slices the body
     * from the end of its match.
     */
    public static final String TAG_EN_BEGIN = "<en-note.*?>";
    public static final String TAG_EN_END = "</en-note>";
    public static final String TODO_CHECK_ON = "<en-todo checked=\"true\"/>";
    public static final String TODO_CHECK_ON_ESCAPE = "#en-todo-true";

    public static final String TODO_CHECK_OFF = "<en-todo checked=\"false\"/>";
    public static final String TODO_CHECK_OFF_ESCAPE = "#en-todo-false";

    /**
     * Sort ordering of notes.
     */
    public static final int SORT_ORDER_NOTE_UPDATED_ASC = 1;
    public static final int SORT_ORDER_NOTE_UPDATED_DESC = 0;
    public static final int SORT_ORDER_NOTE_TITLE_DESC = 2;
    public static final int SORT_ORDER_NOTE_TITLE_ASC = 3;
    public static final int SORT_ORDER_NOTE_CREATED_DESC = 9;
    public static final int SORT_ORDER_NOTE_CREATED_ASC = 10;
    public static final int SORT_ORDER_NOTE_DEFAULT = -1;

    /**
     * Sort ordering of results.
     */
    public static final int SORT_ORDER_RESULT_DOWNLOADED_ASC = 0;
    public static final int SORT_ORDER_RESULT_DOWNLOADED_DESC = 1;
    public static final int SORT_ORDER_RESULT_FILESIZE_ASC = 2;
    public static final int SORT_ORDER_RESULT_FILESIZE_DESC = 3;
    public static final int SORT_ORDER_RESULT_NAME_ASC = 4;
    public static final int SORT_ORDER_RESULT_NAME_DESC = 5;

    private static final String APP_NAME = "Bridge";
    private static final String APP_VERSION = "1.0";
    /**
     * Relative to external storage; getTempDir resolves it to the SDK's temp directory.
     */
    private static final String APP_DATA_PATH = "/Android/data/net.calretor.bridge/temp/";

    public EvernoteRequest() {
        super();
    }

    public EvernoteRequest(Context context) {
        super(context);
    }

    public EvernoteRequest(Context context, Activity activity) {
        super();
        // setContext must come before setupSession, because loadSession reads preferences through
        // mContext.
        this.setContext(context, activity);
        setupSession();
    }

    @Override
    protected void initIntent() {
        // mContext is set before setupSession for the same reason: loadSession needs it.
        mContext = getApplicationContext();
        setupSession();
    }

    @Override
    public void requestItem(PostEntity entity) throws BridgeValidatorException {
        // The wrapper is created before the login check so the finally block can delete its
        // cropped images whether posting succeeds or fails.
        EverPostEntity everEntity = new EverPostEntity(entity);
        // When not logged in, nothing is posted, no exception is thrown and sendComplete is not
        // called.
        if (mSession.isLoggedIn()) {
            try {
                NoteStore.Client nClient = mSession.createNoteStore();

                // Note 更新
                if (PreferenceHelper.isEverUpdateNote(mContext)) {
                    updateNote(nClient, everEntity);

                    // Note の新規登録
                } else {
                    insertNote(nClient, everEntity);
                }

                // Reached only after create or update returned without an exception.
                sendComplete(entity);

            } catch (Exception e) {
                // Any failure, including Thrift and EDAM errors, reaches the caller as
                // BridgeValidatorException.
                throw new BridgeValidatorException(e);
            } finally {
                everEntity.deleteCropImage(mContext);
            }
        }
    }

    @Override
    public void login(PostEntity entity) throws BridgeValidatorException {
        super.login(entity);
    }

    @Override
    public void clearSession() {
        // Logs out but keeps the session object, unlike restoreAuth, which also drops it.
        if (mSession != null) {
            mSession.logOut();
        }
        super.clearSession();
    }

    /**
     * The title is trimmed the same way in updateNote, so a note created here can be found again
     * by title. With an empty notebook preference no notebook GUID is set, and the service uses
     * the account's default notebook.
     */
    private void insertNote(NoteStore.Client nClient, EverPostEntity entity) throws Exception {
        Note note = new Note();
        String title = entity.getAutoTitle(mContext);
        title = title.trim();
        note.setTitle(title);

        String notebookGuid = PreferenceHelper.getString(getApplicationContext(),
                "key_ever_default_notebook_guid", "");

        if (!StringUtil.isEmpty(notebookGuid)) {
            note.setNotebookGuid(notebookGuid);
        }

        // For a fresh note getNoteContent returns "", so the body is just the new text.
        buildContent(note, entity);

        nClient.createNote(mSession.getAuthToken(), note);
    }

    private void updateNote(NoteStore.Client nClient, EverPostEntity entity) throws Exception {
        String title = entity.getAutoTitle(mContext);
        title = title.trim();

        // Null means no note with exactly this title was found.
        Note note = getUpdateNote(nClient, title);

        if (note == null) {
            insertNote(nClient, entity);

        } else {
            // The fetched note keeps its old body, which buildContent merges with the new text
            // before updateNote.
            buildContent(note, entity);
            nClient.updateNote(mSession.getAuthToken(), note);
        }
    }

    /**
     * Searches with an intitle phrase, restricted to the default notebook if one is set, ordered
     * by update time so the most recently updated note comes first. Only the first 10 hits are
     * checked; an exact match further down is missed and a new note is created instead.
     */
    private Note getUpdateNote(NoteStore.Client nClient, String title) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        Note note = null;

        NoteFilter filter = new NoteFilter();
        filter.setOrder(NoteSortOrder.UPDATED.getValue());
        filter.setWords(new StringBuilder().append("intitle:\"").append(title).append("\"").toString());

        String notebookGuid = PreferenceHelper.getString(getApplicationContext(),
                "key_ever_default_notebook_guid", "");

        if (!StringUtil.isEmpty(notebookGuid)) {
            filter.setNotebookGuid(notebookGuid);
        }

        int pageSize = 10;

        NoteList notes = nClient.findNotes(mSession.getAuthToken(), filter, 0, pageSize);

        for (Note note_item : notes.getNotes()) {

            // The search matches loosely, so exact string equality picks the note; for example, a
            // search for "Memo" may also return "Memo 2", which is skipped.
            if (title.equals(note_item.getTitle())) {
                note = note_item;
                // Refetched with content (first flag true) so buildContent can merge with the
                // body; resource data, recognition and alternate data are not loaded.
                note = nClient.getNote(mSession.getAuthToken(), note.getGuid(), true, false, false, false);
                break;
            }
        }
        return note;
    }


    @Override
    public void restoreAuth(Context context) {
        // Logs out, drops the static session and clears saved preferences; the next loginItem
        // builds a fresh session.
        if (mSession != null) {
            mSession.logOut();
        }
        mSession = null;
        clearSession(context);
    }

    @Override
    public boolean isAuth() {
        return mSession == null ? false : mSession.isLoggedIn();
    }

    @Override
    protected void loginItem(PostEntity entity) throws BridgeValidatorException {
        // Recreates the session if restoreAuth cleared it. Authentication is only started here and
        // is completed later in authOnResume.
        if (mSession == null) {
            setupSession();
        }
        mSession.authenticate(mActivity);
    }

    private void setupSession() {
        // initialize session
        ApplicationInfo info = new ApplicationInfo(CONSUMER_KEY, CONSUMER_SECRET, EVERNOTE_HOST, APP_NAME, APP_VERSION);
        if (loadSession()) {
            mSession = new EvernoteSession(info, mAuthResult, getTempDir());
        } else {
            mSession = new EvernoteSession(info, getTempDir());
        }
    }

    private File getTempDir() {
        return new File(Environment.getExternalStorageDirectory(), APP_DATA_PATH);
    }

    @Override
    public void authOnResume() {
        if (mSession != null) {
            // completeAuthentication is called on every resume; the result stays null if no
            // authentication finished, and then nothing is saved or broadcast.
            mSession.completeAuthentication();
            mAuthResult = mSession.getAuthenticationResult();
            if (mAuthResult != null) {
                // success auth
                saveSession();
                super.sendAuthCompleteIntent();
            }
        }
    }

    @Override
    public boolean saveSession() {
        // Keys must match those read in loadSession; "item_url" holds the note store URL. commit
        // writes synchronously and returns whether it succeeded.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(mSessionKey, Context.MODE_PRIVATE).edit();

        editor.putString("access_token", mAuthResult.getAuthToken());
        editor.putString("web_api_url", mAuthResult.getWebApiUrlPrefix());
        editor.putString("item_url", mAuthResult.getNoteStoreUrl());
        editor.putInt("user_id", mAuthResult.getUserId());
        // Records when authorization happened under the common auth-date key.
        editor.putLong(PreferenceHelper.KEY_COMMON_AUTH_DATE, Calendar.getInstance().getTimeInMillis());

        return editor.commit();
    }

    @Override
    public boolean loadSession() {

        boolean found = false;
        SharedPreferences savedSession = mContext.getSharedPreferences(mSessionKey, Context.MODE_PRIVATE);
        String token = savedSession.getString("access_token", "");

        // An empty token means no saved login; mAuthResult is cleared so setupSession starts
        // unauthenticated.
        if (token.equals("")) {
            mAuthResult = null;
        } else {
            String noteurl = savedSession.getString("item_url", "");
            String webApiUrl = savedSession.getString("web_api_url", "");
            // A missing user id defaults to 0.
            Integer userid = savedSession.getInt("user_id", 0);

            mAuthResult = new AuthenticationResult(token, noteurl, webApiUrl, userid);
            found = true;
        }

        return found;
    }

    /**
     * Returns "" when the entity has no file data for this index, so that image is skipped and no
     * resource is added.
     */
    public String convMediaContent(int imgIndex, Note note, EverPostEntity entity) {

        StringBuilder builder = new StringBuilder();

        com.evernote.edam.type.Resource resource;
        FileData data = entity.getMediaFile(mContext, imgIndex);

        if (data == null) {
            return "";
        }
        resource = new Resource();
        // メディアオブジェクトの追加
        resource.setData(data);
        resource.setMime(entity.getMimeType(imgIndex));
        // The resource is attached to the note itself, so on update it is added alongside the
        // existing resources.
        note.addToResources(resource);

        // en-media tag referring to the resource by its hash
        String mediaContent = "<en-media type=\"" + entity.getMimeType(imgIndex) + "\" hash=\""
                + EDAMUtil.bytesToHex(resource.getData().getBodyHash()) + "\"></en-media>";

        builder.append(mediaContent);
        builder.append(LINE_SEPARATOR);

        return builder.toString();

    }

    @Override
    public boolean isLogin() {
        return super.isLogin();
    }

    public void buildContent(Note note, EverPostEntity entity) throws Exception {
        StringBuilder sb = new StringBuilder();

        String insertNote = entity.getMessage();
        // add media
        int imgCnt = entity.getImageCnt();

        // Media tags are appended after the message in image index order, each ending with
        // LINE_SEPARATOR.
        for (int imgIndex = 0; imgIndex < imgCnt; imgIndex++) {
            String mediaContent = this.convMediaContent(imgIndex, note, entity);
            insertNote += mediaContent;

        }

        // The old body without the ENML wrapper; empty for a new note.
        String currentNoteContent = getNoteContent(note);

        insertNote = removePrevNote(insertNote, currentNoteContent);

        insertNote = buildAutoInsertDateTime(insertNote);

        String lineSeparator = NOTE_SEPARATOR;

        // "0" puts the new text before the old body and "1", the default, after it. For any other
        // value with a non-empty old body, the content stays as it was.
        String insertLocate = PreferenceHelper.getString(mContext, "key_ever_insertlocate", "1");

        insertNote = buildAutoInsertNewLine(insertLocate, insertNote);

        if (!StringUtil.isEmpty(currentNoteContent)) {
            if (insertLocate.equals("0")) {
                currentNoteContent = insertNote + lineSeparator + currentNoteContent;

            } else if (insertLocate.equals("1")) {
                int find = currentNoteContent.lastIndexOf(NOTE_SEPARATOR);

                // Drops the separator when the old body already ends with one or the new text
                // starts with one. For example, "a<span></span>" plus "b" gives "a<span></span>b".
                if (find > -1 && find + NOTE_SEPARATOR.length() == currentNoteContent.length()) {
                    lineSeparator = "";
                }

                if (insertNote.indexOf(NOTE_SEPARATOR) == 0) {
                    lineSeparator = "";
                }

                currentNoteContent += lineSeparator + insertNote;

            }
        } else {
            currentNoteContent = insertNote;
        }

        sb.append(NOTE_PREFIX);
        sb.append(currentNoteContent);
        sb.append(NOTE_SUFFIX);

        note.setContent(sb.toString());

        // Tags are set unless hashtag conversion is "2"
        if (!PreferenceHelper.getString(getApplicationContext(), "key_ever_hashtag_conver", "0").equals("2")) {
            List<String> tags = entity.getTags();
            note.setTagNames(tags);
        }

    }

    /**
     * Any preference value other than "0" adds a blank line before (first setting) or after
     * (second setting) the new text.
     */
    private String buildAutoInsertNewLine(String insertLocate, String insertNote) {

        if (!PreferenceHelper.getString(getApplicationContext(), "key_ever_note_auto_insert_new_line", "0")
                .equals("0")) {
            insertNote = LINE_SEPARETOR_EMPTY + insertNote;
        }

        if (!PreferenceHelper.getString(getApplicationContext(), "key_ever_note_auto_after_new_line", "0")
                .equals("0")) {
            insertNote += LINE_SEPARETOR_EMPTY;
        }

        return insertNote;
    }

    /**
     * Type "1" inserts the date, "2" the date and time, "3" the time, and any other value nothing;
     * each is wrapped in a div. For example, "hi" with before-type "1" becomes
     * "<div>date</div>hi".
     */
    private String buildAutoInsertDateTime(String insertNote) {

        String dateText = "";
        String dateTimeType = PreferenceHelper.getString(getApplicationContext(),
                "key_ever_note_auto_insert_date_format", "0");

        if (dateTimeType.equals("1")) {
            dateText = SettingActivity.getDatefromDateFormat(mContext);

        } else if (dateTimeType.equals("2")) {
            dateText = SettingActivity.getDatefromDateTimeFormat(mContext);

        } else if (dateTimeType.equals("3")) {
            dateText = SettingActivity.getDatefromTimeFormat(mContext);
        }

        if (!StringUtil.isEmpty(dateText)) {
            insertNote = "<div>" + dateText + "</div>" + insertNote;
        }

        dateText = "";
        dateTimeType = PreferenceHelper.getString(getApplicationContext(),
                "key_ever_note_auto_after_date_format", "0");

        if (dateTimeType.equals("1")) {
            dateText = SettingActivity.getDatefromDateFormat(mContext);

        } else if (dateTimeType.equals("2")) {
            dateText = SettingActivity.getDatefromDateTimeFormat(mContext);

        } else if (dateTimeType.equals("3")) {
            dateText = SettingActivity.getDatefromTimeFormat(mContext);
        }

        if (!StringUtil.isEmpty(dateText)) {
            insertNote =  insertNote + "<div>" + dateText + "</div>";
        }

        return insertNote;
    }

    /**
     * Drops leading lines of the new text that the old body already ends with. Lines split on
     * LINE_SEPARATOR are joined into growing prefixes without the separator and compared against
     * the old body with separators removed. The last matching prefix sets how many lines are
     * dropped, and the rest are rejoined with LINE_SEPARATOR. For example, an old body ending in
     * "A" and new text "A <br/>B" give "B". If either input is empty, the new text is returned
     * unchanged.
     */
    private String removePrevNote(String insertNote, String currentNoteContent) {

        if (!StringUtil.isEmpty(currentNoteContent) && !StringUtil.isEmpty(insertNote)) {
            String[] insertNoteLines = StringUtil.split(insertNote, LINE_SEPARATOR);

            String findLine = "";
            int removeIndex = 0;

            currentNoteContent = currentNoteContent.replace(NOTE_SEPARATOR, "");
            for (int insertNoteIndex = 0; insertNoteIndex < insertNoteLines.length; insertNoteIndex++) {

                findLine += insertNoteLines[insertNoteIndex];

                // Whitespace-only prefixes are not compared, so blank leading lines alone never
                // cause a removal.
                if (findLine.trim().length() != 0) {
                    int find = currentNoteContent.lastIndexOf(findLine);

                    if (find > -1 && find + findLine.length() == currentNoteContent.length()) {
                        // the current note already ends with these lines
                        removeIndex = insertNoteIndex + 1;
                    }

                }
            }

            insertNote = "";
            for (int insertNoteIndex = removeIndex; insertNoteIndex < insertNoteLines.length; insertNoteIndex++) {

                if (insertNoteIndex != insertNoteLines.length - 1) {
                    insertNoteLines[insertNoteIndex] += LINE_SEPARATOR;
                }

                insertNote += insertNoteLines[insertNoteIndex];
            }

        }

        return insertNote;
    }

    /**
     * Returns "" for a null note, null or empty content, or content without an opening en-note tag
     * (logged). Otherwise it returns the text after the opening tag with every closing tag
     * removed; for example, NOTE_PREFIX + "abc" + NOTE_SUFFIX gives "abc".
     */
    private String getNoteContent(Note note) throws Exception {

        String nodeText = "";

        if (note == null || note.getContent() == null) {
            return nodeText;
        }
        if (note.getContent().equals("")) {
            return nodeText;
        } else {

            String content = note.getContent();

            Pattern pattern = Pattern.compile(TAG_EN_BEGIN);
            Matcher matcher = pattern.matcher(content);

            int strIndex = 0;

            if (!matcher.find()) {
                LogWriter.error("not found en-note tag");
                return nodeText;

            }
            strIndex = matcher.start() + matcher.group().length();
            nodeText = content.substring(strIndex);
            nodeText = nodeText.replace(TAG_EN_END, "");

        }
        return nodeText;
    }

    /**
     * Recursively serializes DOM nodes into nodesText: each element is written as an opening tag
     * with its attributes, then its children, then a closing tag; text nodes are written raw.
     * Returns the whole buffer, including anything it held before the call.
     */
    private String getNodeTexts(NodeList textList, StringBuffer nodesText) {
        int length = textList.getLength();
        for (int i = 0; i < length; i++) {
            Node node = textList.item(i);
            String nodeName = node.getNodeName();
            String nodeValue = node.getNodeValue();
            short type = node.getNodeType();
            if (type == Node.ELEMENT_NODE) {
                // ノード名の出力
                nodesText.append("<");
                nodesText.append(node.getNodeName());
                this.getAttrText(node, nodesText);
                nodesText.append(">");
            } else if (type == Node.ATTRIBUTE_NODE) {
                NamedNodeMap attributes = node.getAttributes();
            } else if (type == Node.TEXT_NODE) {
                // テキストノードの出力
                nodesText.append(nodeValue);
            };
            getNodeTexts(node.getChildNodes(), nodesText);
            if (type == Node.ELEMENT_NODE) {
                nodesText.append("</");
                nodesText.append(nodeName);
                nodesText.append(">");
            }
        }
        return nodesText.toString();
    }

    /**
     * Writes each attribute as name="value", each preceded by a space; an element with no
     * attribute map writes nothing.
     */
    private void getAttrText(Node n, StringBuffer nodesText) {

        NamedNodeMap attrs = n.getAttributes();
        if (attrs == null) {
            return;
        }
        int length = attrs.getLength();
        for (int i = 0; i < length; i++) {
            Node attr = attrs.item(i);

            String nodename = attr.getNodeName();
            String value = attr.getNodeValue();

            nodesText.append(" ");
            nodesText.append(nodename);
            nodesText.append("=\"");
            nodesText.append(value);
            nodesText.append("\"");

        }

    }

    /**
     * Returns null when not logged in. The notebook-order preference is parsed as an integer:
     * values above 0 sort with NoteBookComparator, 0 or less keep server order, and a non-numeric
     * value throws NumberFormatException.
     */
    public List<Notebook> getNoteBooks() throws EDAMUserException, EDAMSystemException, TException {

        List<Notebook> notebooks = null;

        if (!mSession.isLoggedIn()) {
            return notebooks;
        }

        NoteStore.Client nClient = mSession.createNoteStore();
        notebooks = nClient.listNotebooks(mSession.getAuthToken());

        String orderChar = PreferenceHelper.getString(mContext, "key_ever_order_notebook", "1");

        int order = Integer.parseInt(orderChar);
        if (order > 0) {
            Collections.sort(notebooks, new NoteBookComparator(order));
        }

        return notebooks;

    }

    @Override
    public int getSnsType() {
        return PostModel.SNS_TYPE_EVERNOTE;
    }

    /**
     * When logged out, shows a toast and returns false. Otherwise it sorts server tags by name and
     * stores only names the local model does not yet contain, with name and value both set to the
     * tag name.
     */
    public boolean downloadTag() throws Exception {
        // タグリストのロード
        List<Tag> tags = null;

        if (!mSession.isLoggedIn()) {
            DialogUtil.showToast(this.getApplicationContext(), R.string.select_sns_ever);
            return false;
        }

        NoteStore.Client nClient = mSession.createNoteStore();
        tags = nClient.listTags(mSession.getAuthToken());

        PostModel model = new PostModel(mContext);

        EntityCollection tagCollection = new EntityCollection();
        // sort tag
        Collections.sort(tags, new TagComparator(SORT_ORDER_RESULT_NAME_ASC));
        for (Tag tag : tags) {
            TagEntity entity = new TagEntity();
            entity.setName(tag.getName());
            entity.setValue(tag.getName());

            if (!model.containTag(entity.getName())) {
                // 存在しない場合のみ insert
                tagCollection.add(entity);
                model.insertTag(entity);

            }

        }

        return true;
    }


    @Override
    public boolean isEnable() {
        return super.enableSns("key_sns_enable_post_evernote");
    }

}
