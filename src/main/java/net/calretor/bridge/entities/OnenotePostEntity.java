/*
 * Adapts a copied PostEntity for OneNote. getAutoTitle chooses a title from the stored one or a
 * preference, and getMessage turns the message into escaped text with <br /> line ends and to-do
 * paragraphs. getMediaFile and getMimeType return an indexed image and its type. Checkboxes pass
 * through two steps: ConvertHtmlMessageEscape swaps the img tags for start and end markers before
 * escaping, and ConvertHtmlMessage turns the markers into data-tag paragraphs afterwards.
 */
package net.calretor.bridge.entities;

import android.content.Context;

import com.evernote.client.conn.mobile.FileData;
import com.evernote.edam.util.EDAMUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import net.calretor.bridge.activities.SettingActivity;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.bridge.util.date.DateUtil;
import net.calretor.framework.io.LogWriter;
import net.calretor.framework.util.StringUtil;

public class OnenotePostEntity extends PostEntity {
	public OnenotePostEntity(PostEntity entity) {
		this.copyEntity(entity);
	}
	/**
	 * 自動入力する
	 * @return
	 */
	public String getAutoTitle(Context context){
		// Keeps the context in mContex, which getMessage reads through getMessageWithoutTags.
		mContex = context;
		String title = "";
		// タイトルが空の場合、自動入力を行う
		if (this.getTitle().equals("")) {
			// 設定情報から読み込み
			String val = PreferenceHelper.getString(
					context
					, "key_onenote_empty_title"
					, "0"
					);
			// Unlike the Evernote preference, 0 here leaves the title empty; 1 to 3 give date,
			// date-time and time, 4 gives the start of the text, and anything else uses
			// DateUtil.getLocalDate.
			if(val.equals("0")){
				title = "";
			}else if(val.equals("1")){
				title = SettingActivity.getDatefromDateFormat(context);
			}else if(val.equals("2")){
				title = SettingActivity.getDatefromDateTimeFormat(context);
			}else if(val.equals("3")){
				title = SettingActivity.getDatefromTimeFormat(context);
			}else if(val.equals("4")){
				//40文字を超えている場合は、40文字まで切り抜く
				String text = super.getMessageWithoutTags();
				if(StringUtil.isEmpty(text)) {
					title = SettingActivity.getDatefromDateTimeFormat(context);
				}else{
					text = text.replace("<img src=\"btn_checkbox_off\"  />", "");
					text = text.replace("<img src=\"btn_checkbox_on\"  />", "");
					// Separators are removed, not replaced, so two lines join with no gap before
					// the 40-character cut.
					text = text.replace(System.getProperty("line.separator"), "").trim();
					if(StringUtil.isEmpty(text)) {
						title =  SettingActivity.getDatefromDateTimeFormat(context);
					}else{
						int max = 40;
						if(max > text.length()) max = text.length();
						title = text.substring(0, max);
					}
				}
			}else{
				//その他の場合は、DateUtil.getLocalDate(context)を使用
				title = DateUtil.getLocalDate(context);
			}
		
		}else{
			// 何もせず設定されているタイトルを返す
			title = this.getTitle();
		}
		return title;

	}
	
	
	/**
	 * リサイズ済みの画像をアプロードするために利用する
	 *
	 * @param index
	 * @return
	 */
	public FileData getMediaFile(Context context,int index) {
		InputStream is = null;
		FileData ret = null;
		// This method returns null in the same cases and follows the same index rule as
		// EverPostEntity.getMediaFile, and it builds the same Evernote FileData with a hash.
		if(mImageFileType == null || mImageFileType.size() <= index) {
			return ret;
		}
		String filePath = mImageFileType.get(index);
		if(StringUtil.isEmpty(filePath)) return ret;
		try {
			File src = new File(filePath);
			File resized = getCropImage(context, src);
			// 縮小ファイルがあった場合は、その値を利用する
			src = resized == null ? src : resized;
			is = new BufferedInputStream(new FileInputStream(src.getPath()));
			ret = new FileData(EDAMUtil.hash(is), src);
			
		} catch (IOException e) {
			LogWriter.error(e);
		} finally {
			// ストリームを閉じる
			if(is != null) try {
				is.close();
			} catch (IOException e) {e.printStackTrace();}
		}
		return ret;
	}

	@Override
	public String getMessage() {
		String escapeMsg =  "";
		String msg = super.getMessageWithoutTags();
		if(StringUtil.isEmpty(msg)) return escapeMsg;

		//HTMLをOneNote DTDに準拠させる
		escapeMsg = StringUtil.escapeHtml(ConvertHtmlMessageEscape(msg));
		//最後のwhitespace削除
		escapeMsg = escapeMsg.replaceAll("\\s+$","").replaceAll(" ", "&nbsp;");

        // Running after the &nbsp; step keeps the spaces inside the inserted <p data-tag=...> tags
        // as real spaces.
        escapeMsg = ConvertHtmlMessage(escapeMsg);

		Pattern p = Pattern.compile("^", Pattern.MULTILINE);
		// Replacing ^ with an empty string inserts nothing; line ends are marked only by the <br
		// /> pass below.
		escapeMsg = p.matcher(escapeMsg).replaceAll("");

		p = Pattern.compile("$", Pattern.MULTILINE);
		// For "milk\n\neggs" this gives "milk<br />\n<br />\neggs<br />", and after control
		// characters are removed, "milk<br /><br />eggs<br />".
		escapeMsg = p.matcher(escapeMsg).replaceAll("<br />");
		
		// Without this, a to-do paragraph at a line end would be followed by <br />; a line <p
		// data-tag="to-do" >buy</p> ends up without one.
		escapeMsg = escapeMsg.replaceAll("</p><br />", "</p>");


		p = Pattern.compile("^</div>", Pattern.MULTILINE);
		escapeMsg = p.matcher(escapeMsg).replaceAll("<div></div>");
		escapeMsg = escapeMsg.replace("<div></div>", "<div><br /></div>");

		// 制御文字を除去
		escapeMsg = escapeMsg.replaceAll("[\\00-\\x08\\x0a-\\x1f\\x7f]", "");
		// The class above keeps tabs but removes newlines, so it must follow the <br /> pass,
		// which relies on them; U+FFFF is dropped here.
		escapeMsg = escapeMsg.replaceAll("\\uffff", "");

		return escapeMsg;
	}

	/**
	 * Markers are matched lazily, so each start pairs with the nearest end. Empty to-do paragraphs
	 * get &nbsp; so they keep content.
	 */
	public String ConvertHtmlMessage(String message){
		return message.replaceAll("<img src=\"btn_checkbox_off\"  />(.*)(<img)", "<p data-tag=\"to-do\" >$1</p>")
				.replaceAll("<img src=\"btn_checkbox_on\"  />(.*)(<img)", "<p data-tag=\"to-do:completed\" >$1</p>")
				.replaceAll("<img src=\"btn_checkbox_off\"  />(.*)(\\s|$)", "<p data-tag=\"to-do\" >$1</p>")
				.replaceAll("<img src=\"btn_checkbox_on\"  />(.*)(\\s|$)", "<p data-tag=\"to-do:completed\" >$1</p>")
				.replaceAll("#en-todo-false-start(.*?)#en-todo-false-end","<p data-tag=\"to-do\" >$1</p>")
				.replaceAll("#en-todo-true-start(.*?)#en-todo-true-end", "<p data-tag=\"to-do:completed\" >$1</p>")
				.replaceAll("<p data-tag=\"to-do\" ></p>", "<p data-tag=\"to-do\" >&nbsp;</p>")
				.replaceAll("<p data-tag=\"to-do:completed\" ></p>", "<p data-tag=\"to-do:completed\" >&nbsp;</p>");
		
	}

	/**
	 * (.*?) stops at the nearest "<img" and (.*) at a newline, so each match stays on one line and
	 * holds one item. The lookahead leaves "<img" for the next checkbox. For [off]buy[on]done,
	 * with the checkbox img tags written as [off] and [on], the first rule wraps "buy" and the
	 * end-of-line rule wraps "done".
	 * ConvertHtmlMessage later turns these into to-do and to-do:completed paragraphs.
	 */
	public String ConvertHtmlMessageEscape(String message){
		// In the last two rules, $2 puts back the whitespace that closed the match, so line breaks
		// survive for the later <br /> pass.
		return message.replaceAll("<img src=\"btn_checkbox_off\"  />(.*?)(?=<img)", "#en-todo-false-start$1#en-todo-false-end")
					.replaceAll("<img src=\"btn_checkbox_on\"  />(.*?)(?=<img)", "#en-todo-true-start$1#en-todo-true-end")
					.replaceAll("<img src=\"btn_checkbox_off\"  />(.*)(\\s|$)", "#en-todo-false-start$1#en-todo-false-end$2")
					.replaceAll("<img src=\"btn_checkbox_on\"  />(.*)(\\s|$)", "#en-todo-true-start$1#en-todo-true-end$2");
		
	}
	
	public String getMimeType(int index) {
		// Returns "" when index is at or past the end of mImageMimetype.
		return mImageMimetype.size() <= index ? "" : mImageMimetype.get(index); 
	}

	
}
