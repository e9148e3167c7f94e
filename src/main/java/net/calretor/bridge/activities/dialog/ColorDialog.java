/*
 * Shows sixteen colour buttons and reports the picked one at once: the button's tag, read as a
 * String, goes to the listener and the dialog closes. All buttons share this dialog's onClick,
 * which also forwards every click to DialogBase so OK, Cancel and Default still work. Because
 * setResult reports nothing, OK only closes the dialog, while Default reports the defaultValue
 * given to the constructor.
 */
package net.calretor.bridge.activities.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.calretor.bridge.R;

public class ColorDialog extends DialogBase implements View.OnClickListener{

	protected Button _btnColorBlack,
			_btnColorGray,
			_btnColorSilver,
			_btnColorWhite,
			_btnColorMaroon,
			_btnColorRed,
			_btnColorPurple,
			_btnColorFuchsia,
			_btnColorGreen,
			_btnColorLime,
			_btnColorOlive,
			_btnColorYellow,
			_btnColorNavy,
			_btnColorBlue,
			_btnColorTeal,
			_btnColorAqua;

	/**
	 * defaultValue is what the Default button reports. The listener receives every pick and must
	 * be non-null.
	 */
	public ColorDialog(Context context, String oldValue, String defaultValue, OnChangedListener listener) {
		super(context);
		mListener=listener;
		mDefault=defaultValue;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(R.layout.dialog_color_setting, "Color", savedInstanceState);

		// Each lookup needs the matching id in dialog_color_setting, or the setOnClickListener
		// call below throws NullPointerException.
		_btnColorBlack = (Button) findViewById(R.id.btnColorBlack);
		_btnColorGray = (Button) findViewById(R.id.btnColorGray);
		_btnColorSilver = (Button) findViewById(R.id.btnColorSilver);
		_btnColorWhite = (Button) findViewById(R.id.btnColorWhite);
		_btnColorMaroon = (Button) findViewById(R.id.btnColorMaroon);
		_btnColorRed = (Button) findViewById(R.id.btnColorRed);
		_btnColorPurple = (Button) findViewById(R.id.btnColorPurple);
		_btnColorFuchsia = (Button) findViewById(R.id.btnColorFuchsia);
		_btnColorGreen = (Button) findViewById(R.id.btnColorGreen);
		_btnColorLime = (Button) findViewById(R.id.btnColorLime);
		_btnColorOlive = (Button) findViewById(R.id.btnColorOlive);
		_btnColorYellow = (Button) findViewById(R.id.btnColorYellow);
		_btnColorNavy = (Button) findViewById(R.id.btnColorNavy);
		_btnColorBlue = (Button) findViewById(R.id.btnColorBlue);
		_btnColorTeal = (Button) findViewById(R.id.btnColorTeal);
		_btnColorAqua = (Button) findViewById(R.id.btnColorAqua);

		// Every colour button routes to onClick below, which tells them apart by identity.
		_btnColorBlack.setOnClickListener(this);
		_btnColorGray.setOnClickListener(this);
		_btnColorSilver.setOnClickListener(this);
		_btnColorWhite.setOnClickListener(this);
		_btnColorMaroon.setOnClickListener(this);
		_btnColorRed.setOnClickListener(this);
		_btnColorPurple.setOnClickListener(this);
		_btnColorFuchsia.setOnClickListener(this);
		_btnColorGreen.setOnClickListener(this);
		_btnColorLime.setOnClickListener(this);
		_btnColorOlive.setOnClickListener(this);
		_btnColorYellow.setOnClickListener(this);
		_btnColorNavy.setOnClickListener(this);
		_btnColorBlue.setOnClickListener(this);
		_btnColorTeal.setOnClickListener(this);
		_btnColorAqua.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(view==_btnColorBlack
				||view == _btnColorGray
				|| view ==_btnColorSilver
				|| view == _btnColorWhite
				|| view == _btnColorMaroon
				|| view == _btnColorRed
				|| view == _btnColorPurple
				|| view == _btnColorFuchsia
				|| view == _btnColorGreen
				|| view == _btnColorLime
				|| view == _btnColorOlive 
				|| view == _btnColorYellow
				|| view == _btnColorNavy
				|| view == _btnColorBlue
				|| view == _btnColorTeal
				|| view == _btnColorAqua){
			setColor(view);
		}
		// This runs after a colour pick as well, but the base handler acts only on the OK, Cancel
		// and Default buttons.
		super.onClick(view);
	}

    @Override
    void setResult() {
        // The colour is reported directly when a colour button is clicked.
    }

    /**
     * The tag must be a String set on the button, or the cast throws ClassCastException; a missing
     * tag is reported as null. Dismissing here makes one click both pick and close.
     */
    private void setColor(View view) {

		String color = (String)view.getTag();
		mListener.changed(color);
		dismiss();
    }
}
