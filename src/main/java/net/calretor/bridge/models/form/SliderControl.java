/*
 * Picks an integer with a SeekBar inside the popup layout, with minus and plus keys stepping it by
 * one and a label mirroring the progress. initPopup reads the max, the min and the start value,
 * and a numeric previous text overrides the start value. It wires the listeners and only then sets
 * the progress. The SeekBar's own range starts at 0, so the minimum is kept by the change listener
 * snapping any lower progress back up. resultPopup returns the progress as a string.
 */
package net.calretor.bridge.models.form;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import net.calretor.bridge.R;
import net.calretor.bridge.entities.ControlsEntity;
import net.calretor.framework.util.StringUtil;
import net.calretor.framework.view.FontAwesomeTextBase;

public class SliderControl extends PopupControl{
	public SliderControl(Context context, int layoutMode,
			ControlsEntity controlsEntity) {
		super(context, TYPE_SLIDER, layoutMode, controlsEntity);
	}

	@Override
	protected void initAttribute(Attribute attribute) {
		attribute.append(Attribute.MAX_NUMBER_INDEX, Attribute.NUMBER_MAX_DEFAULT);
		attribute.append(Attribute.MIN_NUMBER_INDEX, Attribute.NUMBER_MIN_DEFAULT);
		attribute.append(Attribute.NUMBER_INITIAL_INDEX, Attribute.NUMBER_INITIAL_DEFAULT);
		attribute.append(Attribute.SHOW_POPUP_INDEX, Attribute.SHOW_POPUP_DEFAULT);
	}

	@Override
	public String getName() {
		return mContext.getString(R.string.control_type_slider_name);
	}

	@Override
	public String getIcon() {
		return mContext.getString(R.string.control_type_slider_icon);
	}

	@Override
	protected int getPopupLayoutResource() {
		return R.layout.dialog_slider;
	}

	@Override
	protected void initPopup(View dialogView, Attribute attribute, String defaultText) {
		final SeekBar seekBar = (SeekBar)dialogView.findViewById(R.id.sbValue);
		int maxSlider = attribute.getInteger(Attribute.MAX_NUMBER_INDEX, Attribute.NUMBER_MAX_DEFAULT);
		// The attribute max is used directly as the SeekBar max, and the SeekBar caps any progress
		// above it.
		seekBar.setMax(maxSlider);
		final int minSlider = attribute.getInteger(Attribute.MIN_NUMBER_INDEX, Attribute.NUMBER_MIN_DEFAULT);
		int valueSlider = attribute.getInteger(Attribute.NUMBER_INITIAL_INDEX, Attribute.NUMBER_INITIAL_DEFAULT);
		
		// 以前の値があれば
		try{
			if(StringUtil.isEmpty(defaultText)){
				
			} else {
				// A non-numeric previous value such as "abc" throws and is ignored, leaving the
				// configured initial value in place.
				valueSlider = Integer.valueOf(defaultText);
			}
		}catch(Exception e){
		
		}
		
		final TextView tv = (TextView)dialogView.findViewById(R.id.tvProgress);
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				updateProgressLabel(seekBar, tv);
			}
		
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// For example, with min 5, dragging to 3 snaps back to 5, and the label then shows
				// 5.
				if(progress <= minSlider){
					progress = minSlider;
				}
				
				seekBar.setProgress(progress);
				
				updateProgressLabel(seekBar, tv);
			}
		});
		
		FontAwesomeTextBase faMinus = (FontAwesomeTextBase)dialogView.findViewById(R.id.faMinus);
		faMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentProgress = seekBar.getProgress();
				// Stepping below the minimum is undone by the change listener. From 5 with min 5,
				// minus gives 4, which snaps back to 5.
				currentProgress = currentProgress-1;
				seekBar.setProgress(currentProgress);
				
				updateProgressLabel(seekBar, tv);
			}
		});
		
		FontAwesomeTextBase faPlus = (FontAwesomeTextBase)dialogView.findViewById(R.id.faPlus);
		faPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentProgress = seekBar.getProgress();
				currentProgress = currentProgress+1;
				seekBar.setProgress(currentProgress);
				
				updateProgressLabel(seekBar, tv);
			}
		});
		
		// This is set after the listener is attached, so a start value that differs from the
		// current progress is clamped and shown in the label. A start equal to the current
		// progress fires no listener, so the minimum and the label are applied here as well.
		seekBar.setProgress(Math.max(valueSlider, minSlider));
		updateProgressLabel(seekBar, tv);
	}
	
	private void updateProgressLabel(SeekBar seekBar, TextView tv){
		String progress = String.valueOf(seekBar.getProgress());
		
		tv.setText(progress);
	}

	@Override
	protected String resultPopup(View dialogView) {
		SeekBar numberPicker = (SeekBar)dialogView.findViewById(R.id.sbValue);
		// Reads the progress directly rather than the label, so the posted value is the clamped
		// SeekBar value.
		String strValue = String.valueOf(numberPicker.getProgress());
		return strValue;
	}
}
