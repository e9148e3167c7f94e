/*
 * Maps one row of the forms table onto the framework Entity: the constructor registers eight typed
 * columns, and the accessors read and write them by column name through the base class. Integer
 * setters unbox their argument, while the Long and String setters pass it on unchanged.
 */
package net.calretor.bridge.entities;

import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityColumn;

public class FormsEntity extends Entity {
	public static final String TABLE_NAME = "forms";
	public static final String COL_ID = "id";
	public static final String COL_NAME = "name";
	public static final String COL_SORT= "sort";
	public static final String COL_CREATED = "created";
	public static final String COL_MODIFIED = "modified";
	public static final String COL_NOTEBOOK_TITLE = "notebook_title";
	public static final String COL_NOTEBOOK_ID = "notebook_id";
	public static final String COL_OPT = "opt";



	public FormsEntity() {
		super(TABLE_NAME);
		// Only id gets the extra true flag; notebook_id, notebook_title and opt are all
		// TYPE_STRING, and notebook_id is registered before notebook_title, unlike the constant
		// order.
		super.add(COL_ID, EntityColumn.TYPE_INTEGER, true);
		super.add(COL_NAME, EntityColumn.TYPE_STRING);
		super.add(COL_SORT, EntityColumn.TYPE_INTEGER);
		super.add(COL_CREATED, EntityColumn.TYPE_LONG);
		super.add(COL_MODIFIED, EntityColumn.TYPE_LONG);
		super.add(COL_NOTEBOOK_ID, EntityColumn.TYPE_STRING);
		super.add(COL_NOTEBOOK_TITLE, EntityColumn.TYPE_STRING);
		super.add(COL_OPT, EntityColumn.TYPE_STRING);

	}


	@Override
	public Entity getInstance() {
		// Built through the constructor, so the new object carries the same eight registered
		// columns.
		return new FormsEntity();
	}

	public Integer getId() {
		return this.getIntValue(FormsEntity.COL_ID);
	}

	public void setId(Integer value) {
		// intValue() throws NullPointerException on a null Integer; setSort behaves the same way.
		this.setValue(FormsEntity.COL_ID, value.intValue());
	}

	public String getName() {
		return this.getValue(FormsEntity.COL_NAME);
	}

	public void setName(String value) {
		this.setValue(FormsEntity.COL_NAME, value);
	}
	
	public Integer getSort() {
		return this.getIntValue(FormsEntity.COL_SORT);
	}

	public void setSort(Integer value) {
		this.setValue(FormsEntity.COL_SORT, value.intValue());
	}

	public Long getCreated() {
		return this.getLongValue(FormsEntity.COL_CREATED);
	}

	public void setCreated(Long value) {
		this.setValue(FormsEntity.COL_CREATED, value);
	}

	public Long getModified() {
		return this.getLongValue(FormsEntity.COL_MODIFIED);
	}

	public void setModified(Long value) {
		this.setValue(FormsEntity.COL_MODIFIED, value);
	}
	
	public String getNotebookTitle() {
		return this.getValue(FormsEntity.COL_NOTEBOOK_TITLE);
	}

	public void setNotebookTitle(String value) {
		this.setValue(FormsEntity.COL_NOTEBOOK_TITLE, value);
	}
	
	public String getNotebookId() {
		return this.getValue(FormsEntity.COL_NOTEBOOK_ID);
	}

	public void setNotebookId(String value) {
		this.setValue(FormsEntity.COL_NOTEBOOK_ID, value);
	}
	
	/**
	 * The accessor name differs from the column key: getOption and setOption use the opt column.
	 */
	public String getOption() {
		return this.getValue(FormsEntity.COL_OPT);
	}

	public void setOption(String value) {
		this.setValue(FormsEntity.COL_OPT, value);
	}
}
