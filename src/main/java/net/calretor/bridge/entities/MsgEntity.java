/*
 * Maps a row of the Msgs table onto the framework Entity with name, value, sort_order, created and
 * modified columns, and adds typed accessors that work by column name. sort_order is held as a
 * string, and created and modified are held as integers. The Integer setters unbox their argument,
 * and the String setters pass it on unchanged.
 */
package net.calretor.bridge.entities;

import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityColumn;

/**
 * MsgモデルExtend Entity
 *
 */
public class MsgEntity extends Entity {

	/** テーブル */
	public static final String TABLE_NAME = "Msgs";
	/** コラム：　名前 */
	public static final String COL_NAME = "name";
	/** コラム：値 */
	public static final String COL_VALUE = "value";
	/** コラム：　並び順 */
	public static final String COL_ORDER= "sort_order";
	/** カラム：SNSType　*/
	public static final String COL_SNS_TYPE= "sns_type";
	/** コラム：　作成日 */
	public static final String COL_CREATED= "created";
	/** コラム：　更新日 */
	public static final String COL_MODIFIED = "modified";


	public MsgEntity() {
		super(TABLE_NAME);
		super.add(COL_NAME, EntityColumn.TYPE_STRING);
		super.add(COL_VALUE, EntityColumn.TYPE_STRING);
		super.add(COL_ORDER, EntityColumn.TYPE_STRING);
		super.add(COL_CREATED, EntityColumn.TYPE_INTEGER);
		super.add(COL_MODIFIED, EntityColumn.TYPE_INTEGER);
	}
	
	public Integer getSnsType() {
		return this.getIntValue(COL_SNS_TYPE);
	}

	public void setSnsType(Integer value) {
		// intValue() throws NullPointerException when value is null, as in setCreated and
		// setModified.
		this.setValue(COL_SNS_TYPE, value.intValue());
	}


	@Override
	public Entity getInstance() {
		return new MsgEntity();
	}

	public String getName() {
		return this.getValue(MsgEntity.COL_NAME);
	}

	public void setName(String value) {
		this.setValue(MsgEntity.COL_NAME, value);
	}


	/**
	 * Only this no-argument getValue is declared here; the call below passes a column name, so it
	 * resolves to the base one-argument getValue and does not recurse.
	 */
	public String getValue() {
		return this.getValue(MsgEntity.COL_VALUE);
	}

	/**
	 * The two-argument call inside goes to the base setter, so this one-argument overload does not
	 * call itself.
	 */
	public void setValue(String value) {
		this.setValue(MsgEntity.COL_VALUE, value);
	}


	public String getOrder() {
		return this.getValue(MsgEntity.COL_ORDER);
	}

	public void setOrder(String value) {
		this.setValue(MsgEntity.COL_ORDER, value);
	}


	public Integer getCreated() {
		return this.getIntValue(MsgEntity.COL_CREATED);
	}

	public void setCreated(Integer value) {
		this.setValue(MsgEntity.COL_CREATED, value.intValue());
	}


	public Integer getModified() {
		return this.getIntValue(MsgEntity.COL_MODIFIED);
	}

	public void setModified(Integer value) {
		this.setValue(MsgEntity.COL_MODIFIED, value.intValue());
	}




}
