/*
 * Runs a listener's background work on an AsyncTask while a full-screen, undimmed, cancelable wait
 * dialog shows an animated loading image. run() starts a Task: its onPreExecute opens the dialog
 * unless hideProcessLayout() was called first. Its doInBackground calls the listener off the UI
 * thread, and its onPostExecute hands the result back to the listener and then closes the dialog.
 * The dialog is held in one field that startWaitDialog and close share, and both dismiss any
 * earlier dialog.
 */
package net.calretor.framework.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import net.calretor.bridge.R;

public class AsyncUtil {
	AsyncListener _listener = null;
	Context _context = null;
	String _waitMsg = "";
	int _imgLoadingRid = -1;
	int _layoutRid = -1;
	int _windowBgRid = -1;
	
	Dialog dlg = null;
	
	public AsyncUtil(Context context,AsyncListener listener) {
		_listener = listener;
		_context = context;
		_imgLoadingRid = R.id.loading;
		_layoutRid = R.layout.processing;
		_windowBgRid = R.drawable.status_back;
	}
	
	/**
	 * Marks the layout as absent with -1, which onPreExecute checks; call it before run() so the
	 * task runs with no dialog at all.
	 */
	public void hideProcessLayout() {
		_layoutRid = -1;
	}

	public AsyncUtil(Context context) {
		this(context,null);
	}

	public void startWaitDialog() {
		// Dismissing the old dialog before replacing the field keeps only one wait dialog on
		// screen.
		if (dlg!=null) {
			dlg.dismiss();
		}
		dlg = new Dialog(_context);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(_layoutRid);
		dlg.getWindow().setBackgroundDrawableResource(_windowBgRid);
		// Clearing FLAG_DIM_BEHIND leaves the content under the full-screen window undimmed.
		dlg.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		// レイアウトの設定
		WindowManager.LayoutParams wmlp = dlg.getWindow().getAttributes();
		wmlp.gravity = Gravity.CENTER;
		wmlp.height = ViewGroup.LayoutParams.FILL_PARENT;
		wmlp.width = ViewGroup.LayoutParams.FILL_PARENT;
		wmlp.format = PixelFormat.TRANSLUCENT;
		dlg.getWindow().setAttributes(wmlp);
		
		dlg.setCancelable(true);
		
		ImageView img = (ImageView)dlg.findViewById(_imgLoadingRid);
		AlphaAnimation alpha = new AlphaAnimation(0F,1F);
		alpha.setDuration(500);
		// Pivots at half the view's width and height, so the image turns about its own centre; the
		// 400 ms turn repeats without end.
		RotateAnimation rotate = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(400);
		rotate.setInterpolator(new LinearInterpolator());
		ScaleAnimation scale = new ScaleAnimation(0,1,0,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		scale.setDuration(300);
		
		// The 500 ms fade-in and 300 ms growth run once, while the rotation keeps repeating.
		AnimationSet setAnimation = new AnimationSet(true);
		setAnimation.addAnimation(alpha);
		setAnimation.addAnimation(rotate);
		setAnimation.addAnimation(scale);
		img.startAnimation(setAnimation);
	
		dlg.show();
	}
	
	public void run() {
		Task task = new Task();
		task.execute();
	}
	
	public void close() {
		if (dlg!=null) {
			dlg.dismiss();
		}
		dlg=null;
	}
	
	private class Task extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			if (_layoutRid!=-1) {
				startWaitDialog();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return _listener.doInBackground();
		}

		@Override
		protected void onPostExecute(Boolean param) {
			_listener.onPostExecute(param);
			
			// The dialog closes only after the listener has taken the result, so it stays up while
			// the listener's onPostExecute runs.
			close();
		}

	}
}
