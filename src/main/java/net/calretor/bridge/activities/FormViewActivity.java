/*
 * Shows one form, passed in under intent_key_entity, as live controls inside mllFormContainer and
 * returns what the user filled in. initView finishes at once if no entity was passed; otherwise it
 * builds the controls from a collection supplied in the intent (preview mode) or from the stored
 * controls for that form. OK, send and preview all read the container through
 * AbstractControl.getPostMsg; OK and send return that text with the form's notebook id and title,
 * and send also marks the result as a post request.
 */
package net.calretor.bridge.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.calretor.bridge.R;
import net.calretor.bridge.entities.FormsEntity;
import net.calretor.bridge.models.FormBuilder;
import net.calretor.bridge.models.form.AbstractControl;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.view.DialogUtil;

public class FormViewActivity extends BridgeActivityBase implements View.OnClickListener{
	public FormViewActivity() {
		super(R.layout.form_view);
	}

	LinearLayout mllFormContainer;
	/**
	 * All four footer buttons are looked up in bindView and must exist in form_view, because
	 * bindListener uses them without checks.
	 */
	Button mbtnFooterOk,mbtnFooterCancel,mbtnFooterPreview, mbtnFooterSend;

	@Override
	protected void bindView() {

		mllFormContainer = (LinearLayout)findViewById(R.id.llFormContainer);
		mbtnFooterPreview = (Button) findViewById(R.id.btnFooterPreview);
		mbtnFooterPreview.setVisibility(View.VISIBLE);
		mbtnFooterCancel = (Button) findViewById(R.id.btnFooterCancel);
		mbtnFooterOk = (Button) findViewById(R.id.btnFooterOk);
		mbtnFooterSend = (Button) findViewById(R.id.btnFooterSend);
	}

	@Override
	protected void bindListener() {
		mbtnHeaderOk.setOnClickListener(this); 
		mbtnFooterPreview.setOnClickListener(this);
		mbtnFooterCancel.setOnClickListener(this);
		mbtnFooterOk.setOnClickListener(this);
		mbtnFooterSend.setOnClickListener(this);
	}

	@Override
	protected void initModel() {

	}
	boolean isPreview = false;
	FormsEntity mCurrentFormsEntity;
	@Override
	protected void initView() {
		super.setTitleHeader(R.string.title_form_edit);
		mbtnHeaderOk.setVisibility(View.VISIBLE);

		mbtnFooterOk.setText(getString(R.string.form_set));
		mbtnFooterSend.setVisibility(View.VISIBLE);

		// Without an entity there is nothing to build, so the screen closes before any controls
		// are made.
		mCurrentFormsEntity = (FormsEntity)getIntent().getSerializableExtra("intent_key_entity");
		if(mCurrentFormsEntity == null){
			finish();
			return ;
		}else{

			setTitleHeader(mCurrentFormsEntity.getName());

			FormBuilder formModel = new FormBuilder(getApplicationContext());
			EntityCollection controls;
			// A supplied control collection means preview mode: cancel is hidden and the preview
			// button gets its preview text.
			if(getIntent().hasExtra("intent_key_entity_collection")){
				controls = (EntityCollection)getIntent().getSerializableExtra("intent_key_entity_collection");
				isPreview = true;
				mbtnFooterCancel.setVisibility(View.GONE);
				mbtnFooterPreview.setText(getString(R.string.post_msg_preview_button));
			}else{
				controls = formModel.findControlByFormId(mCurrentFormsEntity.getId());
			}
			// Controls are built into the container here, and the result methods later read them
			// back from the same container.
			formModel.build(this, mllFormContainer ,mCurrentFormsEntity, controls);
		}
	}

	@Override
	public void onClick(View v) {
		// The header OK and footer OK buttons do the same thing; clicks on any other view go to
		// the base class.
		if(v == mbtnHeaderOk){
			resultFormView();
		}else if( v == mbtnFooterSend){
			resultFormSend();
		}else if( v == mbtnFooterOk){
			resultFormView();
		}else if( v == mbtnFooterCancel){
			DialogUtil.showConfirm(this, R.string.confirm_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}else if(v == mbtnFooterPreview){
			resultPreview();
		}else{
			super.onClick(v);
		}
	}

	private void resultPreview() {
		// The preview only shows the composed message in an alert; the screen stays open and
		// nothing is returned.
		String msg = AbstractControl.getPostMsg(mllFormContainer);
		msg = getString(R.string.post_msg_preview,msg);
		DialogUtil.showAlert(this, msg, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	private void resultFormView() {

		String msg = AbstractControl.getPostMsg(mllFormContainer);
		Intent data = new Intent(); 
		data.putExtra("intent_key_send_request_msg",msg);

		data.putExtra("intent_key_notebook_id",this.mCurrentFormsEntity.getNotebookId());
		data.putExtra("intent_key_notebook_title",this.mCurrentFormsEntity.getNotebookTitle());

		setResult(RESULT_OK, data);
		finish();
	}

	private void resultFormSend(){

		String msg = AbstractControl.getPostMsg(mllFormContainer);
		Intent data = new Intent(); 
		data.putExtra("intent_key_send_request_msg",msg);
		// This flag is the only difference from resultFormView, and lets the caller tell send
		// apart from plain OK.
		data.putExtra("intent_key_send_request_post",true);

		data.putExtra("intent_key_notebook_id",this.mCurrentFormsEntity.getNotebookId());
		data.putExtra("intent_key_notebook_title",this.mCurrentFormsEntity.getNotebookTitle());

		setResult(RESULT_OK, data);
		finish(); 
	}
}
