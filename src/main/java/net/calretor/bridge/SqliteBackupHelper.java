package net.calretor.bridge;

import android.app.backup.FileBackupHelper;
import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * Backs up one database file as a plain file. The wrapped context makes FileBackupHelper look in
 * the databases folder instead of the files folder.
 */
public class SqliteBackupHelper extends FileBackupHelper {

    public SqliteBackupHelper(Context ctx, final String dbName) {
        super(new ContextWrapper(ctx) {
            @Override
            public File getFilesDir() {
                // Since we really want to back up the database,
                // the getFilesDir() method is supposed to return
                // the path to the database folder.
                // (getDatabasePath() returns the database file
                // so we have to use getParentFile() to get the folder.)
                return super.getDatabasePath(dbName).getParentFile();
            }
        }, dbName);
    }

}
