/*
 * Shows the help screen with a single button that opens the online help page in a browser through
 * the base class's showBrowser.
 */
package net.calretor.bridge.activities;

import android.view.View;
import android.widget.Button;

import net.calretor.bridge.R;

public class HelpActivity extends BridgeActivityBase implements View.OnClickListener{

	public HelpActivity(){
		super(R.layout.help);
	}

	Button mbtnOnlineHelp;

	@Override
	protected void bindView() {

		mbtnOnlineHelp = (Button) findViewById(R.id.btnOnlineHelp);
	}

	@Override
	protected void bindListener() {
		mbtnOnlineHelp.setOnClickListener(this);
	}

	@Override
	protected void initView() {

		// title
		setTitleHeader(R.string.help);	
	}

	@Override
	protected void initModel() {

	}

	@Override
	public void onClick(View v) {
		// The base class handles its own buttons first; only the online-help button is matched
		// here.
		super.onClick(v);
		if(v == mbtnOnlineHelp){
			showBrowser("http://help.example/app");
		}
	}
}
