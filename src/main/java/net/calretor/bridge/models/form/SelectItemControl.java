/*
 * Offers a fixed list of choices. In view mode, the TextView opens a selection dialog built from
 * the items attribute and shows the chosen entry, and that text is what gets posted. Build mode
 * only sets the text size and the design hint.
 */
package net.calretor.bridge.models.form;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import net.calretor.bridge.R;
import net.calretor.bridge.entities.ControlsEntity;
import net.calretor.framework.view.DialogUtil;

public class SelectItemControl extends AbstractControl {
	public SelectItemControl(Context context, int layoutMode,
			ControlsEntity controlsEntity) {
		super(context, TYPE_SPINNER, layoutMode, controlsEntity);
	}

	@Override
	protected View createView() {
		TextView v = new TextView(mContext);
		initTextView(v);
		return v;
	}
	
	@Override
	protected void initAttribute(Attribute attribute) {
		attribute.append(Attribute.ITEMS_INDEX, "");
		attribute.append(Attribute.HINT_INDEX, Attribute.HINT_DEFAULT);
	}

	@Override
	protected void setViewAttributeFromEntityView(Attribute attribute){
		TextView tv = (TextView)mView;
		// Text size is applied in both modes, unlike TextViewControl, which applies it only in
		// view mode.
		Float textsize = attribute.getFloat(Attribute.TEXT_SIZE_INDEX, Attribute.TEXT_SIZE_DEFAULT);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
		String label = attribute.getString(Attribute.TEXT_INDEX, "");
		// ヒント設定
		String hint = attribute.getString(Attribute.HINT_INDEX, Attribute.HINT_DEFAULT);
		
		if(mLayoutMode == LAYOUT_BUILD){
			setDesignHint(tv, attribute);
		}
		
		if(mLayoutMode == LAYOUT_VIEW){
			// ダイアログ表示用にセット
			tv.setBackgroundResource(R.drawable.apptheme_spinner_background_holo_light);
			hint = super.parseTemplate(hint);
			tv.setHint(hint);
			// 一覧設定
			String items = attribute.getString(Attribute.ITEMS_INDEX, "");
			items = super.parseTemplate(items);
			// Items are given one per line and split on the platform line separator. For example,
			// "Red\nBlue" gives two choices, and an empty items string gives one empty choice.
			String separator = System.getProperty("line.separator");
			
			final String selectItems[] = items.split(separator);
			// イベント追加
			tv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					DialogUtil.showSelectDialog(mContext, selectItems, R.string.cancel, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes the same array the dialog was built from, so the
							// chosen text is always one of the listed lines.
							String selectVal = selectItems[which];
							tv.setText(selectVal);
						}
					});
				}
			});
		}
	}
	
	@Override
	public String getName() {
		return mContext.getString(R.string.control_type_select_name);
	}

	@Override
	public String getIcon() {
		return mContext.getString(R.string.control_type_select_icon);
	}
	
	@Override
	protected String toPostString(View v) {
		// Posts whatever the view shows, so a choice made in the dialog is what gets sent.
		TextView et = (TextView)v;
		String strValue = et.getText().toString();
		
		return strValue;
	}
}
