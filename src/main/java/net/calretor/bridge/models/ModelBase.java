/*
 * Base for the models: holds the context and the database accessor, and turns Entity column
 * metadata into SQL text that it passes to DbAccesser. INSERT and UPDATE include only columns
 * whose value is non-null, with values written by each column's getSqlParam. Table and column
 * names are inserted into the SQL as they are.
 */
package net.calretor.bridge.models;

import android.content.Context;

import java.util.Map;

import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.app.data.entity.EntityColumn;

public abstract class ModelBase {
	protected Context mContext = null;
	protected DbAccesser mDataAcceser = null;
	public static int SORT_TYPE_ASC = 0;
	public static int SORT_TYPE_DESC = 1;

	/**
	 * Leaves the context and accessor null; used only by subclasses that do no database work.
	 */
	public ModelBase() {
	}

	public ModelBase(Context context) {
		mContext = context;
		mDataAcceser = new DbAccesser(context);
	}

	/**
	 * 全データを一括で挿入
	 */
	public void insertAll(EntityCollection collection) {
		// A row that fails is printed and skipped; the remaining rows are still inserted.
		for (Map.Entry<String, Entity> entry : collection.getRowCollection()) {
			Entity entity = entry.getValue();
			// 挿入処理
			try {
				insert(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 1行分挿入
	 */
	protected void insert(Entity dao) throws Exception {
		// Only non-null columns are listed: with name set and id null, the statement names just
		// name and its parameter. If every column is null, nothing is executed.
		StringBuilder sqlNames = new StringBuilder();
		StringBuilder sqlValues = new StringBuilder();

		for (Map.Entry<String, EntityColumn> entry : dao.getColumns()) {
			EntityColumn col = entry.getValue();
			if (col.getValue() == null) {
				continue;
			}
			if (sqlNames.length() > 0) {
				sqlNames.append(",");
				sqlValues.append(",");
			}
			sqlNames.append(col.getName());
			sqlValues.append(col.getSqlParam());
		}
		if (sqlNames.length() == 0) {
			return;
		}

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ");
		sql.append(dao.getTableName());
		sql.append(" ( ");
		sql.append(sqlNames.toString());
		sql.append(" ) ");
		sql.append(" VALUES ");
		sql.append(" ( ");
		sql.append(sqlValues.toString());
		sql.append(" ) ");

		mDataAcceser.insert(sql);
	}

	public void deleteAll(Entity dao) throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append(" DELETE FROM ");
		sql.append(dao.getTableName());
		sql.append(";");
		mDataAcceser.delete(sql);
	}

	/**
	 * Returns the number of rows in the named table; FormBuilder.save uses it to number default
	 * form names.
	 */
	protected int selectCount(String tableName) {
		StringBuilder sqlSelect = new StringBuilder();
		sqlSelect.append("SELECT COUNT(*) FROM ");
		sqlSelect.append(tableName);
		int count = mDataAcceser.selectCount(sqlSelect);
		return count;
	}

	/**
	 * 1行分更新
	 */
	protected void update(Entity dao) throws Exception {
		// Every non-null column goes into SET, including the key column when it is non-null. The
		// key column is then used as the WHERE condition; without a key column the UPDATE has no
		// WHERE and applies to every row.
		StringBuilder sqlSet = new StringBuilder();

		for (Map.Entry<String, EntityColumn> entry : dao.getColumns()) {
			EntityColumn col = entry.getValue();
			if (col.getValue() == null) {
				continue;
			}
			if (sqlSet.length() > 0) {
				sqlSet.append(",");
			}
			sqlSet.append(col.getName());
			sqlSet.append("=");
			sqlSet.append(col.getSqlParam());
		}
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(dao.getTableName());
		sql.append(" SET ");
		sql.append(sqlSet.toString());

		EntityColumn keyCol = dao.getKeyColumn();

		if (keyCol != null) {
			sql.append(" WHERE ");
			sql.append(keyCol.getName());
			sql.append("=");
			sql.append(keyCol.getSqlParam());
		}
		mDataAcceser.update(sql);
	}




	protected EntityCollection selectAll(Entity dao) throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append(dao.getTableName());
		sql.append(";");
		EntityCollection result = mDataAcceser.select(sql, dao);
		return result;
	}

	/**
	 * The order is always descending on the given column; FormBuilder.selectFirst depends on this
	 * to take the newest row.
	 */
	public EntityCollection selectAllOrder(Entity dao, String sortOrderColName) {

		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append(dao.getTableName());

		sql.append(" ORDER BY  ")
				.append(sortOrderColName)
				.append(" DESC  ");

		sql.append(";");

		EntityCollection result = mDataAcceser.select(sql, dao);

		return result;
	}
}
