package com.gw.gwmobil;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView, deren Schrift resizeText so weit verkleinert, bis der Text in die Breite passt.
 */
public class AutoResizeTextView extends TextView {

	// kleinste Schriftgroesse in Pixel
	static final float MIN_TEXT_SIZE = 8;

	public AutoResizeTextView(Context context) {
		super(context);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void resizeText() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		CharSequence text = getText();
		// Ohne Breite (noch nicht ausgelegt) oder ohne Text gibt es nichts anzupassen
		if (width <= 0 || text == null || text.length() == 0)
			return;
		float size = getTextSize();
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(size);
		while (size > MIN_TEXT_SIZE && paint.measureText(text, 0, text.length()) > width) {
			size -= 1;
			paint.setTextSize(size);
		}
		setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
	}
}
