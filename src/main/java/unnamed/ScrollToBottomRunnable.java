/*
 * Scrolls a ScrollView fully to its bottom when run. The listener argument is accepted but not
 * kept.
 */
package unnamed;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {

	ScrollToBottomRunnable(TestfunctionSendListener listener, ScrollView view) {
	    this.scrollView = view;
	}
	
    @Override
    public void run() {
    	scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
    
    private ScrollView scrollView;

}
