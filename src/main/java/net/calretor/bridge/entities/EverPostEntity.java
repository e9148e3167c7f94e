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

public class EverPostEntity extends PostEntity {
	public EverPostEntity(PostEntity entity){
		this.copyEntity(entity);
	}

	/**
	 * 自動入力する
	 * @return
	 */
	public String getAutoTitle(Context context){
		mContex = context;
		String title = "";
		// タイトルが空の場合、自動入力を行う
		if (this.getTitle().equals("")) {
			// 設定情報から読み込み

			String val = PreferenceHelper.getString(
					context
					, "key_common_empty_title"
					, "0"
					);
			
			// The preference values map as follows: 0 date, 1 date-time, 2 time, 3 start of the
			// message, 4 first message line; any other value uses DateUtil.getLocalDate.
			if(val.equals("0")){
				title = SettingActivity.getDatefromDateFormat(context);
			}else if(val.equals("1")){
				title = SettingActivity.getDatefromDateTimeFormat(context);
			}else if(val.equals("2")){
				title = SettingActivity.getDatefromTimeFormat(context);
			}else if(val.equals("3")){
				String text = super.getMessageWithoutTags();
				if(StringUtil.isEmpty(text)) {
					title = SettingActivity.getDatefromDateTimeFormat(context);
				}else{
					//40文字を超えている場合は、40文字まで切り抜く
					text = text.replace(
							"<img src=\"btn_checkbox_off\"  />", "")
						.replace("<img src=\"btn_checkbox_on\"  />", "")
						;
					// Separators are deleted, not turned into spaces: with \n as separator, "Buy
					// milk\nand eggs" becomes "Buy milkand eggs", 16 characters, and is kept
					// whole, while a 55-character text would be cut to its first 40.
					text = text.replace(System.getProperty("line.separator"), "").trim();
					if(StringUtil.isEmpty(text)) {
						title =  SettingActivity.getDatefromDateTimeFormat(context);
					}else{
						int max = 40;
						if(max > text.length()) max = text.length();
						title = text.substring(0, max);
					}
				}
			}else if(val.equals("4")){
				title = super.getMessageWithoutTags();
				if(StringUtil.isEmpty(title)) {
					title =  SettingActivity.getDatefromDateTimeFormat(context);
				}else{
					// 改行コードが一つもなければ、そのまま
					int i = title.indexOf(System.getProperty("line.separator"));
					// With no separator the whole message is used unchanged, checkbox tags and
					// outer spaces included; for "Buy milk\nand eggs" the cut gives "Buy milk".
					if(i!= -1){
						//改行コードがある場合は、改行コードまでを切り抜き
						title = title.substring(0, i);
						
						//<img src=\"btn_checkbox_off\"  />のタグがタイトルに含まれていたらカット
						title = title.replace("<img src=\"btn_checkbox_off\"  />", "").replace("<img src=\"btn_checkbox_on\"  />", "");
						
						//空白文字除去
						title = title.trim();
						
						//空文字ならば、SettingActivity.getDatefromDateTimeFormat(context)を使用
						if(StringUtil.isEmpty(title)) {
							title =  SettingActivity.getDatefromDateTimeFormat(context);
						}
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
		// Null comes back when there is no list, the index is at or past the end, the path is
		// empty, or an IOException occurs; index is expected to be zero or more.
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
			// EDAMUtil.hash consumes the stream, and the FileData pairs that hash with the file
			// actually read, which is the cropped one whenever getCropImage returned one.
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

		//HTMLをEvernote DTDに準拠させる
		escapeMsg = StringUtil.escapeHtml(ConvertHtmlMessageEscape(msg));
		//最後のwhitespace削除
		escapeMsg = escapeMsg.replaceAll("\\s+$","").replaceAll(" ", "&nbsp;");
		
		escapeMsg = ConvertHtmlMessage(escapeMsg);

		// For "a\n\nb" the ^ and $ passes give "<div>a</div>\n<div></div>\n<div>b</div>"; the
		// empty div then gets <br />, and control-character removal drops the newlines.
		Pattern p = Pattern.compile("^", Pattern.MULTILINE);
		escapeMsg = p.matcher(escapeMsg).replaceAll("<div>");

		p = Pattern.compile("$", Pattern.MULTILINE);
		escapeMsg = p.matcher(escapeMsg).replaceAll("</div>");

		p = Pattern.compile("^</div>", Pattern.MULTILINE);
		escapeMsg = p.matcher(escapeMsg).replaceAll("<div></div>");
		escapeMsg = escapeMsg.replace("<div></div>", "<div><br /></div>");

		// 制御文字を除去
		escapeMsg = escapeMsg.replaceAll("[\\00-\\x08\\x0a-\\x1f\\x7f]", "");
		// The class above keeps tabs but strips line breaks, so it must run after the div
		// wrapping, which relies on them; this line also drops U+FFFF.
		escapeMsg = escapeMsg.replaceAll("\\uffff", "");

		return escapeMsg;
	}

	public String ConvertHtmlMessage(String message){
		return message.replace("<img src=\"btn_checkbox_off\"  />", "<en-todo checked=\"false\"/>")
		    .replace("<img src=\"btn_checkbox_on\"  />", "<en-todo checked=\"true\"/>")
			.replace("#en-todo-false", "<en-todo checked=\"false\"/>")
			.replace("#en-todo-true", "<en-todo checked=\"true\"/>")
		;
	}
	
	public String ConvertHtmlMessageEscape(String message){
		return message.replace("<img src=\"btn_checkbox_off\"  />", "#en-todo-false")
			.replace("<img src=\"btn_checkbox_on\"  />", "#en-todo-true");
	}


	public String getMimeType(int index) {
		return mImageMimetype.size() <= index ? "" : mImageMimetype.get(index);
	}




}
