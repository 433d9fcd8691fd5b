/*
 * Makes a view take focus on touch-down and touch-up; ShowHtmlWidgetOperation attaches it to its
 * WebView only below Honeycomb.
 */
package mpayments.android.operation;

import android.view.MotionEvent;
import android.view.View;

class HtmlWidgetTouchListener implements View.OnTouchListener {
	final ShowHtmlWidgetOperation operation;
	
	HtmlWidgetTouchListener(ShowHtmlWidgetOperation operation) {
		this.operation = operation;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if (!v.hasFocus()) {
				v.requestFocus();
			}
			break;
		}

		// Returning false leaves the event unconsumed, so the WebView still handles the touch
		// itself.
		return false;
	}
}
