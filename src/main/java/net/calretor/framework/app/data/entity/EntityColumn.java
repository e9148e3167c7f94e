package net.calretor.framework.app.data.entity;

import android.database.DatabaseUtils;

import java.io.Serializable;

/**
 * Entity column class
 * 
 */
public class EntityColumn implements Cloneable, Serializable {

	private String _alias = "";

	public void setAlias(String alias) {
		this._alias = alias;
	}

	public EntityColumn() {

	}

	public EntityColumn(String name, String value, int type) {
		this._name = name;
		this._value = value;
		this._type = type;
	}

	/**
	 * Codes stored in _type. The default of 0 means TYPE_STRING.
	 */
	public static final int TYPE_STRING = 0;
	public static final int TYPE_INTEGER = 1;
	public static final int TYPE_REAL = 2;
	public static final int TYPE_DATE = 3;
	public static final int TYPE_BOOLEAN = 4;
	public static final int TYPE_BLOB = 5;
	public static final int TYPE_LONG = 6;

	/**
	 * カラム名
	 */
	private String _name = "";

	/**
	 * 値
	 */
	private String _value = null;

	/**
	 * 型（TYPE_なんたらが入る）
	 */
	private int _type = TYPE_STRING;

	/**
	 * プライマリキーかを保持ん
	 */
	private boolean _isPrimaryKey = false;

	public String getSqlParam() {
		// sqlに渡す際にsqlのカラムタイプに合わせたパラメータにする
		String result = getValue();
		// Numeric types go in unquoted. All other types, including DATE, BOOLEAN and BLOB, are
		// quoted and escaped, e.g. O'Neil becomes 'O''Neil'; a null value of any type stays
		// unquoted.
		if (result != null && _type != TYPE_LONG && _type != TYPE_INTEGER && _type != TYPE_REAL) {
			result = DatabaseUtils.sqlEscapeString(result);
		}

		String sqlParam = "";
		// A null value becomes the text "null", SQL's NULL, through string concatenation.
		sqlParam += result;
		sqlParam += "";
		return sqlParam;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		this._value = value;
	}

	public int getType() {
		return _type;
	}

	public void setType(int type) {
		this._type = type;
	}

	public boolean isPrimaryKey() {
		return _isPrimaryKey;
	}

	public void setPrimaryKey(boolean isPrimaryKey) {
		this._isPrimaryKey = isPrimaryKey;
	}

	@Override
	public EntityColumn clone() {
		EntityColumn column = null;
		try {
			// Shallow copy. All fields are strings or primitives, so the copy changes
			// independently.
			column = (EntityColumn) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return column;
	}

	public String getAliasName() {

		// An empty alias falls back to the column name.
		return this._alias.equals("") ? this.getName() : this._alias;
	}

}
