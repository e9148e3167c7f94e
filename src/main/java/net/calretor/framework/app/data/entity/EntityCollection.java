/*
 * Holds rows in insertion order, keyed by each row's primary-key value, with a random UUID used
 * when that value is null or empty. Rows can be fetched by key or by position.
 */
package net.calretor.framework.app.data.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.calretor.framework.io.LogWriter;

/**
 * Entity collection class
 */
public class EntityCollection implements Serializable {

	private static final long serialVersionUID = -1607017904428281580L;
	public LinkedHashMap<String, Entity> _rowList = null;

	public EntityCollection() {
		_rowList = new LinkedHashMap<>();
	}

	/**
	 * A key equal to an existing one replaces that row but keeps its original position;
	 * getKeyColumn must not return null or this throws NullPointerException.
	 */
	public void add(Entity itemCols) {
		String key = itemCols.getKeyColumn().getValue();
		if (key == null || key.equals("")) {
			key = UUID.randomUUID().toString();
		}
		_rowList.put(key, itemCols);
	}

	public void remove(Entity itemCols) {
		// Looks up by the row's current key value, so a row stored under a generated UUID is not
		// found and stays.
		_rowList.remove(itemCols.getKeyColumn().getValue());
	}
	
	public void add(String key, Entity itemCols) {
		_rowList.put(key, itemCols);
	}

	public Entity get(String key) {
		return _rowList.get(key);
	}

	/**
	 * Walks rows in insertion order, so the cost grows with index; a negative or too-large index
	 * returns null.
	 */
	public Entity get(int index) {
		int count = 0;
		Entity result = null;
		try {
			for (Map.Entry<String, Entity> col : _rowList.entrySet()) {

				if (count == index) {
					result = col.getValue();
					break;
				}
				count++;
			}
		} catch (Exception e) {
			LogWriter.error(e);
		}
		return result;
	}

	public void clear() {
		_rowList.clear();
	}

	public int count() {
		return this._rowList == null ? 0 : this._rowList.size();
	}

	public boolean containRow(String key) {
		return this._rowList == null ? false : this._rowList.containsKey(key);
	}

	public Set<Map.Entry<String, Entity>> getRowCollection() {
		return _rowList.entrySet();
	}
}
