/*
 * Builds a number-entry keypad in which the digit, dot and minus keys append to a result field
 * through one shared listener, while the clear and backspace keys edit that field. initPopup must
 * run first, because it binds the three fields that the listeners and updateCalc read. It then
 * seeds the field from the previous text or from the configured initial value. After every change,
 * updateCalc toggles the dot key and moves the cursor to the end. resultPopup hands back the field
 * text exactly as typed, which can be empty, "-" or end in a dot.
 */
package net.calretor.bridge.models.form;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.calretor.bridge.R;
import net.calretor.bridge.entities.ControlsEntity;
import net.calretor.framework.util.StringUtil;

public class NumberPickerControl extends PopupControl{
	public NumberPickerControl(Context context, int layoutMode,
			ControlsEntity controlsEntity) {
		super(context, TYPE_NUMBER, layoutMode, controlsEntity);
	}

	@Override
	protected void initAttribute(Attribute attribute) {
		attribute.append(Attribute.HINT_INDEX, Attribute.HINT_DEFAULT);
		attribute.append(Attribute.NUMBER_INITIAL_INDEX, Attribute.NUMBER_INITIAL_DEFAULT);
		attribute.append(Attribute.SHOW_POPUP_INDEX, Attribute.SHOW_POPUP_DEFAULT);
	}

	@Override
	public String getName() {
		return mContext.getString(R.string.control_type_number_name);
	}

	@Override
	public String getIcon() {
		return mContext.getString(R.string.control_type_number_icon);
	}

	@Override
	protected int getPopupLayoutResource() {
		return R.layout.dialog_number;
	}
	/**
	 * Set by initPopup. The layout's tvLabel must be an EditText, since updateCalc casts it to
	 * one.
	 */
	TextView mtvCalcResult;
	TextView mtvCalcDot;
	TextView mtvCalcMinus;
	/**
	 * Appends the pressed key's own label, so the text each key displays is what gets entered.
	 */
	View.OnClickListener mOnClickCalcNumber = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String calcText = mtvCalcResult.getText().toString();
			
			// A lone "0" counts as empty, so the first digit replaces it instead of giving "05".
			// This also lets minus be entered over an initial 0: "0" then minus gives "-". The dot
			// keeps the 0: "0" then dot gives "0.".
			if(calcText.equals("0") && v.getId() != R.id.tvDot){
				calcText = "";
			}
			
			// 先頭に小数点は入力させない
			if(calcText.length() == 0 && v.getId() == R.id.tvDot){
				return;
			}
			
			// マイナスは先頭のみ
			if(calcText.length() > 0 && v.getId() == R.id.tvMinus){
				return;
			}
			
			
			String clickNumber = ((TextView)v).getText().toString();
			calcText += clickNumber;
			mtvCalcResult.setText(calcText);
			updateCalc();
		}
	};
	
	private void updateCalc(){
		String calcText = mtvCalcResult.getText().toString();
		
		// A dot can never come first because the listener refuses it, so any dot found here
		// disables the key. For example, "3.1" disables it, and backspacing to "3" enables it
		// again.
		if(calcText.indexOf(".") > 0){
			mtvCalcDot.setEnabled(false);
		} else {
			mtvCalcDot.setEnabled(true);
		}
		
		// Minus can only sit at index 0, which this test does not count. A second minus is stopped
		// by the click handler's length check instead.
		if(calcText.indexOf("-") > 0){
			mtvCalcMinus.setEnabled(false);
		} else {
			mtvCalcMinus.setEnabled(true);
		}
		
		EditText et = (EditText)mtvCalcResult;
		// Keeps the cursor after the last character so the field reads as appended input.
		et.setSelection(et.length());
	}
	
	@Override
	protected void initPopup(View dialogView,  Attribute attribute, String defaultText) {
		mtvCalcResult = (TextView)dialogView.findViewById(R.id.tvLabel);
		TextView tv9 = (TextView)dialogView.findViewById(R.id.tv9);
		TextView tv8 = (TextView)dialogView.findViewById(R.id.tv8);
		TextView tv7 = (TextView)dialogView.findViewById(R.id.tv7);
		TextView tv6 = (TextView)dialogView.findViewById(R.id.tv6);
		TextView tv5 = (TextView)dialogView.findViewById(R.id.tv5);
		TextView tv4 = (TextView)dialogView.findViewById(R.id.tv4);
		TextView tv3 = (TextView)dialogView.findViewById(R.id.tv3);
		TextView tv2 = (TextView)dialogView.findViewById(R.id.tv2);
		TextView tv1 = (TextView)dialogView.findViewById(R.id.tv1);
		TextView tv0 = (TextView)dialogView.findViewById(R.id.tv0);
		
		mtvCalcDot = (TextView)dialogView.findViewById(R.id.tvDot);
		mtvCalcMinus = (TextView)dialogView.findViewById(R.id.tvMinus);
		TextView tvClear = (TextView)dialogView.findViewById(R.id.tvClear);
		TextView tvBs = (TextView)dialogView.findViewById(R.id.tvBackSpace);
		
		tv9.setOnClickListener(mOnClickCalcNumber);
		tv8.setOnClickListener(mOnClickCalcNumber);
		tv7.setOnClickListener(mOnClickCalcNumber);
		tv6.setOnClickListener(mOnClickCalcNumber);
		tv5.setOnClickListener(mOnClickCalcNumber);
		tv4.setOnClickListener(mOnClickCalcNumber);
		tv3.setOnClickListener(mOnClickCalcNumber);
		tv2.setOnClickListener(mOnClickCalcNumber);
		tv1.setOnClickListener(mOnClickCalcNumber);
		tv0.setOnClickListener(mOnClickCalcNumber);
		mtvCalcDot.setOnClickListener(mOnClickCalcNumber);
		mtvCalcMinus.setOnClickListener(mOnClickCalcNumber);
		
		tvClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mtvCalcResult.setText("");
				updateCalc();
			}
		});
		
		tvBs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String calcText = mtvCalcResult.getText().toString();
				// Backspace on an empty field does nothing and skips updateCalc.
				if(calcText.length() >= 1){
					calcText = calcText.substring(0, calcText.length() - 1);
					mtvCalcResult.setText(calcText);
					updateCalc();
				}
			}
		});
		
		// Previous text wins over the initial value. With no previous text and an initial value of
		// 0, the field shows "0", which the first digit then replaces.
		int initialValue = attribute.getInteger(Attribute.NUMBER_INITIAL_INDEX, Attribute.NUMBER_INITIAL_DEFAULT);
		String data = defaultText;
		if(StringUtil.isEmpty(defaultText)){
			data = String.valueOf(initialValue);
		}
		mtvCalcResult.setText(data);
		updateCalc();
	}

	@Override
	protected String resultPopup(View dialogView) {
		String data = mtvCalcResult.getText().toString();
		return data;
	}
}
