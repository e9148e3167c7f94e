/*
 * Lets the user choose a layout size under a caller-given title: fill parent, wrap content, or a
 * manual value set on a SeekBar. Checking a radio button drives the bar. The first two choices
 * disable it and label ViewGroup.LayoutParams.MATCH_PARENT or WRAP_CONTENT, and manual re-enables
 * it. initSizeType applies the constructor's current value after the listeners exist. On OK,
 * DialogBase calls setResult, which reports getValue's -1, -2 or bar progress as a string, while
 * Default reports defaultValue instead.
 */
package net.calretor.bridge.activities.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import net.calretor.bridge.R;
import net.calretor.bridge.models.FormBuilder;

public class LayoutSizeDialog extends DialogBase implements View.OnClickListener{

    private int mProgressMax=100;
    private int mProgressMin=10;
    private int mProgress;
    private String mTitle="";
    private TextView mTvProgress;
    private RadioGroup mrgSizeType;
    private RadioButton mrbWrapContent,mrbFillParent,mrbManual;
    SeekBar msbProgress;

    /**
     * current may be a size, or -1 or -2 for fill or wrap. Max and min bound the bar.
     */
    public LayoutSizeDialog(Context context,String title, int current,int max,
                            int min, int defaultValue, OnChangedListener listener){
        super(context);
        mTitle=title;
        mListener=listener;
        mProgress=current;
        mProgressMax=max;
        mProgressMin=min;
        mDefault=String.valueOf(defaultValue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base call sets the layout, title and OK, Cancel and Default buttons, so views are
        // looked up only after it.
        super.onCreate(R.layout.dialog_layout_size, mTitle, savedInstanceState);
        mTvProgress=(TextView)findViewById(R.id.tvProgress);
        mrgSizeType =(RadioGroup) findViewById(R.id.rgSizeType);
        mrbWrapContent =(RadioButton) findViewById(R.id.rbWrapContent);
        mrbFillParent =(RadioButton) findViewById(R.id.rbFillParent);
        mrbManual =(RadioButton) findViewById(R.id.rbManual);

        msbProgress=(SeekBar) findViewById(R.id.sbValue);
        msbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateProgressLabel(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls arrive with fromUser false and pass through
                // unclamped, which also stops the correction below from recursing. For example,
                // with min 10 a drag to 3 sets the bar to 10 and the label shows 10.
                if(fromUser){
                    progress=progress<=mProgressMin?mProgressMin:progress;
                    seekBar.setProgress(progress);
                    updateProgressLabel(progress);
                }
            }
        });

        // This is set up before initSizeType, so the first setChecked there already enables or
        // disables the bar.
        mrgSizeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                switch (checkId) {
                    case R.id.rbFillParent:
                        disableSeek(ViewGroup.LayoutParams.MATCH_PARENT);
                        break;
                    case R.id.rbWrapContent:
                        disableSeek(ViewGroup.LayoutParams.WRAP_CONTENT);
                        break;
                    default:
                        enableSeek();
                }
            }
        });
        initSizeType();
    }

    /**
     * The text comes from FormBuilder.getLayoutSizeLabel for the given size, including -1 and -2.
     */
    private void updateProgressLabel(int type){
        String info= FormBuilder.getLayoutSizeLabel(type);
        mTvProgress.setText(info);
    }

    private void initSizeType(){
        if(mProgress==ViewGroup.LayoutParams.MATCH_PARENT){
            mrbFillParent.setChecked(true);
        }else if(mProgress==ViewGroup.LayoutParams.WRAP_CONTENT){
            mrbWrapContent.setChecked(true);
        }else{
            mrbManual.setChecked(true);
        }
        // setMax comes before setProgress so a current value above the bar's initial max survives.
        // For -1 or -2 the bar starts at the minimum, while the label keeps the special value.
        msbProgress.setMax(mProgressMax);
        msbProgress.setProgress(mProgress<0?mProgressMin:mProgress);
        updateProgressLabel(mProgress);
    }

    private void disableSeek(int type){
        msbProgress.setEnabled(false);
        updateProgressLabel(type);
    }

    /**
     * On a switch back to manual, the label returns to whatever the bar last held rather than the
     * special value.
     */
    private void enableSeek(){
        msbProgress.setEnabled(true);
        updateProgressLabel(msbProgress.getProgress());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    /**
     * Reads the radio group, not mProgress, so it reflects the user's latest choice.
     */
    private int getValue(){
        switch (mrgSizeType.getCheckedRadioButtonId()) {
            case R.id.rbFillParent:
                return ViewGroup.LayoutParams.MATCH_PARENT;
            case R.id.rbWrapContent:
                return ViewGroup.LayoutParams.WRAP_CONTENT;
            default:
                return msbProgress.getProgress();
        }
    }

    @Override
    void setResult() {
        mListener.changed(String.valueOf(getValue()));
    }
}
