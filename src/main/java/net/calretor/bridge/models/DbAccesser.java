/*
 * SQLite helper for the bridge.db file at schema version 3. On creation it runs the create scripts
 * and then inserts a sample form in the device language. On upgrade it runs asset scripts chosen
 * by the old version. runSql reads one asset, splits it on semicolons and executes each statement
 * in turn.
 */
package net.calretor.bridge.models;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.Locale;

import net.calretor.framework.io.LogWriter;
import net.calretor.framework.io.db.DBAccessHelper;

public class DbAccesser extends DBAccessHelper {

    public static int version = 3;
    static String _dbName = "bridge.db";

    public static String getFileName() {
        return _dbName;
    }

    public DbAccesser(Context context) {
        super(context, _dbName, version);
    }
    

	/**
	 * Same schema version, but a different database file name.
	 */
	public DbAccesser(Context context, String dbName) {
		super(context, dbName, version);
	}

	@Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // The tables are created before the sample insert, which needs them. An IOException is
            // only logged, so creation can end part way through.
            super.execSql(db, "sql/create");
            addSampleForm(db);
        } catch (IOException e) {
            LogWriter.error(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    	// From 1 the create files make forms and controls at the current schema; from 2 the
    	// update adds the notebook columns.
    	if (oldVersion == 1) {
            runSql(db, "sql/create/forms.sql");
            runSql(db, "sql/create/controls.sql");
            addSampleForm(db);
        } else if (oldVersion == 2) {
        	runSql(db, "sql/update/add_form_evernotebook.sql");
        }
    }

    /**
     * サンプルのフォームデータを挿入
     */
    private void addSampleForm(SQLiteDatabase db) {
        // Locale.JAPAN is exactly ja_JP, so a default of plain "ja" or ja with any other country
        // gets the English sample.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            runSql(db, "sql/insert/v2_ja.sql");
        } else {
            runSql(db, "sql/insert/v2_eng.sql");
        }
    }
    
    /**
     * Splitting on ";" means a script must not contain a semicolon inside a literal. Pieces that
     * are only a line break, such as the text after the final semicolon, are skipped. Only an
     * IOException is caught; a failing statement's exception from execSQL reaches the caller.
     */
    private void runSql(SQLiteDatabase db, String path) {
        AssetManager assets = _context.getResources().getAssets();
        try {
        	String sqlText = readFile(assets.open(path));

            String[] sqls = sqlText.split(";");
            for (String sql : sqls) {
            	final String lineSeparator = System.getProperty("line.separator");
                if (sql.equals(lineSeparator) || sql.equals("\n\n") || sql.equals("\n")) {
                    continue;
                }
                db.execSQL(sql);
            }
        } catch (IOException e) {
            LogWriter.error(e);
        }
    }
}
