/*
 * Shows a text-entry dialog whose field starts with the caller's text, and hands the edited text
 * to the caller's listener in setResult. The tag buttons all go through insertMsg, which puts
 * "$"-prefixed tokens (date, time, week, device, memory and storage) or date-pattern letters in
 * place of the current selection. The date-format button inserts "$df[]", puts the cursor inside
 * the brackets and swaps the main tag row for a row of pattern letters. The return button or the
 * Back key swaps the rows back. onCreate binds every view field, so clicks and key events depend
 * on it having run first.
 */
package net.calretor.bridge.activities.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.calretor.bridge.R;
import net.calretor.framework.app.view.ViewHelper;
import net.calretor.framework.view.FontAwesomeTextBase;

/**
 * Text input dialog with buttons that insert date/time and device format tags.
 */
public class TextDialog extends DialogBase
{
	/**
	 * Stays empty unless the constructor gets a title; onCreate passes it to the base together
	 * with the layout.
	 */
	private String mTitle="";
	EditText metText;
	/**
	 * When false, onCreate gives the field three lines of height; otherwise the layout's own
	 * setting is kept.
	 */
	boolean misSingleLine=true;
	FontAwesomeTextBase mibtnHelp;

	/**
	 * Each button is looked up in onCreate, and onClick tells them apart by reference, so every
	 * field here must be bound before a click can be routed.
	 */
	Button mbtnFormatImeDate,mbtnFormatImeNumber,mbtnFormatImeTel, mbtnFormatDate,
			mbtnFormatDateTime,
			mbtnFormatDateFormatReturn,
			mbtnFormatDateFormat,
			mbtnFormatTime,
			mbtnFormatForcus,
			mbtnFormatWeek,
			mbtnFormatBrand,
			mbtnFormatModel,
			mbtnFormatOS,
			mbtnFormatFreeMemory,
			mbtnFormatTotalSpace,
			mbtnFormatTotalSpaceEx,
			mbtnFormatFreeSpace,
			mbtnFormatFreeSpaceEx,
			mbtnFormatEverNoteBook,
			mbtnFormatDateFormat_y,
			mbtnFormatDateFormat_M,
			mbtnFormatDateFormat_MM,
			mbtnFormatDateFormat_d,
			mbtnFormatDateFormat_dd,
			mbtnFormatDateFormat_E,
			mbtnFormatDateFormat_a,
			mbtnFormatDateFormat_H,
			mbtnFormatDateFormat_K,
			mbtnFormatDateFormat_m,
			mbtnFormatDateFormat_s,
			mbtnFormatDateFormat_S;

	/**
	 * The main tag row and the pattern-letter row take turns on screen, switched through
	 * ViewHelper's hide and show animations.
	 */
	LinearLayout mllFormatMainTag,mllFormatMainTagDateFormat;
	/**
	 * Only stores the arguments; no view exists until onCreate, where the stored text in mDefault
	 * becomes the field's starting content.
	 */
	public TextDialog(Context context,String title, String textMsg, boolean isSingleLine,OnChangedListener listener){
		super(context);
		mTitle=title;
		mListener=listener;
		mDefault=textMsg;
		misSingleLine=isSingleLine;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(R.layout.dialog_text,mTitle ,savedInstanceState);
		
	    metText = (EditText)findViewById(R.id.etText);
	    if (misSingleLine==false) metText.setLines(3); 
	    metText.setText(mDefault);
	    mibtnHelp = (FontAwesomeTextBase)findViewById(R.id.ibtnHelp);
        mbtnFormatDateFormatReturn = (Button)findViewById(R.id.btnFormatDateFormatReturn);
		mbtnFormatImeDate = (Button)findViewById(R.id.btnFormatImeDate);
		mbtnFormatImeNumber = (Button)findViewById(R.id.btnFormatImeNumber);
		mbtnFormatImeTel = (Button)findViewById(R.id.btnFormatImeTel);
	    mbtnFormatDate = (Button)findViewById(R.id.btnFormatDate);
	    mbtnFormatDateTime = (Button)findViewById(R.id.btnFormatDateTime);
	    mbtnFormatDateFormat = (Button)findViewById(R.id.btnFormatDateFormat);
	    mbtnFormatTime = (Button)findViewById(R.id.btnFormatTime);
	    mbtnFormatForcus = (Button)findViewById(R.id.btnFormatForcus);
	    mbtnFormatWeek=(Button)findViewById(R.id.btnFormatWeek);
	    mbtnFormatModel=(Button)findViewById(R.id.btnFormatModel);
	    mbtnFormatBrand=(Button)findViewById(R.id.btnFormatBrand);
	    mbtnFormatOS=(Button)findViewById(R.id.btnFormatOS);
	    mbtnFormatFreeMemory=(Button)findViewById(R.id.btnFormatFreeMemory);
	    mbtnFormatTotalSpace=(Button)findViewById(R.id.btnFormatTotalSpace);
	    	    mbtnFormatTotalSpaceEx=(Button)findViewById(R.id.btnFormatTotalSpaceEx);
	    mbtnFormatFreeSpace=(Button)findViewById(R.id.btnFormatFreeSpace);
	    mbtnFormatFreeSpaceEx=(Button)findViewById(R.id.btnFormatFreeSpaceEx);
	    mbtnFormatEverNoteBook=(Button)findViewById(R.id.btnFormatEverNoteBook);
	    mllFormatMainTag = (LinearLayout)findViewById(R.id.llFormatMainTag);
	    mllFormatMainTagDateFormat= (LinearLayout)findViewById(R.id.llFormatMainTagDateFormat);
		mbtnFormatDateFormat_y = (Button) findViewById(R.id.btnFormatDateFormat_y);
		mbtnFormatDateFormat_M = (Button) findViewById(R.id.btnFormatDateFormat_M);
		mbtnFormatDateFormat_MM = (Button) findViewById(R.id.btnFormatDateFormat_MM);
		mbtnFormatDateFormat_d = (Button) findViewById(R.id.btnFormatDateFormat_d);
		mbtnFormatDateFormat_dd = (Button) findViewById(R.id.btnFormatDateFormat_dd);
		mbtnFormatDateFormat_E = (Button) findViewById(R.id.btnFormatDateFormat_E);
		mbtnFormatDateFormat_a = (Button) findViewById(R.id.btnFormatDateFormat_a);
		mbtnFormatDateFormat_H = (Button) findViewById(R.id.btnFormatDateFormat_H);
		mbtnFormatDateFormat_K = (Button) findViewById(R.id.btnFormatDateFormat_K);
		mbtnFormatDateFormat_m = (Button) findViewById(R.id.btnFormatDateFormat_m);
		mbtnFormatDateFormat_s = (Button) findViewById(R.id.btnFormatDateFormat_s);
		mbtnFormatDateFormat_S = (Button) findViewById(R.id.btnFormatDateFormat_S);
		
		// These five buttons are hidden but are still given listeners below; onClick has no branch
		// for them, so a click on one would go to the base class's onClick.
		mbtnFormatImeTel.setVisibility(View.GONE);
		mbtnFormatImeDate.setVisibility(View.GONE);
		mbtnFormatImeNumber.setVisibility(View.GONE);
		
		mbtnFormatForcus.setVisibility(View.GONE);
		mbtnFormatEverNoteBook.setVisibility(View.GONE);
		
		
		mibtnHelp.setOnClickListener(this);
		mbtnFormatDate.setOnClickListener(this);
		mbtnFormatImeDate.setOnClickListener(this);
		mbtnFormatImeNumber.setOnClickListener(this);
		mbtnFormatImeTel.setOnClickListener(this);
		mbtnFormatDateFormatReturn.setOnClickListener(this);
	    mbtnFormatDateTime.setOnClickListener(this);
	    mbtnFormatDateFormat.setOnClickListener(this);
	    mbtnFormatTime.setOnClickListener(this);
	    mbtnFormatForcus.setOnClickListener(this);
	    mbtnFormatWeek.setOnClickListener(this);
	    mbtnFormatBrand.setOnClickListener(this);
	    mbtnFormatModel.setOnClickListener(this);
	    mbtnFormatOS.setOnClickListener(this);
	    mbtnFormatFreeMemory.setOnClickListener(this);
	    mbtnFormatTotalSpace.setOnClickListener(this);
	    mbtnFormatTotalSpaceEx.setOnClickListener(this);
	    mbtnFormatFreeSpace.setOnClickListener(this);
		mbtnFormatFreeSpaceEx.setOnClickListener(this);
		mbtnFormatDateFormat_y.setOnClickListener(this);
		mbtnFormatDateFormat_M.setOnClickListener(this);
		mbtnFormatDateFormat_MM.setOnClickListener(this);
		mbtnFormatDateFormat_d.setOnClickListener(this);
		mbtnFormatDateFormat_dd.setOnClickListener(this);
		mbtnFormatDateFormat_E.setOnClickListener(this);
		mbtnFormatDateFormat_a.setOnClickListener(this);
		mbtnFormatDateFormat_H.setOnClickListener(this);
		mbtnFormatDateFormat_K.setOnClickListener(this);
		mbtnFormatDateFormat_m.setOnClickListener(this);
		mbtnFormatEverNoteBook.setOnClickListener(this);
		mbtnFormatDateFormat_s.setOnClickListener(this);
		mbtnFormatDateFormat_S.setOnClickListener(this);
	    // Puts the cursor at the end, so a first tag press appends: with starting text "abc" the
	    // cursor sits at 3.
	    metText.setSelection(metText.length());
	    metText.requestFocus();
	    // Asks for the soft keyboard to be shown with the dialog instead of waiting for a tap on
	    // the field.
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	@Override
	void setResult(){
		// Sends the field's current text, tags included, to the listener given to the constructor.
		mListener.changed(metText.getText().toString());
	 }
    /**
     * Used by both the return button and the Back key, so the two ways out of the pattern row
     * behave the same.
     */
    private void hideDateFormatItems() {
    	ViewHelper.animationHide(mllFormatMainTagDateFormat); 
    	ViewHelper.animationVisible(mllFormatMainTag); 
	}
	@Override
	public void onClick(View v) {
		if (v== mbtnFormatDateFormatReturn){
			hideDateFormatItems();
		}else if (v== mibtnHelp){
			// The help text opens in a separate alert on top of this dialog, and the typed text is
			// left as it is.
			showInformation(R.string.dialog_title_info,R.string.template_input_help);
		}else if (v== mbtnFormatDateFormat_y){
			// Pattern letters are inserted bare, so they land inside the brackets of "$df[]". From
			// "$df[]" with the cursor inside, pressing y and then MM gives "$df[yMM]".
			insertDateFormat("y");
		}else if (v== mbtnFormatDateFormat_M){
			insertDateFormat("M");
		}else if (v== mbtnFormatDateFormat_MM){
			insertDateFormat("MM");
		}else if (v== mbtnFormatDateFormat_d){
			insertDateFormat("d");
		}else if (v== mbtnFormatDateFormat_dd){
			insertDateFormat("dd");
		}else if (v== mbtnFormatDateFormat_E){
			insertDateFormat("E");
		}else if (v== mbtnFormatDateFormat_a){
			insertDateFormat("a");
		}else if (v== mbtnFormatDateFormat_H){
			insertDateFormat("H");
		}else if (v== mbtnFormatDateFormat_K){
			insertDateFormat("K");
		}else if (v== mbtnFormatDateFormat_m){
			insertDateFormat("m");
		}else if (v== mbtnFormatDateFormat_s){
			insertDateFormat("s");
		}else if (v== mbtnFormatDateFormat_S){
			insertDateFormat("S");
		}
			else if(v==mbtnFormatDateFormat){
			// Unlike the other tag buttons, this one also changes which button row is shown.
			insertFormatDateFormat(v);
		} else if(v==mbtnFormatDate){
			insertFormatDate(v);  	    	
		} else if(v==mbtnFormatDateTime){
			insertFormatDateTime(v);
		} else if(v==mbtnFormatTime){
			insertFormatTime(v);
		} else if(v==mbtnFormatWeek){
			// The remaining buttons each insert a fixed token; the text returned by setResult
			// keeps these tokens exactly as typed.
			insertMsg("$week");
		} else if(v==mbtnFormatBrand){
			insertMsg("$brand");
		} else if(v==mbtnFormatModel){
			insertMsg("$model");
		} else if(v==mbtnFormatOS){
			insertMsg("$os");
		} else if(v==mbtnFormatFreeMemory){
			insertMsg("$fmemory");
		} else if(v==mbtnFormatTotalSpace){
			insertMsg("$totalspace");
		} else if(v==mbtnFormatTotalSpaceEx){
			insertMsg("$totalsdspace");
		} else if(v==mbtnFormatFreeSpace){
			insertMsg("$fspace");
		} else if(v==mbtnFormatFreeSpaceEx){
			insertMsg("$fsdspace");
		}else {
			super.onClick(v);
		}
	}

    private void insertFormatDate(View v) {
		insertMsg("$dt");
	}
	private void insertDateFormat(String df) {
		insertMsg(df);
	}
	// Replaces the current selection (or inserts at the cursor) with the given text
	private void insertMsg(String msg){
	    // A selection dragged backwards gives a start greater than its end. The min and max below
	    // put them in order: start 5 and end 2 replace characters 2 to 5. A plain cursor (start
	    // equal to end) inserts without removing anything.
	    int start = metText.getSelectionStart();
	    int end = metText.getSelectionEnd();
	    Editable editable =  metText.getText();
	    editable.replace(Math.min(start, end), Math.max(start, end), msg);
	}

	private void insertFormatDateFormat(View v) {
		// With "ab" and the cursor at 2, the field becomes "ab$df[]". The step below then moves
		// the cursor from 7 to 6, which relies on the cursor ending after the inserted text.
		insertMsg("$df[]");
		// place the cursor between the brackets
		metText.setSelection(metText.getSelectionEnd()-1);
		// Hides the main tags so that only pattern letters can be added while the cursor is inside
		// the brackets.
		ViewHelper.animationHide(mllFormatMainTag);
		ViewHelper.animationVisible(mllFormatMainTagDateFormat);
	}
	private void insertFormatDateTime(View v) {
		insertMsg("$dts");
	}
	private void insertFormatTime(View v) {
		insertMsg("$ts");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret=false;
        // A Back press while the pattern row is visible only closes that row. Returning true keeps
        // the dialog itself open; any other key, or Back with the row hidden, gets the default
        // handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            // EditText.VISIBLE is the same constant as View.VISIBLE, inherited through View.
            if(mllFormatMainTagDateFormat.getVisibility()==EditText.VISIBLE){
				hideDateFormatItems();
				ret=true;
			} else{
				ret=super.dispatchKeyEvent(event);
			}
        } else {
    		ret=super.dispatchKeyEvent(event);
        }
		return ret;
	}

	/**
	 * The title and message ids are shown with one button that closes the box.
	 */
	protected void showInformation(int title,int msg) {
		  AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
		  dialog.setTitle(title);
		  dialog.setMessage(msg);
		  // Dismissing from the close button closes only this alert, so the text dialog underneath
		  // stays open with its content.
		  dialog.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		  dialog.show();
	}

}
