// Stand-in for TeeChart's ChartView activity (a commercial chart library that is not served):
// a chart screen that opens with no chart drawn.
package com.steema.teechart.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ChartView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
	}
}
