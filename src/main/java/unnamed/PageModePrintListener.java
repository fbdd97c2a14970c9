/*
 * Prints a page-mode dialog's layout as an image. On click it takes the drawing cache of the
 * layout inside the dialog view as a bitmap, then sets up label mode and its geometry on the
 * shared printer. It prints the bitmap as a raster and finally calls setLabelMode(true). The
 * activity argument is not kept.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import teltato.App.MainActivity;
import teltato.App.PageModeActivity;
import teltato.printer.R;

public final class PageModePrintListener implements DialogInterface.OnClickListener {

	public PageModePrintListener(PageModeActivity activity, View view) {
		
		this.view = view;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {					
		RelativeLayout printLayout = (RelativeLayout)view.findViewById(R.id.relativeLayout1);
		// The cache is built before it is read, so getDrawingCache returns the layout as it is
		// drawn now.
		printLayout.buildDrawingCache();
		Bitmap bitmap = printLayout.getDrawingCache();

		MainActivity.printer.enableLabelMode();
		MainActivity.printer.setJustification(2);
		MainActivity.printer.setLabelGeometry(0, 0, 384, 840);
		MainActivity.printer.setAlignPosition(100);
		MainActivity.printer.printBitmapRaster(bitmap, 1, -1, 88, false);
		MainActivity.printer.setLabelMode(true);
	}
	
	private View view;

}
