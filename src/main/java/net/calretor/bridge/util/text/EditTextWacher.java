/*
 * Watches an EditText, keeps a list of text snapshots for undo and redo, and can carry a line's
 * leading indent and list marker onto the next line. onTextChanged does the indent work and passes
 * each change on to the listener. afterTextChanged checks for IME composing spans when autosave is
 * on, notifies the listener and records a snapshot. undo and redo move historyIndex through
 * mHistory and reset the text with mAddHistory off, so the reset is not recorded. When the watcher
 * edits the text itself, it sets mIsManualIndent first, so the change event that edit fires is
 * skipped.
 */
package net.calretor.bridge.util.text;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.framework.util.StringUtil;

public class EditTextWacher implements TextWatcher{
	private boolean mIsAutoIndent = false;
	private boolean mIsAutoSave = false;
	EditText mEditText;
	int currentLength = 0;
	private boolean mIsChanage = false;
	EditTextWacherListener mTextChangedListner;
	boolean imeUnfixed=false;
	/**
	 * Text snapshots in the order they were recorded; historyIndex points at the one being shown,
	 * and is -1 when the list is empty or undo has gone past its start.
	 */
	ArrayList<String> mHistory=null;
	int historyIndex = -1;
	/**
	 * Turned off around setText in undo and redo, so restoring a snapshot does not record it
	 * again.
	 */
	private boolean mAddHistory =  true;
	int mIndentLastLine = 0;
	/**
	 * Regex alternative for one leading spacer: a full-width space or any whitespace character.
	 */
	String INDENT_HEAD_SPACER = "　|\\s";
	private String mIndentTrigger = PreferenceHelper.AUTO_INDENT_TRIGGER_DEFAULT;
	/**
	 * Cache of the quoted trigger alternation; while it is empty, getIndentTriggerPattern rebuilds
	 * it from mIndentTrigger.
	 */
	private String mIndentTriggerPtn = "";
	
	
	
	/**
	 * Set after addIndent inserts an indent, so the very next change can take that indent back
	 * out.
	 */
	boolean mIsNewIndent = false;
	/**
	 * Set just before the watcher edits the text itself, so onTextChanged skips the event that
	 * edit fires.
	 */
	boolean mIsManualIndent=false;
	
	public EditTextWacher( EditText editText ){
		this.mEditText = editText;
		mHistory=new ArrayList<String>();
	}
	
	public EditText getEditText(){
		return this.mEditText;
	}
	
	public void setOnTextChanged( EditTextWacherListener listerner ){
		mTextChangedListner = listerner;
	}
	
	public boolean isChanage(){
		return mIsChanage;
	}
	
	public boolean isEntry(){
		//editTextにテキストが記入されている場合はTrueを返す
		if( mEditText.getText().toString().equals("")){
			return false;
		}else{
			return true;
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		currentLength = s.toString().length();
		
	}

	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count ) {
		if( this.mIsAutoIndent ){
			if( mIsManualIndent ){
				mIsManualIndent = false;
				return ;
			}
			// The inserted characters; this is empty when the change only deleted text.
			CharSequence inputChar = s.subSequence(start, start+count);
			if( mIsNewIndent ){
				// One character deleted right after an automatic indent: the indent prefix on the
				// cursor's line is removed.
				if( before == 1 ){
					clearIndent( 0 );
				}else if( before == 0 ){
					//入力文字が改行の場合
					if (inputChar.toString().indexOf(System.getProperty("line.separator")) == 0) {
						// A line break typed right after an automatic indent: the indent on the
						// line above and the break just typed are both removed, so the cursor ends
						// at the end of that line.
						clearIndent( -1 );
					}
				}
				// Cleared whatever the change was, so only the change that comes right after an
				// indent can remove it.
				this.mIsNewIndent = false;
			}else{
				if( before == 0 ){
					//入力文字が改行の場合
					if (inputChar.toString().indexOf(System.getProperty("line.separator")) == 0) {
						this.addIndent();
					}
				}
			}
		}
		// The listener's last argument is the whole text length after the change, not a difference
		// in length.
		int length = (mEditText.getText()).length();
		if( mTextChangedListner != null ){
			this.mTextChangedListner.textChanged( this.mEditText, start, before, count,length );
		}
	}
	
	public boolean isImeFixed() {
		return !imeUnfixed;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if( mIsAutoSave ){
			imeUnfixed=false;
	        // While autosave is on, imeUnfixed is set when any span carries the SPAN_COMPOSING flag;
	        // isImeFixed reports the opposite.
	        Object[] spans = s.getSpans(0, s.length(), Object.class);
	        if (null != spans) {
	            for (Object o : spans) {
	                int flag = s.getSpanFlags(o);
	               if ((flag & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING){
	                	imeUnfixed=true;
	                }
	             }
	         }
		}
		
		if( mTextChangedListner != null ){
			mTextChangedListner.afterTextChanged( mEditText.getText() );
		}
		if (mAddHistory) {
			String currentS = s.toString();
			if ( StringUtil.isEmpty(currentS) ) {
				//空白は追加しない
			} else {
				String prev="";
				
				if ( historyIndex > 0 ) {
					try{
						prev = mHistory.get(historyIndex);
					}catch( IndexOutOfBoundsException ex ){
						ex.printStackTrace();
						return;
					}
				}
				// prev stays empty unless historyIndex is above 0. A new entry drops the undone ones
				// after it, so there is nothing left to redo.
				if ( !prev.equals( currentS ) ) {
					// Example: history ["a","ab","abc"] at index 1 after one undo, then the user
					// types "abx": the index becomes 2, "abc" is dropped, and the list becomes
					// ["a","ab","abx"].
					historyIndex++;
					mHistory.subList(historyIndex, mHistory.size()).clear();
					mHistory.add(historyIndex, currentS);					
				}	
				
            }
		}
		
	}
	

	
	/**
	 * テキストの変更を一つ元に戻す
	 */
	public void undo( Context context ) {
		String editString;
		int nowCur=-1,size;
		int next_cur;
		try {
			// undo後のカーソル位置を調整
			// 現在のカーソル位置
			historyIndex--;
			if ( historyIndex < 0) {
				// Undoing past the first snapshot empties the field. This return still passes
				// through finally, where nowCur is still -1, so no cursor is set.
				historyIndex=-1;
				mEditText.setText("");
				return;
			}

			// This early return keeps the decremented index; finally then re-renders whatever text
			// is showing.
			if( mHistory.size() < historyIndex+1 ){
				return;
			}
			
			int historyMax = mHistory.size();
			if (historyMax <= historyIndex) {
				historyIndex = historyMax-1;
			}
			
			editString=mHistory.get(historyIndex);

			// The cursor and length are read before the swap, so the cursor can be shifted by the
			// change in length.
			nowCur=mEditText.getSelectionStart();
			size=mEditText.getText().length();
			
			
			mAddHistory=false;
			mEditText.setText(editString);
			mAddHistory=true;
			

			next_cur=mEditText.getText().length();
			
			// Example: cursor at 5 in 10 characters, snapshot of 7 characters: the cursor moves to
			// 2.
			if(next_cur > size ){
				nowCur+=(next_cur-size);
			}else if( next_cur < size ){
				nowCur-=(size-next_cur);
			}
			
		} catch (Exception e) {
			//失敗した場合も表示の整形は行う
		} finally {
			// Runs even after an exception. The text is re-rendered through buildHtmlMessage, again
			// without recording it, and the cursor is clamped to the new length; a cursor at 0 is
			// not restored.
			Spanned htmlMsg = PostModel.buildHtmlMessage( context, mEditText.getText().toString(), mEditText.getTextSize());
			mAddHistory=false;
			mEditText.setText( htmlMsg );
			mAddHistory=true;
			if(nowCur>0){
				if( mEditText.getText().length() < nowCur ){
					nowCur = mEditText.getText().length();
				}
				mEditText.setSelection(nowCur);
			}
		}
		return;
		
	}
	
	/**
	 * テキストの変更をもとに戻していたものから一つ進める
	 */
	public void redo( Context context ) {
		String editString;
		int nowCur=-1;
		int next_cur,size;
		try {
			// At or past the end the index does not move, but finally still re-renders the text.
			if ( historyIndex >= mHistory.size() ) {
				return;
			}
			
			historyIndex++;
			int historyMax=mHistory.size();
			// Clamped to the last snapshot, so redo at the newest entry re-applies that entry.
			if (historyMax <= historyIndex) {
				historyIndex = historyMax-1;
			}
			
			editString=mHistory.get(historyIndex);
			// カーソル位置をstrの長さを考慮した位置へ変更 ここから
			nowCur=mEditText.getSelectionStart();
			size=mEditText.getText().length();
			
			mAddHistory=false;
			mEditText.setText(editString);
			mAddHistory=true;
			

			next_cur=mEditText.getText().length();
			if(next_cur > size ){
				nowCur+=(next_cur-size);
			}else if( next_cur < size ){
				nowCur-=(size-next_cur);
			}
			
			// カーソル位置を strの長さを考慮した位置へ変更 ここまで	
			
		} catch (Exception e) {
			//失敗した場合も表示の整形は行う
		} finally {
			// As in undo: the re-rendered text is not recorded, and the cursor is set after it.
			Spanned htmlMsg = PostModel.buildHtmlMessage( context, mEditText.getText().toString(), mEditText.getTextSize());
			mAddHistory=false;
			mEditText.setText( htmlMsg );
			mAddHistory=true;
			// Unlike undo, a cursor at 0 is restored here.
			if(nowCur>=0){
				if( mEditText.getText().length() < nowCur) {
					nowCur = mEditText.getText().length();
				}
				mEditText.setSelection(nowCur);
			}
		}
		
		return;
		
	}	
	


	/**
	 * Only the list and the index are reset; the text in the field is left as it is.
	 */
	public void clearHistory() {
		if( mHistory != null ){
			mHistory.clear();
			historyIndex = -1;
		}
	}
	

	

	//選択されている文字が何行目に位置しているかを返す
	//１番上の行は１行目としてカウントし、取得できない場合は-1を返す
	private int getCurrentCursorLine() {
		int selectionStart = Selection.getSelectionStart(mEditText.getText());
		Layout layout = mEditText.getLayout();
		if (layout == null) {
			return -1;
		}
		if (!(selectionStart == -1)) {
			String[] lines = getAllLine();
			// Each line is counted with one extra character for its break. Example: text "ab\ncd"
			// with the cursor at 3: the first line ends at offset 3, which is not above 3, so the
			// result is 2.
			int count = 1;
			int off_set = 0;
			for (String line : lines) {
				off_set += line.length() + 1;
				if (off_set > selectionStart) {
					return count;
				}
				count++;
			}
		}
		return -1;
	}
	
	
	//editTextの内容をすべて取得する
	private String[] getAllLine(){
		String allText = mEditText.getText().toString();
		// Limit -1 keeps trailing empty lines, so text that ends in a line break still has a line
		// for a cursor placed after it.
		String[] allLines = allText.split(System.getProperty("line.separator"), -1);
		return allLines;
	}
	
	
	//現在重複されているセクション地点から上下の行を参照しどこの文字列を取得したいのか決める
	//０を渡すと現在参照している行ということになる。-1を渡すと一つ上の行をとる。+1で一つ下の行を取る
	//渡された行数が限界に達している場合は空を返す
	private String getLine( int currentIndex ){
		String[] allLine = getAllLine();
		int currentLineIndex = getCurrentCursorLine();
		// Turns the 1-based cursor line into an array index and adds the offset; an index past the
		// last line returns an empty string.
		currentLineIndex = currentLineIndex - 1 + currentIndex ;
		if( allLine.length < (currentLineIndex)+1 ){
			return "";			
		}
		return allLine[currentLineIndex];
	}

	/**
	 * Removes the indent prefix found on the line at lineIndex, relative to the cursor's line. The
	 * prefix is cut from the characters just before the cursor, so the cursor must sit right after
	 * it (with -1, after the prefix and one line break).
	 */
	private void clearIndent( final int lineIndex ){
		String line = getLine( lineIndex );
		
		if( line.length() > 0 ){
			Pattern pattern = this.getIndentPattern();
			Matcher m = pattern.matcher(line);
			if (m.find()) {
				String matchstr = m.group();
				Editable et = mEditText.getText();
				int end = mEditText.getSelectionStart();
				int start = end - matchstr.length();
				if( lineIndex < 0 ){
					start = start - 1 ;
				}
				mIsManualIndent = true;
				et.replace(start, end, "");
			}
		}
	}
		
	private void replaceLine( int lineIndex , String result ){
		if( result.equals("") ){
			
		}
	}
	
	/**
	 * Matches, at the start of a line, any run of spacers followed by one or more triggers or
	 * checkbox image tags. The pattern is compiled again on each call; only the trigger part is
	 * cached.
	 */
	private Pattern getIndentPattern(){
		String triggerPtn = this.getIndentTriggerPattern();
		Pattern ptn = Pattern.compile("^("+ INDENT_HEAD_SPACER+ ")*("+triggerPtn+"|<img src=\"btn_checkbox_off\"  />|<img src=\"btn_checkbox_on\"  />)+");
		return ptn;
	}
	
	public void setIndentTrigger( String value ){
		this.mIndentTrigger = value;
		// Clearing the cache makes the next pattern lookup rebuild it from the new triggers.
		this.mIndentTriggerPtn = "";
	}

	public String getIndentTriggerPattern(){
		String triggerPtn;
		if( this.mIndentTriggerPtn.length() > 0 ){
			triggerPtn = this.mIndentTriggerPtn;
		}else{
			// One trigger per line, blank lines skipped; each trigger is quoted so that all of it
			// is matched literally.
			String[] triggerList = mIndentTrigger.split(System.getProperty("line.separator"), -1);
			StringBuilder sb = new StringBuilder();
			
			for( String trigger : triggerList){
				if( trigger.length() == 0 ){
					continue;
				}
				if( sb.length() > 0 ){
					sb.append("|");
				}
				sb.append( Pattern.quote(trigger) );
			}
			// If no trigger is non-blank, the result is empty, so it is rebuilt again on every
			// call.
			this.mIndentTriggerPtn = sb.toString();
			triggerPtn = this.mIndentTriggerPtn;
		}
		return triggerPtn;
	}
	
	/**
	 * Copies the indent prefix of the line above the cursor onto the new line. That line must be
	 * longer than one character. The matched text goes through buildHtmlMessage before it is
	 * inserted, and the flags set first mark the insert as automatic and removable.
	 */
	private void addIndent(){
		int currentLine = this.getCurrentCursorLine();
		// A value of -1 means there is no layout or no selection.
		if( currentLine < 1 ){
			return;
		}
		String line = getLine( -1 );
		if( line.length() > 1 ){
			Pattern pattern = this.getIndentPattern();
			Matcher m = pattern.matcher(line);
			if (m.find()) {
				String matchstr = m.group();
				mIsNewIndent = true;
				mIndentLastLine = currentLine;
				mIsManualIndent = true;
				Spanned htmlMsg = PostModel.buildHtmlMessage( mEditText.getContext(), matchstr, mEditText.getTextSize());
				this.insertMsg( htmlMsg );
			}
		}
	}
	
	private void insertMsg( Spanned replaceText){
		EditText ed = getEditText();
		int start = ed.getSelectionStart();
		int end = ed.getSelectionEnd();
		Editable editable = ed.getText();
		// min and max handle a selection whose start lies after its end.
		editable.replace(Math.min(start, end),Math.max(start, end), replaceText );
	}
	
	public void setAutoIndent( boolean enabled ){
		this.mIsAutoIndent = enabled;
	}
	
	public void setAutoSave( boolean enabled ){
		this.mIsAutoSave = enabled;
	}
	
	
}
