/*
 * Provides the form's text-entry control. In build mode it draws a plain TextView as a preview,
 * and in view mode it draws an editable EditText. It reuses TextViewControl's attribute setup and
 * styling, then adds its own text, hint, single-line, rows, input-type and focus attributes on
 * top. setViewAttributeFromEntityView calls the parent first and only then writes the entered
 * text, so the parent's label is overwritten.
 */
package net.calretor.bridge.models.form;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.calretor.bridge.R;
import net.calretor.bridge.entities.ControlsEntity;

public class EditTextControl extends TextViewControl{
	public EditTextControl(Context context, int layoutMode,
			ControlsEntity controlsEntity) {
		super(context, TYPE_EDIT_TEXT, layoutMode, controlsEntity);
	}
	
	@Override
	protected View createView() {
		TextView v;
		// Build mode only needs a non-editable preview, so the themed edit background is applied
		// only to the real EditText.
		if(mLayoutMode == LAYOUT_BUILD){
			v = new TextView(mContext);
		} else {
			v = new EditText(mContext);
			v.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
		}
		
		initTextView(v);
		return v;
	}
	
	@Override
	protected void initAttribute(Attribute attribute) {
		attribute.append(Attribute.TEXT_INDEX, "");
		attribute.append(Attribute.HINT_INDEX, Attribute.HINT_DEFAULT);
		attribute.append(Attribute.SINGLE_LINE_INDEX, Attribute.SINGLE_LINE_DEFAULT);
		attribute.append(Attribute.ROWS_INDEX, Attribute.ROWS_DEFAULT);
		attribute.append(Attribute.INPUT_TYPE_INDEX, Attribute.INPUT_TYPE_DEFAULT);
		attribute.append(Attribute.REQUEST_FOCUS_INDEX, Attribute.REQUEST_FOCUS_DEFAULT);
		// The parent runs last. Because this class is not exactly TextViewControl, the parent adds
		// text size, colour and gravity but not the label or background colour.
		super.initAttribute(attribute);
	}

	@Override
	protected void setViewAttributeFromEntityView(Attribute attribute){
		super.setViewAttributeFromEntityView(attribute);
		
		TextView v;
		
		v = (TextView) mView;
		
		// 初期値(テキスト)
		String text = attribute.getString(Attribute.TEXT_INDEX, "");
		text = parseTemplate(text);
		v.setText(text);
		setDesignHint(v, attribute);
		
		// Rows, input type and focus only matter for a live editor, so build-mode previews skip
		// them.
		if(mLayoutMode == LAYOUT_VIEW){
			// 行数取得
			int rows = attribute.getInteger(Attribute.ROWS_INDEX, Attribute.ROWS_DEFAULT);
			setRows(rows);
			// インプットタイプ
			setInputType(v, attribute);
			// フォーカスをセットするかどうか
			setRequestFocus(v, attribute);
		}
		
		// ヒント設定
		String hint = attribute.getString(Attribute.HINT_INDEX, Attribute.HINT_DEFAULT);
		hint = parseTemplate(hint);
		v.setHint(hint);
		
		// 単一行チェック
		boolean isSingleLine = attribute.getBoolean(Attribute.SINGLE_LINE_INDEX, Attribute.SINGLE_LINE_DEFAULT);
		v.setSingleLine(isSingleLine);
	}
	
	private void setRequestFocus(TextView v, Attribute attribute) {
		int isRequestFocus = attribute.getInteger(Attribute.REQUEST_FOCUS_INDEX, Attribute.REQUEST_FOCUS_DEFAULT);
		
		// Only the value 1 requests focus; 0 or any other value leaves focus alone.
		if (isRequestFocus == 1){
			v.requestFocus();
		}
	}
	
	private void setInputType(TextView v, Attribute attribute) {
		int inputType = attribute.getInteger(Attribute.INPUT_TYPE_INDEX, Attribute.INPUT_TYPE_DEFAULT);
		// 0 is plain text, 1 is a number that accepts decimals and 2 is an email address; any
		// other value keeps the view's current input type.
		if(inputType == 0){
			v.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if(inputType == 1){
			v.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		if(inputType == 2){
			v.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
	}

	@Override
	public String getName() {
		return mContext.getString(R.string.control_type_edit_text_name);
	}

	@Override
	public String getIcon() {
		return mContext.getString(R.string.control_type_edit_text_icon);
	}
}
