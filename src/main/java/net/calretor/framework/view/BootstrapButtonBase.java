/*
 * Subclasses the Android Bootstrap library's button and passes each of its three view constructors
 * straight to the superclass, adding no state or behaviour.
 */
package net.calretor.framework.view;

import android.content.Context;
import android.util.AttributeSet;

import com.beardedhen.androidbootstrap.BootstrapButton;

public class BootstrapButtonBase extends BootstrapButton {

	public BootstrapButtonBase(Context context) {
		super(context);
	}
	public BootstrapButtonBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public BootstrapButtonBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
