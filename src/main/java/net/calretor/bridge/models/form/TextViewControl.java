/*
 * Shows read-only text on a form and serves as the base for EditTextControl. It registers text
 * size, colour and gravity for every subclass. The label, output-label and background-colour
 * attributes are registered only for the exact TextViewControl class. It styles the TextView from
 * those attributes, and the posted value is the displayed text.
 */
package net.calretor.bridge.models.form;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import net.calretor.bridge.R;
import net.calretor.bridge.entities.ControlsEntity;

public class TextViewControl extends AbstractControl {
	public TextViewControl(Context context, int layoutMode,
			ControlsEntity controlsEntity) {
		super(context, TYPE_TEXT_VIEW, layoutMode, controlsEntity);
	}
	
	public TextViewControl(Context context, int type, int layoutMode,
			ControlsEntity controlsEntity) {
		super(context, type, layoutMode, controlsEntity);
	}

	@Override
	protected View createView() {
		TextView v = new TextView(mContext);
		initTextView(v);
		return v;
	}
	
	@Override
	protected void initAttribute(Attribute attribute) {
		attribute.append(Attribute.TEXT_SIZE_INDEX, Attribute.TEXT_SIZE_DEFAULT);
		// Compared by simple name, so subclasses such as EditTextControl skip these attributes.
		if (getClass().getSimpleName().equals(TextViewControl.class.getSimpleName())){
			attribute.append(Attribute.LABEL_INDEX, "");
			attribute.append(Attribute.OUTPUT_LABEL_INDEX, Attribute.OUTPUT_LABEL_DEFAULT);
			attribute.append(Attribute.BG_COLOR_INDEX, Attribute.BG_COLOR_DEFAULT);
		}
		attribute.append(Attribute.TEXT_COLOR_INDEX, Attribute.TEXT_COLOR_DEFAULT);
		attribute.append(Attribute.GRAVITY_INDEX, Attribute.GRAVITY_DEFAULT);
	}

	@Override
	protected void setViewAttributeFromEntityView(Attribute attribute){
		TextView v;
		
		// ラベル設定
		String label = attribute.getString(Attribute.LABEL_INDEX, "");
		label = parseTemplate(label);
		
		v = (TextView) mView;
		// EditTextControl replaces this text with its own text attribute after calling this
		// method.
		v.setText(label);
		setDesignHint(v, attribute);
		
		// font color
		String fontColor = attribute.getString(Attribute.TEXT_COLOR_INDEX, Attribute.TEXT_COLOR_DEFAULT);
		v.setTextColor(parseColor(fontColor));
		
		if (getClass().getSimpleName().equals(TextViewControl.class.getSimpleName())){
			String bgColor = attribute.getString(Attribute.BG_COLOR_INDEX, Attribute.BG_COLOR_DEFAULT);
			v.setBackgroundColor(parseColor(bgColor));
		}

		// TextSize setting
		if(mLayoutMode == LAYOUT_VIEW){
			Float textSize = attribute.getFloat(Attribute.TEXT_SIZE_INDEX, Attribute.TEXT_SIZE_DEFAULT);
			v.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
	}
	
	
	protected void setRows(int rows){
		TextView et = (TextView)mView;
		// Works on mView, so it only works after createView has produced the TextView.
		initRows(et, rows);
	}
	
	public static void initRows(TextView v, int rows){
		// Fewer than one row is raised to one; for example, 0 or -2 becomes a single line.
		if(rows < 1){
			rows = 1;
		}
		v.setLines(rows);
	}
	
	@Override
	public String getName() {
		return mContext.getString(R.string.control_type_text_view_name);
	}

	@Override
	public String getIcon() {
		return mContext.getString(R.string.control_type_text_view_icon);
	}
	
	@Override
	protected String toPostString(View v) {
		// Posts the current text, which for an EditText is the user's input.
		TextView et = (TextView)v;
		String strValue = et.getText().toString();
		
		return strValue;
	}
}
