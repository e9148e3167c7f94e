/*
 * Scales bitmaps and registers image files with the platform media store. The instance methods
 * scale the bitmap field and wrap each result in a BitmapDrawable field; the dip-based resize
 * first converts its targets to pixels through the activity's display metrics. The static methods
 * decode sampled RGB_565 bitmaps from a URL or file path, and look up or insert MediaStore image
 * rows. Those media-store methods use the external store when external storage is mounted and the
 * internal one otherwise.
 */
package net.calretor.framework.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class ImageUtil {
	private Bitmap bitmap;
	private BitmapDrawable mBitmapDrawable;
	private Activity _activity = null;


	public ImageUtil(Activity activity) {
		_activity = activity;
	}

	/**
	 * Multiplies by scaledDensity, so 100 dips at 2.0 give 200 pixels; any failure reading the
	 * display returns 0.
	 */
	public float convertDipsToPixcels(float dips) {
		float pixcels = 0;

		try {
			DisplayMetrics metrics = new DisplayMetrics();
			_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			final float scaleDensity = metrics.scaledDensity;
			pixcels = dips * scaleDensity;
		} catch (Exception ex) {

		}

		return pixcels;
	}

	public Bitmap resize(float dipsWidth, float dipsHeight) {
		final float resizeWidth = convertDipsToPixcels(dipsWidth);
		final float resizeHeight = convertDipsToPixcels(dipsHeight);

		float resizeScaleWidth = 1;
		float resizeScaleHeight = 1;

		Matrix matrix = new Matrix();
		
		// Each axis shrinks on its own and never grows, so the aspect ratio may change: an 800 by
		// 600 bitmap with a 400-pixel box gives scales 0.5 and 1.0, that is 400 by 600.
		if (bitmap.getWidth()>resizeWidth) {
			resizeScaleWidth = resizeWidth / bitmap.getWidth();
		}
		if (bitmap.getHeight()>resizeHeight) {
			resizeScaleHeight = resizeHeight / bitmap.getHeight();
		}
		
		matrix.postScale(resizeScaleWidth, resizeScaleHeight);

		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		
		mBitmapDrawable = new BitmapDrawable(resizeBitmap);

		return mBitmapDrawable.getBitmap();
	}

	public Bitmap resize(float size) {

		float resizeScaleWidth = size;
		float resizeScaleHeight = size;

		Matrix matrix = new Matrix();

		// One factor for both axes keeps the aspect ratio: 0.5 halves each side, and values above
		// 1 enlarge.
		matrix.postScale(resizeScaleWidth, resizeScaleHeight);

		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		mBitmapDrawable = new BitmapDrawable(resizeBitmap);

		return mBitmapDrawable.getBitmap();
	}

	public static Bitmap resizeFromUrl(String url,int scale,boolean cacheOome) {
		Bitmap bmp = null;
		
		// One stream, closed however decoding ends.
		try (InputStream is = new URL(url).openStream()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 4 decodes a quarter of the width and height, one sixteenth of the
			// pixels; RGB_565 takes two bytes per pixel, half of ARGB_8888.
			options.inSampleSize = scale;
			options.inPurgeable = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			
			bmp = BitmapFactory.decodeStream(is, null, options);
		
		}catch(OutOfMemoryError oome){
			oome.printStackTrace();
			// Out-of-memory is rethrown unless cacheOome is set, in which case null is returned;
			// other failures, such as a bad URL or a network error, also return null.
			if (!cacheOome){
				throw oome;
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return bmp;
	}
	
	public static Bitmap resizeFromSd(String path, int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = scale;
		options.inPurgeable = true;
		
		return BitmapFactory.decodeFile(path,options);
		
	}
	
	

	public static Uri getContentUri(Context context,String path) {
		Uri mediaUri, imgUri = null;
		String conUri = null;

		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		} else {
			mediaUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		}

		// Finds the row whose _data column equals the file path.
		Cursor c = context.getContentResolver().query(mediaUri, null, "_data = ?", new String[] { path }, null);

		if (c.getCount() != 0) {
			c.moveToFirst();
			final int fieldIndex = c.getColumnIndex(MediaStore.Images.Media._ID);

			Long id = c.getLong(fieldIndex);
			conUri = "content://media" + mediaUri.getPath() + "/" + id;
			imgUri = Uri.parse(conUri);
		}
		c.close();

		return imgUri;
	}

	/**
	 * ピクチャーコンテントリゾルバに追加する
	 */
	public static void addContentResolver(Context context,File f) {

		ContentValues values = new ContentValues();

		ContentResolver contentResolver = context.getContentResolver();

		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// DATE_MODIFIED is in seconds, hence the division of the millisecond clock.
		values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
		values.put(MediaStore.Images.Media.SIZE, f.length());
		values.put(MediaStore.Images.Media.TITLE, f.getName());
		values.put(MediaStore.Images.Media.DATA, f.getPath());

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			contentResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
		}
	}
	
}
