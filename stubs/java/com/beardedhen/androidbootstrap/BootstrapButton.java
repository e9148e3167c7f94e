/*
 * Stand-in for Android-Bootstrap 1.x's BootstrapButton: a Button whose type ("default",
 * "primary", "success", "info", "warning", "danger", "inverse") sets its background and text
 * colours, with a left icon shown before the text and a disabled look. A layout may give the
 * type in an attribute named bb_type (declare it as a string attribute in the app's res to use
 * it); without one the type is "default".
 */
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class BootstrapButton extends Button {
	private String mLeftIcon;
	/**
	 * The text without the icon. Not initialised in its declaration: TextView's constructor
	 * already calls setText, and an initialiser would overwrite that afterwards.
	 */
	private CharSequence mLabel;

	public BootstrapButton(Context context) {
		super(context);
		setBootstrapType("default");
	}

	public BootstrapButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initType(attrs);
	}

	public BootstrapButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initType(attrs);
	}

	private void initType(AttributeSet attrs) {
		String type = null;
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
			if ("bb_type".equals(attrs.getAttributeName(i))) {
				type = attrs.getAttributeValue(i);
			}
		}
		setBootstrapType(type == null ? "default" : type);
	}

	/**
	 * Unknown types look like "default".
	 */
	public void setBootstrapType(String type) {
		int background;
		int text = Color.WHITE;
		if ("primary".equals(type)) {
			background = 0xFF3277B8;
		} else if ("success".equals(type)) {
			background = 0xFF4EA64E;
		} else if ("info".equals(type)) {
			background = 0xFF45AFD0;
		} else if ("warning".equals(type)) {
			background = 0xFFEB9A2E;
		} else if ("danger".equals(type)) {
			background = 0xFFCF3F3A;
		} else if ("inverse".equals(type)) {
			background = 0xFF2A2A2A;
		} else {
			background = 0xFFE8E8E8;
			text = 0xFF333333;
		}
		setBackgroundColor(background);
		setTextColor(text);
	}

	/**
	 * Also sets enabled; a disabled button is drawn half transparent.
	 */
	public void setBootstrapButtonEnabled(boolean enabled) {
		setEnabled(enabled);
		setAlpha(enabled ? 1f : 0.5f);
	}

	/**
	 * An icon name such as "fa-check"; known names show their symbol before the text.
	 */
	public void setLeftIcon(String icon) {
		mLeftIcon = icon;
		setText(mLabel);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		mLabel = text == null ? "" : text;
		super.setText(iconSymbol(mLeftIcon) + mLabel, type);
	}

	private static String iconSymbol(String icon) {
		if ("fa-check".equals(icon)) {
			return "\u2713 ";
		}
		return "";
	}
}
