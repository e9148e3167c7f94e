/*
 * Static helpers over Android system services: storage and memory figures, running tasks,
 * processes and services, launchable activities, vibration, display density conversions and the
 * app's own version. Most methods fetch the needed service from the given Context on each call and
 * keep nothing. The launcher query is the exception. getResolveInfo stores its list in the static
 * listResult, and getResolveInfoMap builds the static maps. getResolveInfoMapByKeyPkg returns null
 * until getResolveInfoMap has run, and afterwards reflects only its latest call.
 */
package net.calretor.framework.system;

import android.app.ActivityManager;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.calretor.framework.util.NumberUtil;

public class Manager {
	/**
	 * Static state shared by all callers and overwritten on each query.
	 */
	static List<ResolveInfo> listResult = null;
	static HashMap<String, ResolveInfo> resultMap = null;
	static HashMap<String, ResolveInfo> resultMapBeanByPkgKey = null;
	static HashMap<String, ResolveInfoBean> resultMapBean = null;

	/**
	 * Returns four formatted sizes in a fixed order: internal total, internal free, external
	 * total, external free. Internal means the data directory and external means the external
	 * storage directory.
	 */
	public static ArrayList<String> getFreeSize() {
		ArrayList<String> freeInfo = new ArrayList<String>();

		String pathIn = Environment.getDataDirectory().getPath();
		String pathEx = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		long exAvailableSize = getAvailableSize(pathEx);
		long exALLSize = getSize(pathEx);
		long inAvailableSize = getAvailableSize(pathIn);
		long inALLSize = getSize(pathIn);

		String totalIn = NumberUtil.convertToFileSize(inALLSize);
		String freeIn = NumberUtil.convertToFileSize(inAvailableSize);
		String totalSd = NumberUtil.convertToFileSize(exALLSize);
		String freeSd = NumberUtil.convertToFileSize(exAvailableSize);

		freeInfo.add(totalIn);
		freeInfo.add(freeIn);
		freeInfo.add(totalSd);
		freeInfo.add(freeSd);

		return freeInfo;
	}

	private static long getAvailableSize(String path) {
		StatFs fs = new StatFs(path);
		long bkSize = fs.getBlockSize();
		long avaBlocks = fs.getAvailableBlocks();
		// Both factors are long. For example, 4096-byte blocks times 1,000,000 available blocks
		// gives 4,096,000,000 bytes without the overflow an int product would hit.
		return (bkSize * avaBlocks);
	}

	private static long getSize(String path) {
		StatFs fs = new StatFs(path);
		long bkSize = fs.getBlockSize();
		long bkCount = fs.getBlockCount();
		return (bkSize * bkCount);
	}

	public static int getFreeMemory(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager actManager = (ActivityManager) context
				.getSystemService(context.ACTIVITY_SERVICE);
		actManager.getMemoryInfo(mi);
		// The cast truncates the converted megabyte value toward zero.
		return (int) NumberUtil.ConvertToMegaByte(mi.availMem);
	}

	public static double getFreeMemoryDouble(Context context) {
		// Requests a garbage collection first, then reads availMem and returns it without
		// truncation.
		System.gc();
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager actManager = (ActivityManager) context
				.getSystemService(context.ACTIVITY_SERVICE);
		actManager.getMemoryInfo(mi);
		long memory = mi.availMem;
		return NumberUtil.ConvertToMegaByte(memory);
	}

	public static int getRunnningTaskCnt(Context context) {
		ActivityManager actManager = (ActivityManager) context
				.getSystemService(context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = actManager
				.getRunningTasks(50);
		List<ActivityManager.RunningAppProcessInfo> process = actManager
				.getRunningAppProcesses();
		// Counts up to 50 running tasks plus all running app processes. A null process list yields
		// 0 whatever the task count.
		return process == null ? 0 : tasks.size() + process.size();
	}

	public static int getRunnningTaskCnt(Context context, int num) {
		ActivityManager actManager = (ActivityManager) context
				.getSystemService(context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> process = actManager
				.getRunningAppProcesses();
		// Returns the number of running app processes, or 0 when the list is null.
		return process == null ? 0 : process.size();
	}

	public static List<ActivityManager.RunningAppProcessInfo> getRunnningTask(
			Context context) {
		ActivityManager actManager = (ActivityManager) context
				.getSystemService(context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> process = actManager
				.getRunningAppProcesses();
		return process;
	}

	public static List<ActivityManager.RunningTaskInfo> getRunningTaskInfo(
			Context context) {
		ActivityManager activityMnager = (ActivityManager) context
				.getSystemService(context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityMnager
				.getRunningTasks(20);
		return tasks;
	}

	public static List<ActivityManager.RunningTaskInfo> getRunningTaskInfo(
			Context context, int cnt) {
		ActivityManager actManager = (ActivityManager) context
				.getSystemService(context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = actManager
				.getRunningTasks(cnt);
		return tasks;
	}

	public static List<ActivityManager.RunningAppProcessInfo> getRunningProcessInfo(
			Context context) {
		ActivityManager actManager = (ActivityManager) context
				.getSystemService(context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> tasks = actManager
				.getRunningAppProcesses();
		return tasks;
	}

	public static List<ActivityManager.RecentTaskInfo> getRecentTaskInfo(
			Context context, int cnt) {
		ActivityManager activityMnager = (ActivityManager) context
				.getSystemService(context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> tasks = activityMnager
				.getRecentTasks(cnt, ActivityManager.RECENT_WITH_EXCLUDED);
		return tasks;
	}

	public static String getFrontTaskName(Context context) {
		List<ActivityManager.RecentTaskInfo> tasks = getRecentTaskInfo(context,
				1);
		String s;
		// A null or empty list gives an empty name. Otherwise the name is the label of the most
		// recent task's base activity.
		if (tasks == null || tasks.isEmpty()) {
			s = "";
		} else {
			ActivityManager.RecentTaskInfo taskInfo = tasks.get(0);
			ActivityInfo activity = taskInfo.baseIntent.resolveActivityInfo(
					context.getPackageManager(), 0);
			s = activity.loadLabel(context.getPackageManager()).toString();
		}
		return s;
	}

	public static List<ActivityManager.RunningServiceInfo> getRunningServiceInfo(
			Context context, int num) {
		ActivityManager actManager = (ActivityManager) context
				.getSystemService(context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> service = actManager
				.getRunningServices(num);
		return service;
	}

	public static List<ActivityManager.RunningServiceInfo> getRunningServiceInfo(
			Context context) {
		// Defaults to at most 30 services.
		return getRunningServiceInfo(context, 30);
	}

	public static int getRunningServiceInfoCnt(Context context) {
		List<ActivityManager.RunningServiceInfo> service = getRunningServiceInfo(context);
		return service == null ? 0 : service.size();
	}

	public static List<ResolveInfo> getResolveInfo(Context context,
			String category, boolean isSort) {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		// A null or empty category leaves the intent with only ACTION_MAIN, which matches every
		// main-entry activity.
		if (!(category == null || category.equals(""))) {
			intent.addCategory(category);
		}

		PackageManager manager = context.getApplicationContext()
				.getPackageManager();
		listResult = manager.queryIntentActivities(intent, 0);
		if (isSort) {
			// Orders the activities by display label, loaded through manager.
			Collections.sort(listResult,
					new ResolveInfo.DisplayNameComparator(manager));
		}
		return listResult;
	}

	public static HashMap<String, ResolveInfo> getResolveInfoMap(
			Context context, String category, boolean isSort) {
		listResult = getResolveInfo(context, category, isSort);

		resultMap = new HashMap<String, ResolveInfo>();
		resultMapBeanByPkgKey = new HashMap<String, ResolveInfo>();
		int size = listResult.size();
		for (int i = 0; i < size; i++) {
			// The key joins package name and class name with no separator, so "com.a" and
			// "com.a.Main" give "com.acom.a.Main".
			String key = listResult.get(i).activityInfo.packageName +
					listResult.get(i).activityInfo.name;
			resultMap.put(key, listResult.get(i));
			// Holds one entry per package. When a package has several matches, the later one in
			// list order overwrites the earlier one, so with isSort the entry kept depends on
			// label order.
			resultMapBeanByPkgKey.put(listResult.get(i).activityInfo.packageName,
					listResult.get(i));
		}

		return resultMap;
	}

	public static HashMap<String, ResolveInfo> getResolveInfoMapByKeyPkg() {
		return resultMapBeanByPkgKey;
	}

	/**
	 * Queries launcher activities without sorting.
	 */
	public static List<ResolveInfo> getResolveInfo(Context context) {
		return getResolveInfo(context, Intent.CATEGORY_LAUNCHER,
				false);
	}

	public static void vibrate(Context context) {
		// Uses a default pulse of 35 milliseconds.
		vibrate(context, 35L);
	}

	public static void vibrate(Context context, long time) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(time);
	}

	public static void startActivity(Context context, Class<ListActivity> cls) {
		Intent intent = new Intent(context, cls);
		context.startActivity(intent);
	}

	public static void startPreferenceActivity(Context context,
			Class<PreferenceActivity> preference) {
		Intent intent = new Intent(context, preference);
		context.startActivity(intent);
	}

	public static void startActivityOther(Context context, String pkgName, String clsName) {
		Intent intent = new Intent();
		intent.setClassName(pkgName, clsName);
		// NEW_TASK lets the start work from a non-Activity context. A missing activity is caught
		// and ignored, so the caller gets no sign that the start failed.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	public static boolean isInstalledPackage(Context context, String pkgName) {
		PackageManager manager = context.getApplicationContext()
				.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.setPackage(pkgName);

		List<ResolveInfo> listResult = manager.queryIntentActivities(intent, 0);
		// True only when at least one ACTION_MAIN activity in pkgName resolves. An installed
		// package with no such activity reports false.
		return listResult == null || listResult.size() < 1 ? false : true;
	}

	public static boolean isServiceRunning(Context context, Class<?> cls) {
		List<ActivityManager.RunningServiceInfo> services = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo service : services) {
			if (cls.getName().equals(service.service.getClassName()))
				return true;
		}
		return false;
	}

	public static float getDisplayScale(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		// scaledDensity is the display density multiplied by the user's font scale, so the size
		// helpers below grow with the font setting.
		return dm.scaledDensity;
	}

	public static float getDisplayHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}

	public static float getDisplayWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}

	public static int getIconSize(Context context) {
		float scale = Manager.getDisplayScale(context);
		// A scale of 1.5 gives 60 pixels, and the cast drops any fraction.
		int laySize = (int) (scale * 40);
		return laySize;
	}

	public static int getScaleSize(Context context, int dp) {
		float scale = Manager.getDisplayScale(context);
		// Rounds down: a scale of 2.625 with 10 dp gives 26.25, returned as 26.
		int laySize = (int) Math.floor(scale * dp);
		return laySize;
	}

	public static float getScaleSizeFloat(Context context, float dp) {
		float scale = Manager.getDisplayScale(context);
		return scale * dp;
	}

	public static float getScaleSizeSp(Context context, float px) {
		// Divides by density, not scaledDensity, which turns pixels back into density-independent
		// units; 90 px at density 3.0 gives 30.
		Float density = context.getResources().getDisplayMetrics().density;
		return px / density;
	}

	public static int getQuickActionIconSize(Context context) {
		float scale = Manager.getDisplayScale(context);
		// Follows the same rule as getIconSize with a base of 35, so a scale of 2.0 gives 70.
		int laySize = (int) (scale * 35);
		return laySize;
	}

	public static String getAppVersion(Context context) {
		PackageInfo packageInfo = null;
		try {
			String pkgName = context.getPackageName();
			packageInfo = context.getPackageManager().getPackageInfo(pkgName,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = "";
		// Produces "versionName(versionCode)", such as "1.2(12)". A null versionName is appended
		// as the text "null".
		version += packageInfo.versionName;
		return version + "(" + packageInfo.versionCode + ")";
	}
}
