/*
 * Shared base for the settings dialogs: a subclass calls the three-argument onCreate from its own
 * onCreate to inflate its layout, set the title and wire OK, Cancel and Default to onClick. OK
 * runs the subclass's setResult and then closes, Default reports mDefault, and Cancel closes
 * without reporting.
 */
package net.calretor.bridge.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.calretor.bridge.R;

public abstract class DialogBase extends Dialog implements View.OnClickListener {
    protected String mDefault = "";
    protected OnChangedListener mListener;
    protected Button mbtnOk,mbtnCancel,mbtnDefault;
    public DialogBase(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Every layout passed here must contain btnOk, btnCancel and btnDefault, or the listener calls
     * throw NullPointerException.
     */
    public void onCreate(int layoutId,String title, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        setTitle(title);
        mbtnOk = (Button) findViewById(R.id.btnOk);
        mbtnOk.setOnClickListener(this);
        mbtnCancel = (Button) findViewById(R.id.btnCancel);
        mbtnCancel.setOnClickListener(this);
        mbtnDefault = (Button) findViewById(R.id.btnDefault);
        mbtnDefault.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mbtnOk) {
            setResult();
            this.dismiss();
        } else if (view == mbtnCancel) {
            this.dismiss();
        }else if(view==mbtnDefault){
            mListener.changed(mDefault);
            this.dismiss();
        }
    }

    public interface OnChangedListener {
        public void changed(String value);
    }

    /**
     * Called only on OK, before the dialog is dismissed.
     */
    abstract void setResult();
}
