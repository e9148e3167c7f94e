/*
 * Converts dips to whole pixels by multiplying by the display's scaledDensity and truncating, so 3
 * dips at 1.5 give 4.
 */
package net.calretor.framework.view;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ViewUtil {

	public static int getPixcels(Activity activity, int dips){
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float scaleDensity = metrics.scaledDensity;
		int pixcels = (int)(dips * scaleDensity);
		return pixcels;
	}
}
