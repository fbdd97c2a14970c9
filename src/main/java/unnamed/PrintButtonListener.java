package unnamed;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import teltato.App.PrintBitmapAcitivity;

public final class PrintButtonListener implements View.OnClickListener {

	public PrintButtonListener(PrintBitmapAcitivity activity) {
		
		this.activity = activity;
	}
	
	/**
	 * Opens the image picker; the chosen image comes back to onActivityResult with request code 1.
	 */
	@Override
	public final void onClick(View v) {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
	}

	private PrintBitmapAcitivity activity;

}
