/*
 * Shows the splash layout for one second, then opens gwMainActivity and finishes, so Back from the
 * main screen does not return here.
 */
package com.gw.gwmobil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class gwSplashScreen extends Activity 
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        final Intent myIntent = new Intent(this, gwMainActivity.class);
        // The Handler is created on the main thread, so the delayed start runs there.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {	
            	// Left with Back within the second: the main screen is not opened.
            	if (isFinishing()) return;
            	startActivity(myIntent);
            	
            	finish();
            }
        }, 1000);
        
    }
}
