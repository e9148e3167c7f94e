/*
 * Shows the update information screen under the title_update header. The OK button closes the
 * screen. The Twitter button fills update_tweet_body with the app version, appends a hashtag, and
 * passes the message with the store link to ViewHelper.tweet.
 */
package net.calretor.bridge.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.calretor.bridge.R;
import net.calretor.framework.app.view.ViewHelper;
import net.calretor.framework.system.Manager;

/**
 * UpdateActivity
 * 更新情報を表示する。
 *
 */
public class UpdateActivity extends BridgeActivityBase implements View.OnClickListener {

	public UpdateActivity() {
		super(R.layout.update);

	}


	/**
	 * onClick
	 */
	@Override
	public void onClick(View v) {
		// The base handler runs before this screen's buttons are matched.
		super.onClick(v);

		if(v == mbtnOk){
			finish();
		}else if(v == mbtnTwitter){
			
			// 更新情報をツイートする
			String message = String.format(getString(R.string.update_tweet_body), Manager.getAppVersion(getApplicationContext()));
			// The hashtag is joined with no separator, so any space before it has to come from
			// update_tweet_body.
			message += "#bridgeever";
			
			String url = "https://play.google.com/store/apps/details?id=net.calretor.bridge";
			
			ViewHelper.tweet(getApplicationContext(), message, url);
		}
		
	}

	// bind/sync

	TextView mtvChangelogs;

	Button mbtnOk;
	Button mbtnTwitter;

	/**
	 * bindView
	 */
	@Override
	protected void bindView() {
		mtvChangelogs = (TextView) findViewById(R.id.tvChangelogs);

		mbtnOk = (Button) findViewById(R.id.btnOk);
		mbtnTwitter = (Button) findViewById(R.id.btnTwitter);

	}

	/**
	 * bindListener
	 */
	@Override
	protected void bindListener() {
		mbtnOk.setOnClickListener(this);
		mbtnTwitter.setOnClickListener(this);
	}

	// 他メソッド
	/**
	 * 初期表示
	 */
	@Override
	protected void initView() {
		super.setTitleHeader(R.string.title_update);
		
	}

	@Override
	protected void initModel() {
		
	}


}
