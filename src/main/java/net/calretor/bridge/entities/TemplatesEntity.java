/*
 * Maps one row of the Templates table to typed getters and setters over the Entity base; each
 * accessor reads or writes one named column with no further logic.
 */
package net.calretor.bridge.entities;

import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityColumn;

public class TemplatesEntity extends Entity{
	public static final String TABLE_NAME = "Templates";
	public static final String COL_ID = "auto_no", COL_NAME = "name",
			COL_TITLE = "title", COL_MESSAGE = "message",
			COL_DEFAULT = "default_template",COL_SORT_ORDER = "sort_order",
			COL_CREATED = "created",COL_MODIFIED = "modified",
			COL_PARENT_ID = "parentId" , COL_RELATION_ID = "relationId";
	/**
	 * As in the other entities, string-read columns are added with TYPE_STRING and numeric ones
	 * with TYPE_INTEGER.
	 */
	public TemplatesEntity(){
		super(TABLE_NAME);
		super.add(COL_ID, EntityColumn.TYPE_STRING, true);
		super.add(COL_NAME, EntityColumn.TYPE_STRING);
		super.add(COL_TITLE, EntityColumn.TYPE_STRING);
		super.add(COL_MESSAGE, EntityColumn.TYPE_STRING);
		super.add(COL_DEFAULT, EntityColumn.TYPE_INTEGER);
		super.add(COL_SORT_ORDER, EntityColumn.TYPE_INTEGER);
		super.add(COL_CREATED, EntityColumn.TYPE_INTEGER);
		super.add(COL_MODIFIED, EntityColumn.TYPE_INTEGER);
		super.add(COL_PARENT_ID, EntityColumn.TYPE_INTEGER);
		super.add(COL_RELATION_ID, EntityColumn.TYPE_INTEGER);
	}
	/**
	 * Returns a new template with all ten columns registered by the constructor.
	 */
	@Override
	public Entity getInstance() {
		return new TemplatesEntity();
	}

	public String getId(){
		return getValue(COL_ID);
	}
	
	/**
	 * Unlike PostEntity and TagEntity, templates let COL_ID be set directly.
	 */
	public void setId(String value){
		setValue(COL_ID, value);
	}
	
	public String getName(){
		return getValue(COL_NAME);
	}
	
	public void setName(String value){
		setValue(COL_NAME, value);
	}

	
	public Long getParentID() {
		return getLongValue(COL_PARENT_ID);
	}

	public void setParentID(Long value) {
		setValue(COL_PARENT_ID, value);
	}

	public Long getRelationID() {
		return getLongValue(COL_RELATION_ID);
	}

	public void setRelationID(Long value) {
		setValue(COL_RELATION_ID, value);
	}

	public String getTitle() {
		return getValue(COL_TITLE);
	}
	
	public void setTitle(String value) {
		setValue(COL_TITLE, value);
	}
	
	public String getMessage() {
		return getValue(COL_MESSAGE);
	}

	public void setMessage(String value) {
		setValue(COL_MESSAGE, value);
	}
 
	/**
	 * Sort order is an integer column here, while PostEntity and TagEntity register theirs as
	 * strings.
	 */
	public Integer getSort_order() {
		return getIntValue(COL_SORT_ORDER);
	}

	/**
	 * The Integer setters unbox their argument, so passing null throws NullPointerException.
	 */
	public void setSort_order(Integer value) {   
		setValue(COL_SORT_ORDER, value.intValue());   
	}      


	public Integer getDefault() {
		return getIntValue(COL_DEFAULT);  
	}                                         

	public void setDefault(Integer value) { 
		setValue(COL_DEFAULT, value.intValue());
	}

	/**
	 * Created and modified are read as Long here, whereas TagEntity reads modified as Integer.
	 */
	public Long getCreated() {
		return getLongValue(COL_CREATED);   
	}                                       
                                      
	public void setCreated(Long value) {  
		setValue(COL_CREATED, value);
	}

	public Long getModified() {
		return getLongValue(COL_MODIFIED);
	}

	public void setModified(Long value) {
		setValue(COL_MODIFIED, value);
	}
	
}
