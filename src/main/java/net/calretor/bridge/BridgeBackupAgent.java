/*
 * Registers Android backup helpers for the app database and, when a purchase flag is set, for the
 * preferences file. SqliteBackupHelper points the file helper at the database folder. Backup and
 * restore both run only when the user has enabled them in preferences. Each holds one shared
 * static lock around the helpers.
 */
package net.calretor.bridge;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import net.calretor.bridge.models.DbAccesser;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.framework.util.DateUtil;

public class BridgeBackupAgent extends BackupAgentHelper {

    // The Preferences Key.
    final static String PREFS = "net.calretor.bridge_preferences";
    // An arbitrary string to uniquely identify the SharedPreferences backup helper
    final static String PREFS_BACKUP_KEY = "prefs_bridge";

    // An arbitrary string to uniquely identify the Database backup helper
    // Files Key.
    final static String FILES_BACKUP_KEY = "database_bridge";

    // Simply allocate a helper and install it.
    @Override
    public void onCreate() {
        // Registered on every create, so the database is included in every backup pass that runs
        // with backup enabled.
        SqliteBackupHelper helper = new SqliteBackupHelper(this, DbAccesser.getFileName());

        addHelper(FILES_BACKUP_KEY, helper);

        // Read once at creation; the preferences helper joins only if the purchase flag was
        // already true then.
        boolean isPurchase = PreferenceHelper.getBoolean(getApplicationContext(), PreferenceHelper.KEY_PURCHASE, false);
        if (isPurchase) {
            // prefs file
            SharedPreferencesBackupHelper helperShared = new SharedPreferencesBackupHelper(this, PREFS);
            addHelper(PREFS_BACKUP_KEY, helperShared);
        }
    }

    // Synchronize accesses to the underlying files during backup/restore
    static final Object LOCK = new Object();

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        boolean enableBackup = PreferenceHelper.getBoolean(getApplicationContext(), PreferenceHelper.KEY_BACKUP_RESTORE_ENABLE, false);
        // With the flag off no helper runs, so this pass sends no data.
        if (enableBackup) {
            String ptn = PreferenceHelper.getDateFormat(getApplicationContext());
            // The stamp is the current time formatted with the user's date pattern, a space, then
            // the time pattern, and it is stored before the helpers run.
            String dtString = DateUtil.getDateFromPtn(ptn + " " + PreferenceHelper.getTimeFormat(getApplicationContext()));
            PreferenceHelper.saveString(getApplicationContext(), PreferenceHelper.KEY_BACKUP_DATE, dtString);
            synchronized(LOCK) {
                super.onBackup(oldState, data, newState);
            }
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        // The flag is read on the restoring device and defaults to false, so restore is skipped
        // unless it is already set there.
        boolean enableBackup = PreferenceHelper.getBoolean(getApplicationContext(), PreferenceHelper.KEY_BACKUP_RESTORE_ENABLE, false);
        if (enableBackup) {
            synchronized(LOCK) {
                super.onRestore(data, appVersionCode, newState);
            }
        }
    }
}
