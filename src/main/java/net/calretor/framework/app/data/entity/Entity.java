/*
 * Represents one table row as a map of named columns whose values are all held as text; typed
 * setters turn numbers and booleans into strings and typed getters parse them back. Subclasses
 * supply getInstance, which clone uses to build a fresh row before copying values into it. Besides
 * its columns, a row carries a random row key of its own, a checked flag and an optional
 * EntityCollection of child rows.
 */
package net.calretor.framework.app.data.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Table row class
 */
public abstract class Entity implements Serializable {

	/**
	 * Keyed by column name exactly as given to add; get, getValue and the int, long and bool
	 * getters lower-case the name before looking it up, so they match only columns stored under
	 * lower-case names.
	 */
	protected HashMap<String, EntityColumn> _columnCollection = null;

	/**
	 * Row key kept apart from any column: a fresh random UUID from the constructor or newIndex, or
	 * whatever setKey stores.
	 */
	private String _rowIndex = "";
	protected String _tableName = "";
	
	//チェック状態
	protected boolean _isChecked = false;

	/**
	 * Constructor
	 */
	public Entity(final String tableName) {
		this._columnCollection = new HashMap<String, EntityColumn>();
		this._rowIndex = UUID.randomUUID().toString();
		this._tableName = tableName;
		
	}

	public void newIndex() {
		this._rowIndex = UUID.randomUUID().toString();
	}

	public void add(EntityColumn col) {
		this._columnCollection.put(col.getName(), col);
	}

	protected void add(String name, int type) {
		EntityColumn col = new EntityColumn();
		col.setName(name);
		col.setType(type);
		add(col);
	}

	protected void add(String name, int type, boolean isPrimary) {
		EntityColumn col = new EntityColumn();
		col.setName(name);
		col.setType(type);
		col.setPrimaryKey(isPrimary);
		add(col);
	}

	protected void add(String name, int type, boolean isPrimary, int value) {
		EntityColumn col = new EntityColumn();
		col.setName(name);
		col.setType(type);
		col.setPrimaryKey(isPrimary);
		col.setValue(String.valueOf(value));
		add(col);
	}

	protected void add(String name, int type, int value) {
		EntityColumn col = new EntityColumn();
		col.setName(name);
		col.setType(type);
		col.setValue(String.valueOf(value));
		add(col);
	}

	/**
	 * A missing column is created under the lower-cased name with the default type and no
	 * primary-key flag, so a later get finds it; an existing column keeps its type and only its
	 * value changes.
	 */
	public void setValue(String name, String value) {
		EntityColumn col = get(name);
		if (col == null) {
			col = new EntityColumn();
			col.setName(name.toLowerCase());
			add(col);
		}
		col.setValue(value);
	}

	public void setValue(String name, double value) {
		this.setValue(name, Double.toString(value));
	}

	public void setValue(String name, Long value) {
		this.setValue(name, Long.toString(value));
	}

	public void setValue(String name, int value) {
		this.setValue(name, Integer.toString(value));
	}

	/**
	 * Stores 1 or 0; read it back with getIntToBoolValue, because getBoolValue treats neither text
	 * as true.
	 */
	public void setBoolToIntValue(String name, boolean value) {
		if(value){
			this.setValue(name, Integer.toString(1));
		}else{
			this.setValue(name, Integer.toString(0));
		}
	}
	
	public void setValue(String name, boolean value) {
		this.setValue(name, Boolean.toString(value));
	}

	public EntityColumn get(String name) {
		return this._columnCollection.get(name.toLowerCase());
	}

	public String getValue(String name) {
		return this._columnCollection.get(name.toLowerCase()).getValue();
	}

	/**
	 * A null value gives 0, as in getIntValue below, but a missing column throws
	 * NullPointerException and non-numeric text throws NumberFormatException.
	 */
	public Long getLongValue(String name) {
		String value = this._columnCollection.get(name.toLowerCase())
				.getValue();
		return value == null ? 0 : Long.valueOf(value);

	}

	public int getIntValue(String name) {
		String value = this._columnCollection.get(name.toLowerCase())
				.getValue();
		return value == null ? 0 : Integer.valueOf(value);
	}

	public int getIntValue(String name, int defaultaValue) {
		String value = this._columnCollection.get(name.toLowerCase())
				.getValue();
		return value != null ? Integer.valueOf(value) : defaultaValue;
	}

	/**
	 * True only for the text true in any letter case, so a stored 1 reads false; a null value also
	 * reads false.
	 */
	public boolean getBoolValue(String name) {
		return Boolean.valueOf(this._columnCollection.get(name.toLowerCase()).getValue());
	}

	/**
	 * Null reads as false; any non-zero integer text is true, e.g. 1 or -1 give true and 0 gives
	 * false.
	 */
	public boolean getIntToBoolValue(String name) {
		String value = this._columnCollection.get(name.toLowerCase()).getValue();
		int intValue = 0;
		if(value != null){
			intValue = Integer.valueOf(value);
		}
		return intValue != 0;
	}
	
	/**
	 * Looks the name up exactly as given; any failure, such as a missing column, a null value or
	 * text that is not a number, is swallowed and 0 is returned.
	 */
	public double getDoubleValue(String name) {
		double value = 0;
		try {
			value = Double.valueOf(this._columnCollection.get(name).getValue());
		} catch (Exception e) {
		}
		return value;
	}
	

	/**
	 * Returns the map itself, so changes made through it alter this row.
	 */
	public HashMap<String, EntityColumn> getEntity() {
		return this._columnCollection;
	}

	public Set<Map.Entry<String, EntityColumn>> getColumns() {
		return this._columnCollection.entrySet();
	}

	public String getKey() {
		return this._rowIndex;
	}

	public void setKey(String key) {
		this._rowIndex = key;
	}

	/**
	 * Fills col with the name and value of this row's column of the same name; a name not present
	 * here throws NullPointerException.
	 */
	public void load(EntityColumn col) {
		EntityColumn loadCol = this._columnCollection.get(col.getName());
		col.setName(loadCol.getName());
		col.setValue(loadCol.getValue());
	}

	public String getTableName() {
		return this._tableName;
	}

	public Object getSqlParam(String keyName) {
		return this._columnCollection.get(keyName).getSqlParam();
	}

	/**
	 * Returns the first primary-key column in HashMap iteration order, which is unspecified, so
	 * with several flagged columns any one may come back; null when none is flagged.
	 */
	public EntityColumn getKeyColumn() {
		EntityColumn keyColumn = null;

		for (Map.Entry<String, EntityColumn> col : this._columnCollection
				.entrySet()) {
			if (col.getValue().isPrimaryKey()) {
				keyColumn = col.getValue();
				break;
			}
		}
		return keyColumn;
	}

	public abstract Entity getInstance();

	/**
	 * Cloneを返す
	 * 
	 * @return
	 */
	public Entity clone() {
		// Values are copied by name through setValue, so a column the new instance lacks is
		// created with the default type; this method copies neither the row key nor the child
		// rows.
		Entity cols = this.getInstance();
		for (EntityColumn col : this._columnCollection.values()) {
			cols.setValue(col.getName(), col.getValue());
		}
		cols.setChecked(this._isChecked);
		cols._tableName = this._tableName;
		return cols;

	}
	
	
	/**
	 * Child rows; null until setChilds or the first addChild.
	 */
	EntityCollection mChilds;
	public void setChilds(EntityCollection childs) {
		mChilds = childs;
	}
	
	public EntityCollection getChilds() {
		return mChilds;
	}
	

	/**
	 * 子を保持する場合に使う
	 * @param child
	 */
	public void addChild(Entity child) {
		if(mChilds == null) {
			mChilds = new EntityCollection();
		}
		// EntityCollection.add keys the child by its primary-key column value, so the child needs
		// such a column.
		mChilds.add(child);
	}
	
	public boolean hasCol(String colName) {
		EntityColumn col = get(colName);
		return col != null;
	}

	public boolean isCheckd() {
		return _isChecked;
	}

	public void setChecked(boolean checked) {
		this._isChecked = checked;
	}
	
	/**
	 * Prefers the title column, then the name column, and otherwise falls back to Object's default
	 * text.
	 */
	public String toString() {
		if(hasCol("title")) {
			return getValue("title");
		}
		
		if(hasCol("name")) {
			return getValue("name");
		}
		
		return super.toString();
	}

}
