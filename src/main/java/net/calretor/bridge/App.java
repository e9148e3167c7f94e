/*
 * Application object that hands out one random user id per install, cached in memory and kept in
 * preferences, plus two static counters.
 */
package net.calretor.bridge;

import android.support.multidex.MultiDexApplication;

import java.util.UUID;

import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.framework.util.StringUtil;

public class App extends MultiDexApplication {

    public static int mShowHintCheckboxCnt = 0;
    public static int mSendCnt = 0;
    String mUid = "";

    /**
     * Empty counts as missing at each step: memory first, then preferences, then a new UUID that
     * is saved back.
     */
    public String getUserId_2() {
        if (StringUtil.isEmpty(mUid)) {
            mUid = PreferenceHelper.getString(this, PreferenceHelper.KEY_UID, "");
            if (StringUtil.isEmpty(mUid)) {
                mUid = UUID.randomUUID().toString();
                PreferenceHelper.saveString(this, PreferenceHelper.KEY_UID, mUid);
            }
        }
        return mUid;
    }
}
