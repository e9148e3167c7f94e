/*
 * Runs SQL against an SQLite database opened through SQLiteOpenHelper and maps query rows into
 * Entity objects gathered in an EntityCollection. Each access method fetches a database into the
 * shared _db field, uses it, and closes it in a finally block before returning. delete and insert
 * route to update, which wraps one statement in a transaction, and the select overloads funnel
 * into select(String, Entity, int). onCreate and onUpgrade do nothing here. execSql with readFile
 * lets a subclass run SQL script files from the app's assets on a given database.
 */
package net.calretor.framework.io.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.io.LogWriter;

public class DBAccessHelper extends SQLiteOpenHelper {
	SQLiteDatabase _db=null;
	/**
	 * Kept for execSql, which reaches the asset manager through it.
	 */
	protected Context _context=null;

	public DBAccessHelper(Context context, String dbNanme, int dbVersion) {
		super(context, dbNanme, null, dbVersion);
		_context = context;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void delete(StringBuilder sql) throws Exception {
		update(sql);
	}

	public void insert(StringBuilder sql) throws Exception {
		update(sql);
	}

	/**
	 * The statement is committed only if execSQL returns. On an exception setTransactionSuccessful
	 * is skipped, so endTransaction rolls the work back, and the exception is logged and rethrown.
	 */
	public void update(StringBuilder sql) throws Exception {
		try {
			_db = this.getWritableDatabase();
			
			_db.beginTransaction();
			_db.execSQL(sql.toString());
			_db.setTransactionSuccessful();
		}catch (Exception e) {
			LogWriter.error(e);
			throw e;
		} finally {
			if (_db != null) {
				_db.endTransaction();
				_db.close();
			}
		}
	}

	public EntityCollection select(StringBuilder sql, Entity cols) {
		return this.select(sql.toString(), cols, -1);
	}

	public EntityCollection select(String sql, Entity cols) {
		return this.select(sql, cols, -1);
	}

	public EntityCollection selectTop(StringBuilder sql, Entity cols) {
		return this.select(sql.toString(), cols, 1);
	}

	/**
	 * selectCount caps the number of rows added, and -1 means no cap; selectTop passes 1, so the
	 * loop stops after the first row. On an exception the error is logged and the result is
	 * returned as built so far. That result is null if the failure came before the collection was
	 * created.
	 */
	public EntityCollection select(String sql, Entity colsBase,int selectCount) {
		Cursor cursor = null;
		EntityCollection result = null;
		try {
			_db = getReadableDatabase();
			cursor = _db.rawQuery(sql, null);

			result = new EntityCollection();

			int cnt = cursor.getCount();

			for (int index = 0; index < cnt; index++) {
				cursor.moveToPosition(index);
				int colCount=cursor.getColumnNames().length;
				Entity cols=colsBase.getInstance();

				for(int colIndex=0;colIndex<colCount;colIndex++){
					String colName=cursor.getColumnName(colIndex);
					// Every column is read as a string, whatever its SQLite type.
					String colValue=cursor.getString(colIndex);
					cols.setValue(colName, colValue);
				}

				// Rows are keyed by the key column's value when colsBase defines a key column.
				// Otherwise they are keyed by the row's position, zero-padded to eight digits, so
				// the third row gets "00000002".
				String key="";
				if(colsBase.getKeyColumn()!=null){
					key= cols.getKeyColumn().getValue();
				}else{
					key=String.format("%08d",result.count());
				}
				result.add(key, cols);
				if(selectCount !=-1 && selectCount==result.count()){
					break;
				}
			}
		} catch (Exception e) {
			LogWriter.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (_db != null) {
				_db.close();
			}
		}
		return result;
	}
	
	public int selectCount(StringBuilder sqlSelect) {
		Cursor cursor = null;
		int result = 0;
		String sql=sqlSelect.toString();
		try {
			_db = getReadableDatabase();
			cursor = _db.rawQuery(sql, null);

			// Keeps the first column of the last row, so a COUNT query gives its single value. No
			// rows or an error leave the result at 0.
			while (cursor.moveToNext()) {
				result=cursor.getInt(0);
			}
		} catch (Exception e) {
			LogWriter.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (_db != null) {
				_db.close();
				_db=null;
			}
		}
		return result;
	}	

	/**
	 * Reads each file in assetsDir, in the order assets.list returns them, splits it on ";" and
	 * runs each piece on db rather than _db. For example, "CREATE TABLE t(a);\n" splits into
	 * "CREATE TABLE t(a)" and "\n", and the second piece is skipped. IOExceptions raised while
	 * listing or opening files are logged and not passed on.
	 */
	protected void execSql(SQLiteDatabase db, String assetsDir)
			throws IOException {
		AssetManager assets = _context.getResources().getAssets();

		try {
			String[] files = assets.list(assetsDir);
			for (int i = 0; i < files.length; i++) {
				InputStream is = assets.open(assetsDir + "/" + files[i]);

				String[] sqlArray = this.readFile(is).split(";");
				for (String statement : sqlArray) {
					// Only pieces exactly equal to the line separator, to two newlines or to one
					// newline are skipped; anything else goes to execSQL.
					if (statement.equals(System.getProperty("line.separator"))
							|| statement.equals("\n\n") || statement.equals("\n")) {
						continue;
					}
					db.execSQL(statement);
				}
			}
		} catch (IOException e) {
			LogWriter.error(e);
		}
	}

	/**
	 * Decodes the stream as UTF-8 and rejoins its lines with "\n", so "\r\n" line ends become "\n"
	 * and non-empty text always ends with a newline. Closing the reader also closes is.
	 */
	protected String readFile(InputStream is) throws IOException {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder sb = new StringBuilder();

			for (;;) {
				String line = br.readLine();
				if (line == null) {
					break;
				}

				sb.append(line + "\n");

			}

			return sb.toString();

		} finally {
			if (br != null) {
				br.close();
			}
		}
	}
}
