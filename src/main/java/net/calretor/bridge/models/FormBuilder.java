/*
 * Database model for forms and their controls, plus the code that turns stored controls into live
 * views. A form is saved by inserting or updating its row and then replacing all of its control
 * rows. Controls are read back ordered by their sort column. build creates a view for each control
 * entity, adds it to a LinearLayout and applies margins and gravity from the Attribute stored on
 * the view. The Context constructor is needed for anything that touches the database.
 */
package net.calretor.bridge.models;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import net.calretor.bridge.R;
import net.calretor.bridge.entities.ControlsEntity;
import net.calretor.bridge.entities.FormsEntity;
import net.calretor.bridge.models.form.AbstractControl;
import net.calretor.bridge.models.form.Attribute;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.bridge.util.text.EditTextWacher;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.util.StringUtil;

public class FormBuilder extends ModelBase {

    public FormBuilder(Context context) {
        super(context);
    }

    /**
     * Leaves the context and data accessor null, so database methods cannot be used on this
     * instance.
     */
    public FormBuilder() {
    }

    /**
     * Returns all forms, newest created first.
     */
    public EntityCollection selectForms() {

        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT * FROM ");
        sql.append("forms");

        sql.append(" ORDER BY  ")
           .append("created")
           .append(" DESC ");

        sql.append(";");

        EntityCollection result = mDataAcceser.select(sql, new FormsEntity());

        return result;
    }

    /**
     * Nothing is written when there are no controls. An unnamed form is named from the current row
     * count: with 4 forms stored, it becomes "Form_4".
     */
    public void save(FormsEntity formEntity, EntityCollection controlsCollection) {
        if (controlsCollection == null || controlsCollection.count() < 1) {
            return;
        }
        if (formEntity == null) {
            formEntity = new FormsEntity();
        }
        if (StringUtil.isEmpty(formEntity.getName())) {
            int count = selectCount("forms");
            String title = "Form_" + count;
            formEntity.setName(title);
        }

        // An id of 0 means the form is not stored yet. After the insert, the newest row by created
        // is re-read to pick up the generated id; a failed insert stops here, before another
        // form's controls are touched.
        if (formEntity.getId().intValue() == 0) {
            if (!insert(formEntity)) {
                return;
            }
            // selectFirst orders by created descending, so the row just inserted with the current
            // time comes first.
            formEntity = selectFirst();
        } else {
            updateForm(formEntity);
        }
        updateControls(formEntity, controlsCollection);
    }

    /**
     * Update errors are printed and swallowed, so the controls are still rewritten.
     */
    private void updateForm(FormsEntity formEntity) {
        try {
            update(formEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The creation time is set in milliseconds before the insert; save relies on it to find the
     * new row. Any exception makes this return false.
     */
    private boolean insert(FormsEntity formEntity) {
        formEntity.setCreated(Calendar.getInstance().getTimeInMillis());
        try {
            super.insert(formEntity);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private FormsEntity selectFirst() {
        EntityCollection result = selectAllOrder(new FormsEntity(), "created");
        return result == null ? null : (FormsEntity) result.get(0);
    }

    public void deleteFormById(int id) {
        StringBuilder sql = new StringBuilder();
        sql.append(" DELETE FROM ");
        sql.append("forms");
        sql.append(" WHERE ");
        sql.append("id");
        sql.append("=");
        sql.append(id);
        sql.append(";");

        try {
            mDataAcceser.delete(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All existing control rows of the form are deleted, then each entity is inserted with the
     * form's id. A row whose insert throws is skipped, and since the old rows are already gone,
     * that row is not in the table afterwards.
     */
    public void updateControls(FormsEntity formEntity, EntityCollection controlsCollection) {

        // 一旦削除
        deleteControlsByFormId(formEntity.getId());

        for (Map.Entry<String, Entity> entry : controlsCollection.getRowCollection()) {
            ControlsEntity controls = (ControlsEntity) entry.getValue();
            controls.setForm_id(formEntity.getId());
            try {
                insert(controls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteControlsByFormId(Integer id) {
        StringBuilder sql = new StringBuilder();
        sql.append(" DELETE FROM ");
        sql.append("controls");
        sql.append(" WHERE ");
        sql.append("form_id");
        sql.append("=");
        sql.append(id);
        sql.append(";");

        try {
            mDataAcceser.delete(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when the form has no controls; ControlSortFragment checks
     * for that. On an exception the stack trace is printed and whatever was built so far is
     * returned.
     */
    public ArrayList<ControlsEntity> findControlArrayByFormId(Integer id) {
        ArrayList<ControlsEntity> result = null;

        try {
            EntityCollection controls = findControlByFormId(id);
            if(controls == null || controls.count() <= 0) {
                return result;
            }
            result = new ArrayList<ControlsEntity>();
            for (Map.Entry<String, Entity> entry : controls.getRowCollection()) {
                ControlsEntity entity = (ControlsEntity) entry.getValue();
                result.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The id is appended as text into the SQL. Rows come back ordered by sort ascending, matching
     * the indexes that ControlSortFragment.getControls assigns.
     */
    public EntityCollection findControlByFormId(Integer id) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT * FROM ");
        sql.append("controls");
        sql.append(" WHERE ");
        sql.append("form_id");
        sql.append("=");
        sql.append(id);
        //sort
        sql.append(" ORDER BY  ");
        sql.append("sort");
        sql.append(" ASC  ");
        sql.append(";");

        EntityCollection controls = mDataAcceser.select(sql, new ControlsEntity());

        return controls;
    }

    /**
     * WRAP_CONTENT (-2) gives "Auto" and MATCH_PARENT (-1) gives "Max"; any other size is shown as
     * its number, so 120 gives "120".
     */
    public static String getLayoutSizeLabel(int size) {
        String label;
        switch (size) {
            case LayoutParams.WRAP_CONTENT:
                label = "Auto";
                break;
            case LayoutParams.MATCH_PARENT:
                label = "Max";
                break;
            default:
                label = String.valueOf(size);
        }
        return label;
    }

    public void build(LinearLayout formContainer, FormsEntity formsEntity) {


    }

    /**
     * Clears the container and then builds each control in LAYOUT_VIEW mode. Text inputs get a
     * watcher whose auto-indent comes from the key_auto_indent preference, defaulting to true.
     */
    public void build(Activity activity, LinearLayout llParentGroup, FormsEntity formEntity, EntityCollection controls) {

        llParentGroup.removeAllViews();
        for (Map.Entry<String, Entity> entry : controls.getRowCollection()) {
            AbstractControl control = AbstractControl.createViewFromEntity((ControlsEntity) entry.getValue(),
                    activity, AbstractControl.LAYOUT_VIEW);

            View v = control.getView();
            if (v instanceof EditText) {
                Boolean isAutoIndent = PreferenceHelper.getStringConvBoolean(mContext, "key_auto_indent", true);
                EditTextWacher watcher = new EditTextWacher((EditText) v);
                ((EditText) v).addTextChangedListener(watcher);
                watcher.setAutoIndent(isAutoIndent);
            }
            // The view is added before its layout params are cast, because addView gives the child
            // LinearLayout params when it has none.
            llParentGroup.addView(v);
            // Expects each view to carry an Attribute under tag_attribute. Each margin falls back
            // to its default when the attribute has no value.
            Attribute attr = (Attribute) v.getTag(R.string.tag_attribute);
            ((LinearLayout.LayoutParams) v.getLayoutParams()).topMargin = attr.getInteger(Attribute.MARGIN_TOP_INDEX, Attribute.MARGIN_DEFAULT_TOP);
            ((LinearLayout.LayoutParams) v.getLayoutParams()).rightMargin = attr.getInteger(Attribute.MARGIN_RIGHT_INDEX, Attribute.MARGIN_DEFAULT_RIGHT);
            ((LinearLayout.LayoutParams) v.getLayoutParams()).bottomMargin = attr.getInteger(Attribute.MARGIN_BOTTOM_INDEX, Attribute.MARGIN_DEFAULT_BOTTOM);
            ((LinearLayout.LayoutParams) v.getLayoutParams()).leftMargin = attr.getInteger(Attribute.MARGIN_LEFT_INDEX, Attribute.MARGIN_DEFAULT_LEFT);
            setGravity(v, attr);

        }
    }

    /**
     * Only TextViews, EditText included, are affected. Value 0 gives left, 1 top centred, 2 right,
     * 3 bottom centred, and 4 or any other value gives centre.
     */
    private void setGravity(View v, Attribute attr) {
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            int attrGravity = attr.getInteger(Attribute.GRAVITY_INDEX, Attribute.GRAVITY_DEFAULT);
            int gravity = Gravity.CENTER;
            switch (attrGravity) {
                case 0:
                    gravity = Gravity.LEFT;
                    break;
                case 1:
                    gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    break;
                case 2:
                    gravity = Gravity.RIGHT;
                    break;
                case 3:
                    gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    break;
                case 4:
                    gravity = Gravity.CENTER;
                    break;
                default:
                    break;
            }
            tv.setGravity(gravity);
        }
    }

    /**
     * Each delete swallows its own exceptions, so the controls are still deleted if deleting the
     * form row fails.
     */
    public void deleteFormWithControl(int fid) {
        deleteFormById(fid);
        deleteControlsByFormId(fid);
    }

}
