package net.calretor.bridge.activities;

import android.widget.Button;
import android.widget.EditText;
import android.view.View;

import net.calretor.bridge.App;
import net.calretor.bridge.R;
import net.calretor.bridge.entities.PostEntity;
import net.calretor.bridge.exception.BridgeValidatorException;
import net.calretor.bridge.models.PostModel;
import net.calretor.framework.util.StringUtil;
import net.calretor.framework.view.DialogUtil;

/**
 * The compose screen and the app's launcher: a title and a message, saved to history and handed
 * to PostModel.Post for each service whose post switch is on.
 */
public class PostActivity extends BridgeActivityBase {

	EditText metTitle, metMessage;
	Button mbtnSend;

	public PostActivity() {
		super(R.layout.post);
	}

	@Override
	protected void bindView() {
		metTitle = (EditText) findViewById(R.id.etTitle);
		metMessage = (EditText) findViewById(R.id.etMessage);
		mbtnSend = (Button) findViewById(R.id.btnSend);
	}

	@Override
	protected void bindListener() {
		mbtnSend.setOnClickListener(this);
	}

	@Override
	protected void initModel() {
		mPostModel = new PostModel(getApplicationContext(), this);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		addReceiver();
	}

	@Override
	protected void onPause() {
		removeReceiver();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v == mbtnSend) {
			send();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Saves the post as a history row, then starts one request a switched-on service.
	 */
	protected void send() {
		try {
			PostEntity entity = mPostModel.getEntity();
			entity.setTitle(metTitle.getText().toString());
			entity.setMessage(metMessage.getText().toString());
			if (StringUtil.isEmpty(entity.getMessage()) && !entity.hasImage()) {
				throw new BridgeValidatorException(getString(R.string.err_input_message));
			}
			entity.setPostFaceBook(mPostModel.loadPostState(PostModel.SNS_TYPE_FACEBOOK));
			entity.setPostEvernote(mPostModel.loadPostState(PostModel.SNS_TYPE_EVERNOTE));
			entity.setPostOnenote(mPostModel.loadPostState(PostModel.SNS_TYPE_ONENOTE));
			entity.setPostTwitter(mPostModel.loadPostState(PostModel.SNS_TYPE_TWITTER));
			entity.setPostMixi(mPostModel.loadPostState(PostModel.SNS_TYPE_MIXI));
			mPostModel.save(entity, 0);
			App.mSendCnt = mPostModel.Post(entity, this);
		} catch (Exception ex) {
			ex.printStackTrace();
			DialogUtil.showToast(getApplicationContext(), ex.getMessage());
		}
	}
}
