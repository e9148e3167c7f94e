/*
 * Lets the user pick a whole number with a SeekBar or with plus and minus icons, shows it in a
 * label, and reports it as a string when OK runs setResult. The constructor's current, max and min
 * set up the bar in onCreate, and every change path refreshes the label from the bar itself.
 * Clicks on the icons are handled here, and all others go to DialogBase for OK, Cancel and
 * Default.
 */
package net.calretor.bridge.activities.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import net.calretor.bridge.R;
import net.calretor.framework.view.FontAwesomeTextBase;

public class ScaleDialog extends DialogBase{

    private int mProgressMax=100;
    private int mProgressMin=10;
    private int mProgress;
    private String mTitle="";
    private TextView mTvProgress;
    FontAwesomeTextBase mfaPlus,mfaMinus;
    SeekBar msbProgress;

    /**
     * defaultValue becomes the string sent by the Default button. current is shown as given, even
     * if it is below min.
     */
    public ScaleDialog(Context context, String title, int current,int max,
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
        super.onCreate(R.layout.dialog_scale, mTitle, savedInstanceState);
        mTvProgress=(TextView)findViewById(R.id.tvProgress);
        msbProgress=(SeekBar) findViewById(R.id.sbValue);

        // Both icons send clicks to this dialog's onClick, which checks them before the base
        // buttons.
        mfaPlus=(FontAwesomeTextBase)findViewById(R.id.faPlus);
        mfaPlus.setOnClickListener(this);
        mfaMinus=(FontAwesomeTextBase)findViewById(R.id.faMinus);
        mfaMinus.setOnClickListener(this);

        msbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateProgressLabel();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Drags below the minimum snap back to it: with min 10, a drag to 2 gives 10.
                // setProgress from code reports fromUser false, so this does not recurse.
                if(fromUser){
                    progress=progress<=mProgressMin?mProgressMin:progress;
                    seekBar.setProgress(progress);
                    updateProgressLabel();
                }
            }
        });

        msbProgress.setMax(mProgressMax);
        msbProgress.setProgress(mProgress);
        updateProgressLabel();
    }

    /**
     * Reads the bar rather than a passed value, so the label matches what setResult will report.
     */
    private void updateProgressLabel(){
        String info= String.valueOf(msbProgress.getProgress());
        mTvProgress.setText(info);
    }

    @Override
    void setResult() {
        mListener.changed(String.valueOf(msbProgress.getProgress()));
    }

    @Override
    public void onClick(View view) {
        // Each tap moves the value one step; minus stops at the minimum, and the SeekBar keeps it
        // within 0..max.
        if(view==mfaPlus){
            int progress=msbProgress.getProgress();
            msbProgress.setProgress(++progress);
            updateProgressLabel();
        }else if(view==mfaMinus){
            int progress=msbProgress.getProgress();
            msbProgress.setProgress(Math.max(--progress,mProgressMin));
            updateProgressLabel();
        }else{
            super.onClick(view);
        }
    }
}
