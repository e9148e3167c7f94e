/*
 * Stand-in for Android-Bootstrap 1.x's BootstrapButton: a Button with the "default" type's
 * background and text colours, a left icon shown before the text and a disabled look.
 */
package com.beardedhen.androidbootstrap;

import android.content.Context;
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
		setBootstrapType("default");
	}

	public BootstrapButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBootstrapType("default");
	}

	/**
	 * Every type looks like "default", the only one the app asks for.
	 */
	public void setBootstrapType(String type) {
		setBackgroundColor(0xFFE8E8E8);
		setTextColor(0xFF333333);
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
