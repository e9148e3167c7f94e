/*
 * Shows the plant layout with no title bar and does nothing else.
 */
package net.calretor.bridge.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import net.calretor.bridge.R;

public class plant extends Activity
{

    //===================
    /**
     *  onCreate()
     *  main screen initial process
     * */
    //===================
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.plant);
    }

}
