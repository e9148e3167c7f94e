/*
 * A template editor for adding new templates: it runs the inherited view setup first, then sets
 * mMode to 1.
 */
package net.calretor.bridge.activities;

import android.view.View;

import net.calretor.bridge.R;

/**
 * TemplateAddActivity
 *
 */
public class TemplateAddActivity extends TemplateEditActivity implements View.OnClickListener {

	public TemplateAddActivity() {
		super(R.layout.template_editer);

	}

	/**
	 * initView
	 */
	@Override
	protected void initView() {
		super.initView();
		mMode = 1;
	}

}
