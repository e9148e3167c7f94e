/*
 * Edits the attribute list of one form control passed in as a serialized ControlsEntity, then
 * returns the updated entity with its list position. Each attribute the control supports becomes a
 * row in either the primary or the options container. The attribute key is kept as the name
 * label's tag and the stored value as the field's tag. Saving and previewing both rebuild the
 * entity's single attribute string from those rows. Any text change sets an edited flag that makes
 * cancel and back ask for confirmation before leaving.
 */
package net.calretor.bridge.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import net.calretor.bridge.R;
import net.calretor.bridge.entities.ControlsEntity;
import net.calretor.bridge.entities.FormsEntity;
import net.calretor.bridge.models.FormBuilder;
import net.calretor.bridge.models.form.AbstractControl;
import net.calretor.bridge.models.form.Attribute;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.util.StringUtil;
import net.calretor.framework.view.DialogUtil;
import net.calretor.framework.view.FontAwesomeTextBase;

public class ControlAttributeActivity extends BridgeActivityBase implements View.OnClickListener {

    LinearLayout mllAttributeContainer;
    LinearLayout mllAttributeContainerOptions;
    LinearLayout mllAttributeMarginBottom, mllAttributeMarginLeft, mllAttributeMarginRight, mllAttributeMarginTop;
    LinearLayout mllAttributeNewLine;
    ControlsEntity mCurrentControlsEntity;
    /**
     * Position of the control in the caller's list, read from the intent and sent back unchanged;
     * stays -1 when the extra is missing.
     */
    int mCurrentControlPostion = -1;

    FormBuilder mformBuilder;
    Button mbtnFooterCancel, mbtnFooterOk, btnFooterPreview;
    /**
     * Turns true on the first text change in any attribute field and is never cleared, so once
     * set, every cancel or back asks first.
     */
    Boolean misEdit = false;

    public ControlAttributeActivity() {
        super(R.layout.control_attribute);
    }

    @Override
    public void onClick(View v) {
        if (v == mbtnFooterOk) {
            resultAttribute();

        } else if (v == mbtnFooterCancel) {
            if (misEdit) {
                DialogUtil.showConfirm(this, R.string.template_quit_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (v == btnFooterPreview) {
            showFormPreview();
        } else {
            super.onClick(v);
        }
    }

    private void showFormPreview() {

        // Rebuild the attribute string first so the preview shows the current edits, not the
        // values the screen opened with.
        bindToEntity();
        // The preview gets a throwaway form holding just this control, named after the header
        // title.
        EntityCollection controls = new EntityCollection();
        controls.add(mCurrentControlsEntity);

        FormsEntity formsEntity = new FormsEntity();
        formsEntity.setName(mHeaderTitle.getText().toString());

        showFormView(formsEntity, controls);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the key-down of back is intercepted, and only after an edit; returning true
        // consumes it so the activity stays open until the dialog's confirm finishes it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && misEdit) {
            DialogUtil.showConfirm(this, R.string.template_quit_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only finishes here; with no result set, the caller sees the default
                    // cancelled result.
                    finish();
                }
            });
            return true;
        }
        return super.dispatchKeyEvent(event);

    }

    private void resultAttribute() {

        // The entity's attribute string must be refreshed before it is put into the result, or the
        // caller gets the old values.
        bindToEntity();
        Intent data = new Intent();
        // The same extra keys the incoming intent used carry the entity and position back.
        data.putExtra("intent_key_entity", mCurrentControlsEntity);
        data.putExtra("intent_key_position", mCurrentControlPostion);
        setResult(RESULT_OK, data);
        finish();

    }

    private void bindToEntity() {

        // Primary rows come first and option rows are appended after them, so the stored string
        // lists all primary attributes before any option.
        String attrsPrimary = viewToEntityPrimary();
        String attrs = viewToEntityOptions(attrsPrimary);
        mCurrentControlsEntity.setAttr(attrs);

    }

    private String viewToEntityPrimary() {

        StringBuilder attrs = new StringBuilder();
        ViewGroup vg = mllAttributeContainer;
        TextView vn;
        EditText ev;
        ViewGroup containerName;
        ViewGroup container;

        // Each primary row is a group whose child 0 is a nested group holding the name label at
        // its index 1, while the value field is the row's own child 1.
        int size = vg.getChildCount();
        int nameIndex = 1;
        int valueIndex = 1;

        for (int i = 0; i < size; i++) {
            container = (ViewGroup) vg.getChildAt(i);
            containerName = (ViewGroup) container.getChildAt(0);// name container
            vn = (TextView) containerName.getChildAt(nameIndex);
            // The label's tag is the attribute key and the field's tag is the raw stored value,
            // both set when the row was built.
            String name = vn.getTag().toString();
            ev = (EditText) container.getChildAt(valueIndex);
            String value = ev.getTag().toString();

            // free-text attributes take the edited text, others keep the stored tag value
            if (name.equals(Attribute.TEXT_INDEX) || name.equals(Attribute.LABEL_INDEX) || name.equals(Attribute.ITEMS_INDEX) || name.equals(Attribute.HINT_INDEX))
                value = ev.getText().toString();

            // The attribute splitter goes only between entries: rows (a, 1) and (b, 2) give a,
            // param splitter, 1, attribute splitter, b, param splitter, 2.
            if (attrs.length() > 0) {
                attrs.append(Attribute.ATTR_SPLITTER);
            }

            attrs.append(name);
            attrs.append(Attribute.ATTR_PARAM_SPLITTER);
            attrs.append(value);
        }
        return attrs.toString();
    }

    private String viewToEntityOptions(String attrPrimary) {

        ViewGroup vg = mllAttributeContainerOptions;
        TextView vn;
        EditText ev;

        // Seeded with the primary string, so the first option gets a leading splitter only when at
        // least one primary row exists.
        StringBuilder attrs = new StringBuilder(attrPrimary);
        ViewGroup container;
        int size = vg.getChildCount();
        // Option rows hold the name label and value field directly, at indexes 1 and 2 of the row.
        int nameIndex = 1;
        int valueIndex = 2;
        for (int i = 0; i < size; i++) {
            container = (ViewGroup) vg.getChildAt(i);
            vn = (TextView) container.getChildAt(nameIndex);
            String name = vn.getTag().toString();
            ev = (EditText) container.getChildAt(valueIndex);
            String value = ev.getTag().toString();

            // Same free-text set as for primary rows; every other option keeps the raw value from
            // the tag, not the label shown.
            if (name.equals(Attribute.LABEL_INDEX) || name.equals(Attribute.TEXT_INDEX) || name.equals(Attribute.ITEMS_INDEX) || name.equals(Attribute.HINT_INDEX))
                value = ev.getText().toString();

            if (attrs.length() > 0) {
                attrs.append(Attribute.ATTR_SPLITTER);
            }

            attrs.append(name);
            attrs.append(Attribute.ATTR_PARAM_SPLITTER);
            attrs.append(value);
        }
        return attrs.toString();
    }

    @Override
    protected void bindView() {

        mllAttributeContainer = (LinearLayout) findViewById(R.id.llAttributeContainer);
        mllAttributeContainerOptions = (LinearLayout) findViewById(R.id.llAttributeContainerOptions);

        btnFooterPreview = (Button) findViewById(R.id.btnFooterPreview);
        btnFooterPreview.setVisibility(View.VISIBLE);
        mbtnFooterCancel = (Button) findViewById(R.id.btnFooterCancel);
        mbtnFooterOk = (Button) findViewById(R.id.btnFooterOk);
    }

    @Override
    protected void bindListener() {
        mbtnFooterCancel.setOnClickListener(this);
        mbtnFooterOk.setOnClickListener(this);
        btnFooterPreview.setOnClickListener(this);
    }

    @Override
    protected void initView() {

        // Without the entity extra there is nothing to edit, so the screen closes before any field
        // is read, and the return keeps the rest from running.
        if (!getIntent().hasExtra("intent_key_entity")) {
            finish();
            return;
        }

        mCurrentControlsEntity = (ControlsEntity) getIntent().getSerializableExtra("intent_key_entity");
        mCurrentControlPostion = getIntent().getIntExtra("intent_key_position", -1);

        initAttributes(mCurrentControlsEntity);
        // Title example: type name T with extra "Name" gives "T | Name"; a missing or empty extra
        // gives just "T".
        String title = getIntent().getStringExtra("intent_key_title");
        if (!StringUtil.isEmpty(title)) {
            title = " | " + title;
        } else {
            title = "";
        }
        title = AbstractControl.getTypeName(this, mCurrentControlsEntity) + title;
        mHeaderTitle.setText(title);

    }

    private void initAttributes(ControlsEntity entity) {

        // The control is built from the field entity in layout-build mode; its attribute carries
        // the saved values and its holder the set of attributes to show.
        AbstractControl control = AbstractControl.createViewFromEntity(mCurrentControlsEntity, this, AbstractControl.LAYOUT_BUILD);
        Attribute attrDb = control.getAttribute();
        Attribute attrHolder = control.getAttributeHolder();

        // add DB saved Attribute to Attribute holder, put saved value.
        for (Map.Entry<String, String> entry : attrHolder.getAttributeSet().entrySet()) {
            // Rows follow the holder's iteration order; a saved attribute the holder lacks gets no
            // row, so it is left out when the string is rebuilt on save.
            String attrName = entry.getKey();
            String attrValue = entry.getValue();
            if (attrDb.contain(attrName)) {
                attrValue = attrDb.getValue(attrName);
            }
            addAttrView(entity.getType(), attrName, attrValue);
        }
    }

    private void addAttrView(int type, final String attrName, String attrValue) {

        LayoutInflater inflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View container;
        int rowLayoutId = R.layout.control_attribute_option_row;
        ViewGroup parent = mllAttributeContainerOptions;
        // Primary attributes use the row layout with the nested name group and go to the primary
        // container; all others use the option row layout, matching the child indexes the two
        // readers expect.
        if (Attribute.isPrimaryAttribute(attrName)) {
            rowLayoutId = R.layout.control_attribute_row;
            parent = mllAttributeContainer;
        }
        container = inflater.inflate(rowLayoutId, null);

        FontAwesomeTextBase faIcon = (FontAwesomeTextBase) container.findViewById(R.id.faIcon);
        faIcon.setIcon(Attribute.getIcon(attrName));

        TextView tv = (TextView) container.findViewById(R.id.tvName);
        String name = Attribute.getName(getApplicationContext(), attrName);
        tv.setText(name);
        // The tag keeps the key because the label shows a display name instead.
        tv.setTag(attrName);
        final EditText et = (EditText) container.findViewById(R.id.etValue);

        et.setText(attrValue);
        // The tag keeps the raw stored value; the text may be swapped below for a label, and
        // saving reads the tag for those attributes.
        et.setTag(attrValue);
        // Tapping the field opens the attribute's input dialog, seeded from the tag.
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttributeDialog(et, attrName);
            }
        });

        if (attrName.equals(Attribute.TEXT_COLOR_INDEX)) {

            // Both color attributes tint the value text with the parsed color as a visual cue.
            int color = AbstractControl.parseColor(attrValue);
            et.setTextColor(color);

        } else if (attrName.equals(Attribute.BG_COLOR_INDEX)) {
            int color = AbstractControl.parseColor(attrValue);
            et.setTextColor(color);
        } else if (attrName.equals(Attribute.HINT_INDEX)) {
            et.setHint(R.string.attr_hint_hint);
        } else if (attrName.equals(Attribute.ITEMS_INDEX)) {
            et.setGravity(Gravity.LEFT | Gravity.TOP);
            et.setLines(4);
            et.setSingleLine(false);
            et.setHint(R.string.attr_items_hint);
        } else if (attrName.equals(Attribute.LAYOUT_HEIGHT_INDEX) || attrName.equals(Attribute.LAYOUT_WIDTH_INDEX)) {
            // Width and height values must be integer strings for Integer.valueOf, which otherwise
            // throws NumberFormatException; the field then shows the size label.
            et.setText(FormBuilder.getLayoutSizeLabel(Integer.valueOf(attrValue)));
        } else if (attrName.equals(Attribute.CALENDAR_VIEW_INDEX) || attrName.equals(Attribute.CALENDAR_SPINNER_INDEX)) {
            // Choice attributes show the label that the matching string array gives for the stored
            // value, while the tag keeps the value itself.
            et.setText(Attribute.getSelectedLabel(getApplicationContext(), R.array.calenar_view, attrValue));
        } else if (attrName.equals(Attribute.REQUEST_FOCUS_INDEX)) {
            et.setText(Attribute.getSelectedLabel(getApplicationContext(), R.array.request_focus_view, attrValue));
        } else if (attrName.equals(Attribute.CURRENT_DATETIME_INDEX)) {
            et.setText(Attribute.getSelectedLabel(getApplicationContext(), R.array.current_datetime, attrValue));
        } else if (attrName.equals(Attribute.GRAVITY_INDEX)) {
            et.setText(Attribute.getSelectedLabel(getApplicationContext(), R.array.gravity, attrValue));
        } else if (attrName.equals(Attribute.INPUT_TYPE_INDEX)) {
            et.setText(Attribute.getSelectedLabel(getApplicationContext(), R.array.input_type, attrValue));
        } else if (attrName.equals(Attribute.SINGLE_LINE_INDEX)) {
            et.setText(Attribute.getSelectedLabel(getApplicationContext(), R.array.single_line_name, attrValue));
        } else if (attrName.equals(Attribute.SHOW_NEWLINE)) {
            et.setText(Attribute.getSelectedLabel(getApplicationContext(), R.array.auto_new_line, attrValue));
        } else if (attrName.equals(Attribute.OUTPUT_LABEL_INDEX)) {
            et.setText(Attribute.getSelectedLabel(getApplicationContext(), R.array.output_label, attrValue));
        } else if (attrName.equals(Attribute.TIME_24_HOUR_VIEW_INDEX)) {
            et.setText(Attribute.getSelectedLabel(getApplicationContext(), R.array.time_24_hour_view, attrValue));
        } else if (attrName.equals(Attribute.SHOW_POPUP_INDEX)) {
            et.setText(Attribute.getSelectedLabel(getApplicationContext(), R.array.show_popup, attrValue));
        }
        // Added after every setText above, so filling the row does not mark the screen as edited.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                misEdit = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        parent.addView(container);
    }

    private void showAttributeDialog(EditText v, final String attrName) {

        // The dialog is given the raw stored value from the tag, not the possibly relabelled text.
        String value = v.getTag().toString();

        Attribute.showInputDialog(this, v, attrName, value);
    }

    @Override
    protected void initModel() {
        mformBuilder = new FormBuilder(getApplicationContext());
    }
}
