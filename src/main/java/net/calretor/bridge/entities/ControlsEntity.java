/*
 * Maps one row of the controls table onto the framework Entity: the constructor registers seven
 * typed columns, and the getters and setters read and write values by column name through the base
 * getIntValue, getLongValue, getValue and setValue. getInstance gives the base a new object built
 * by the same constructor.
 */
package net.calretor.bridge.entities;

import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityColumn;

public class ControlsEntity extends Entity {
	/**
	 * Table name handed to the Entity base; the COL_ constants below are the column keys every
	 * accessor passes to it.
	 */
	public static final String TABLE_NAME = "controls";
	public static final String COL_ID = "id";
	public static final String COL_FORM_ID = "form_id";
	public static final String COL_TYPE = "type";
	public static final String COL_ATTR= "attr";
	public static final String COL_SORT= "sort";
	public static final String COL_CREATED = "created";
	public static final String COL_MODIFIED = "modified";

	/**
	 * Registers each column with the Entity base under its column name; only id gets the extra
	 * true flag. created and modified share one type code, and attr is the only TYPE_STRING
	 * column.
	 */
	public ControlsEntity() {
		super(TABLE_NAME);
		super.add(COL_ID, EntityColumn.TYPE_INTEGER, true);
		super.add(COL_FORM_ID, EntityColumn.TYPE_INTEGER);
		super.add(COL_TYPE, EntityColumn.TYPE_INTEGER);
		super.add(COL_ATTR, EntityColumn.TYPE_STRING);
		super.add(COL_SORT, EntityColumn.TYPE_INTEGER);
		super.add(COL_CREATED, EntityColumn.TYPE_LONG);
		super.add(COL_MODIFIED, EntityColumn.TYPE_LONG);
	}
	

	@Override
	public Entity getInstance() {
		// Built through the constructor, so the new object carries the same seven registered
		// columns.
		return new ControlsEntity();
	}

	public Integer getId() {
		return this.getIntValue(ControlsEntity.COL_ID);
	}

	public void setId(Integer value) {
		// Unboxes with intValue(), so a null Integer throws NullPointerException here; setForm_id,
		// setType and setSort behave the same way.
		this.setValue(ControlsEntity.COL_ID, value.intValue());
	}
	
	public Integer getForm_id() {
		return this.getIntValue(ControlsEntity.COL_FORM_ID);
	}

	public void setForm_id(Integer value) {
		this.setValue(ControlsEntity.COL_FORM_ID, value.intValue());
	}
	
	public Integer getType() {
		return this.getIntValue(ControlsEntity.COL_TYPE);
	}

	public void setType(Integer value) {
		this.setValue(ControlsEntity.COL_TYPE, value.intValue());
	}
	
	public String getAttr() {
		return this.getValue(ControlsEntity.COL_ATTR);
	}

	public void setAttr(String value) {
		this.setValue(ControlsEntity.COL_ATTR, value);
	}
	
	public Integer getSort() {
		return this.getIntValue(ControlsEntity.COL_SORT);
	}

	public void setSort(Integer value) {
		this.setValue(ControlsEntity.COL_SORT, value.intValue());
	}

	public Long getCreated() {
		return this.getLongValue(ControlsEntity.COL_CREATED);
	}

	public void setCreated(Long value) {
		// Passes the Long on without unboxing, unlike the Integer setters; created and modified
		// are registered as TYPE_LONG.
		this.setValue(ControlsEntity.COL_CREATED, value);
	}

	public Long getModified() {
		return this.getLongValue(ControlsEntity.COL_MODIFIED);
	}

	public void setModified(Long value) {
		this.setValue(ControlsEntity.COL_MODIFIED, value);
	}
	
}
