package com.gw.gwmobil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Panel im Layout main (Impressum und Einstellungen), das gwMainActivity ein- und ausblendet.
 */
public class gwImpressum extends LinearLayout {

	public gwImpressum(Context context) {
		super(context);
	}

	public gwImpressum(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
