/*
 * Maps one row of the Tags table to typed getters and setters over the Entity base, and formats a
 * stored tag as a hashtag string.
 */
package net.calretor.bridge.entities;

import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityColumn;

public class TagEntity extends Entity {
	public static final String TABLE_NAME = "Tags";
	public static final String COL_ID = "auto_no", COL_NAME = "name",
			COL_VALUE = "value",COL_ORDER = "sort_order",
			COL_SNS_TYPE = "sns_type",COL_CREATED = "created",
			COL_MODIFIED = "modified";

	public TagEntity(){
		super(TABLE_NAME);
		super.add(COL_ID, EntityColumn.TYPE_STRING, true);
		super.add(COL_NAME, EntityColumn.TYPE_STRING);
		super.add(COL_VALUE, EntityColumn.TYPE_STRING);
		super.add(COL_ORDER, EntityColumn.TYPE_STRING);
		super.add(COL_SNS_TYPE, EntityColumn.TYPE_INTEGER);
		super.add(COL_CREATED, EntityColumn.TYPE_INTEGER);
		super.add(COL_MODIFIED, EntityColumn.TYPE_INTEGER);
	}
	
	@Override
	public Entity getInstance() {
		return new TagEntity();
	}
	
	public String getName() {
		return getValue(COL_NAME);
	}

	public void setName(String value) {
		setValue(COL_NAME, value);
	}

	/**
	 * These no-argument overloads address the value column only; the base getValue(String) and
	 * two-argument setValue still take any column.
	 */
	public String getValue() {
		return getValue(COL_VALUE);
	}

	public void setValue(String value) {
		setValue(COL_VALUE, value);
	}

	public String getOrder() {
		return getValue(COL_ORDER);
	}

	public void setOrder(String value) {
		setValue(COL_ORDER, value);
	}

	public Long getCreated() {
		return getLongValue(COL_CREATED);
	}

	public void setCreated(Long value) {
		setValue(COL_CREATED, value);
	}
	
	public Integer getSnsType() {
		return getIntValue(COL_SNS_TYPE);
	}

	/**
	 * Unboxes its argument, so passing null throws NullPointerException.
	 */
	public void setSnsType(Integer value) {
		setValue(COL_SNS_TYPE, value.intValue());
	}

	public Integer getModified() {
		return getIntValue(COL_MODIFIED);
	}

	public void setModified(Integer value) {
		setValue(COL_MODIFIED, value.intValue());
	}
	       /**
	        * Returns "" when the name or the value column is empty, otherwise "#" plus the name,
	        * e.g. name "cat" gives "#cat". The value column only gates the result.
	        */
	       public String getTag(){
	    	   String retValue = "";
	    	   if(getName().equals("") || getValue().equals("")){
	    		   return retValue;
	    	   }
				retValue = "#"+getName();
             return retValue;
           }
	       /**
	        * Adds a leading space for appending after other text, e.g. " #cat"; an empty tag stays
	        * empty, so nothing is appended.
	        */
	       public String getTagWithSplit(){
	    	   String retValue = getTag();
	    	   if(retValue.equals("")){
	    		   return "";
	    	   }else{
	               retValue = " " +retValue;
	               return retValue;
	    	   }
	       }
    public String getId() {
		
		return getValue(COL_ID);
	}

	
}
