/*
 * Static helpers for Android views: fades that switch visibility once the fade ends, an alpha
 * flash that plays forward then back, a spinning wait state for icon buttons, a tweet composer URL
 * opened with a view intent, and null-safe show and hide. No state is kept between calls; each
 * animation is built fresh per call.
 */
package net.calretor.framework.app.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.calretor.framework.view.FontAwesomeTextBase;

public class ViewHelper {

	/**
	 * A VISIBLE view fades out; an INVISIBLE or GONE view fades in.
	 */
	public static void visibleSwich(final View view) {
		int currentVisible = view.getVisibility();
		if (currentVisible == View.VISIBLE) {
			animationHide(view);
		} else {
			animationVisible(view);
		}
	}

	public static void animationVisible(final View view) {
		Animation anim = getAnimationVisible();
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility changes only after the fade finishes, so the view keeps its previous
				// state while its alpha animates.
				view.setVisibility(View.VISIBLE);
			}
		});
		view.startAnimation(anim);
	}

	public static void animationHide(final View view) {
		Animation anim = getAnimationHide();
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE rather than INVISIBLE, so the view also gives up its layout space.
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(anim);
	}

	private static Animation getAnimationVisible() {
		// Passing true makes children share the set's interpolator, and the set's duration applies
		// to the alpha child.
		AnimationSet setAnimation = new AnimationSet(true);
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		setAnimation.addAnimation(alpha);
		setAnimation.setDuration(200);
		return setAnimation;
	}

	private static Animation getAnimationHide() {
		AnimationSet setAnimation = new AnimationSet(true);
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		setAnimation.addAnimation(alpha);
		setAnimation.setDuration(300);
		// The fade-out decelerates over 300 ms, longer than the 200 ms fade-in.
		setAnimation.setInterpolator(new DecelerateInterpolator());
		return setAnimation;
	}

	public static void animationFlash(final View view) {
		animationFlash(view, 500);
	}

	/**
	 * Fades from 1 to 0 by default; with the default 500 ms that is half a second out and half a
	 * second back, one second in all.
	 */
	public static void animationFlash(final View view, final long time) {
		animationFlash(view, time, 1, 0);
	}

	public static void animationFlash(final View view, final long time,
			final float flomAlpha, final float toAlpha) {
		AlphaAnimation alpah = new AlphaAnimation(flomAlpha, toAlpha);
		alpah.setDuration(time);

		alpah.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Plays the same change reversed over the same time; it has no listener, so the
				// flash runs once.
				AlphaAnimation alpah = new AlphaAnimation(toAlpha, flomAlpha);
				alpah.setDuration(time);
				view.startAnimation(alpah);
				view.setVisibility(View.VISIBLE);
			}
		});
		view.startAnimation(alpah);
	}

	/**
	 * 処理待ち状態にするアニメーションを開始する
	 */
	public static void startWaitAnimation(FontAwesomeTextBase imgBtn, String faicon) {
		// Null is ignored; disabling the button stops presses while the spinner runs.
		if (imgBtn != null) {
			imgBtn.setEnabled(false);
			imgBtn.setIcon(faicon);
			// One full turn about the view's centre, 0.5 of its own width and height, every 800
			// ms, repeating until the animation is cleared.
			final RotateAnimation rotate = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(new DecelerateInterpolator());
			rotate.setDuration(800);
			imgBtn.setAnimation(rotate);
			imgBtn.startAnimation(rotate);
		}
	}

	/**
	 * imgBtn must not be null here; it is re-enabled, given its icon back, and clearAnimation
	 * stops the endless rotation. The same view is returned.
	 */
	public static View stopWaitAnimation(FontAwesomeTextBase imgBtn, String faicon) {
		imgBtn.setEnabled(true);
		imgBtn.setIcon(faicon);
		imgBtn.clearAnimation();
		return imgBtn;
	}

	/**
	 * つぶやく
	 * 
	 * @param context
	 * @param msg
	 * @param url
	 */
	public static void tweet(final Context context, final String msg,
			final String url) {

		try {
			// Each part is encoded as a form value in UTF-8, e.g. a space becomes + and & becomes
			// %26, so the text cannot split the query.
			String encodedMsg = URLEncoder.encode(msg, "UTF-8");
			String encodedUrl = URLEncoder.encode(url, "UTF-8");
			String tweetUrl;

			// An empty url encodes to an empty string, so only the text parameter is sent.
			if (!encodedUrl.equals("")) {
				tweetUrl = "https://twitter.com/intent/tweet?text="
						+ encodedMsg + " &url=" + encodedUrl;
			} else {
				tweetUrl = "https://twitter.com/intent/tweet?text="
						+ encodedMsg;
			}

			Uri uri = Uri.parse(tweetUrl);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			// The context need not be an Activity, and starting an activity from another context
			// requires a new task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);

		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * nullの場合は何もしない
	 * @param v
	 */
	public static void visible(View v){
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}
	public static void gone(View v){
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

}
