/*
 * Lets the user pick an image, previews it in grayscale, and prints either that image's file or a
 * bundled drawable on the shared printer. onActivityResult decodes the picked image, desaturates a
 * copy for the preview, and stores the image's MediaStore file path in a text view. printImage
 * later reads that path back, along with the alignment, width, threshold and checkbox options, and
 * sends one print job between beginPageMode and endPageMode. The path text view is the only state
 * that links the two steps. An empty path makes printImage use the drawable instead.
 */
package teltato.App;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import unnamed.CutMode;
import unnamed.PrintBitmapRadioListener;
import unnamed.PrintButtonListener;
import unnamed.PrintBitmapButtonListener;

import teltato.printer.R;

public class PrintBitmapAcitivity extends Activity {
	
	private RadioGroup modeGroup;
	private ImageView previewImage;
	private TextView pathText;
	private EditText widthEdit;
	private boolean autoCut;
	private int align;
	
	/**
	 * Static accessor for the width field of a given instance. It returns null until that
	 * instance's onCreate has run.
	 */
	public static EditText getWidthEdit(PrintBitmapAcitivity activity) {
		return activity.widthEdit;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_bitmap);
		previewImage = (ImageView)findViewById(R.id.imageView1);  
		pathText = (TextView)findViewById(R.id.textView4);
		pathText.clearFocus();
		widthEdit = (EditText)findViewById(R.id.editText2);
		widthEdit.clearFocus();
		
		modeGroup = (RadioGroup) findViewById(R.id.radioGroup2);
		// The listener gets this activity so it can reach the instance's views and fields.
		modeGroup.setOnCheckedChangeListener(new PrintBitmapRadioListener(this));
		
		Button btn = (Button) findViewById(R.id.button1);
		btn.setOnClickListener(new PrintButtonListener(this));
		btn = (Button) findViewById(R.id.button2);
		btn.setOnClickListener(new PrintBitmapButtonListener(this));
	        
        IntentFilter filter = new IntentFilter();
        filter.addAction("teltato.anction.COMPLETE_PROCESS_BITMAP");
	}
	
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
  
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        super.onActivityResult(requestCode, resultCode, data);
        
        // Acts on request code 1 whenever data is non-null; the result code is not checked.
        if (requestCode == 1 && data!=null) {
        	
            Uri uri = data.getData();
            InputStream is;
            Bitmap dstbmp;
			try {
				
				is = this.getContentResolver().openInputStream(uri);
				// Decodes the whole image at full size (sample size 1) as RGB_565, two bytes per
				// pixel. For example, a 1000x800 image takes about 1.6 MB.
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = false;
				o.inSampleSize = 1;
				o.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap volImage = BitmapFactory.decodeStream(is, null, o);
				is.close();

				// 创建一个与原图同样大小的RGB_565位图
				int height = volImage.getHeight();
				// A separate target bitmap is needed because the grayscale filter is applied while
				// drawing the decoded image onto it.
				dstbmp = Bitmap.createBitmap(volImage.getWidth(), height, Bitmap.Config.RGB_565);
				Canvas cavas = new Canvas(dstbmp);

				//创建一个相匹配的笔和颜色过滤器，以消除颜色等因素的影响
				Paint paint = new Paint();
				ColorMatrix cm = new ColorMatrix();
				// With saturation 0 the matrix maps each pixel to its luminance, so the preview
				// shows gray tones only.
				cm.setSaturation(0);    //设置饱和度
				paint.setColorFilter(new ColorMatrixColorFilter(cm));     // 为消除颜色影响，签上一层 黑／白 画布

				// 在新位图上绘制灰度图像
				cavas.drawBitmap(volImage, 0, 0, paint);
				
				// Only the preview uses this desaturated bitmap. Printing reads the file path, so
				// the printer gets the original file, not this copy.
				previewImage.setImageBitmap(dstbmp);
				Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				
				// If the content provider gives no row, the preview still updates but the path
				// text keeps its previous value.
				if (cursor == null) return;
				if (cursor.getCount() == 0) {
					cursor.close();
					return;
				}
				
				cursor.moveToFirst();
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				pathText.setText(path);
				cursor.close();
				
			} catch (IOException e) {
				// An IOException from opening or closing the stream is only logged, and the
				// preview and path are left as they were.
				e.printStackTrace();
			}
        }
	}
    
    public static void printImage(PrintBitmapAcitivity activity) {
    	
    	String path = activity.pathText.getText().toString();
    	// Page mode starts before any input is read, so each later return has to end page mode, as
    	// the threshold branch does.
    	MainActivity.printer.beginPageMode();
    	
    	// Alignment defaults to 1 when no button in the first group is checked.
    	activity.align = 1;
    	RadioGroup radioGroup = (RadioGroup)activity.findViewById(R.id.radioGroup1);
		int radioButtonId = radioGroup.getCheckedRadioButtonId();
		switch(radioButtonId) {
		case R.id.radio0:
			activity.align = 0;
			break;
		case R.id.radio1:
			activity.align = 1;
			break;
		case R.id.radio2:
			activity.align = 2;
			break;
		}
		
		RadioGroup radioGroup2 = (RadioGroup) activity.findViewById(R.id.radioGroup2);
		radioButtonId = radioGroup2.getCheckedRadioButtonId();
		// Width stays 0 when no button in this group is checked. Radio4 sets it to -1, and radio5
		// takes the typed value. An empty field also leaves 0, after a toast.
		int width = 0;
		switch(radioButtonId) {
		case R.id.radio4:
			width = -1;
			break;
			
		case R.id.radio5:
			String s = activity.widthEdit.getText().toString();
			if (s.length() == 0) {
                Toast.makeText(activity.getApplicationContext(), "Please enter the width", Toast.LENGTH_SHORT).show();
				width = 0;
				break;
			}
			width = Integer.parseInt(s);
			break;
		}
		
		EditText thresholdEdit = (EditText) activity.findViewById(R.id.editText1);
		String thresholdText = thresholdEdit.getText().toString();
		// Empty or non-numeric text only shows a toast, and the job ends with nothing printed.
		int threshold;
		try {
			threshold = Integer.parseInt(thresholdText);
		} catch (NumberFormatException e) {
			Toast.makeText(activity.getApplicationContext(), "Please enter the threshold", Toast.LENGTH_SHORT).show();
			MainActivity.printer.endPageMode();
			return;
		}
		
		activity.autoCut = ((CheckBox) activity.findViewById(R.id.checkBox1)).isChecked();
		boolean asImage = ((CheckBox) activity.findViewById(R.id.checkBox2)).isChecked();
		boolean diffusion = ((CheckBox) activity.findViewById(R.id.checkBox3)).isChecked();
		boolean compressed = ((CheckBox) activity.findViewById(R.id.checkBox4)).isChecked();
		
		// Only the bitmap calls take the diffusion and compression flags; the image calls ignore
		// those checkboxes.
		if (asImage) {

            // A non-empty path from the picker means the chosen file is printed. Otherwise the
            // bundled drawable is printed.
            if (path != null && path.length() > 0)
                MainActivity.printer.printImageFileScaled(path, activity.align, width, threshold, false);
            else {

                // This fallback drawable is used whenever no file path was obtained.
                BitmapDrawable bmpDraw=(BitmapDrawable) activity.getResources().getDrawable(R.drawable.seveneleven);
                Bitmap b=bmpDraw.getBitmap();
                MainActivity.printer.printBitmapColumns(b, activity.align,width,threshold,false);
            }
		} else {
			if (path != null && path.length() > 0)
                MainActivity.printer.printImageFile(path, activity.align, width, threshold, diffusion, compressed, false);
            else {
                BitmapDrawable bmpDraw=(BitmapDrawable) activity.getResources().getDrawable(R.drawable.seveneleven);
                Bitmap b=bmpDraw.getBitmap();
                MainActivity.printer.printBitmap(b, activity.align, width, threshold, diffusion, compressed, false);
            }
		}
		// Page mode is ended here, after the print call, whichever branch ran.
		MainActivity.printer.endPageMode();
		// The cut is sent after endPageMode and only when the first checkbox is checked.
		if (activity.autoCut) {
			MainActivity.printer.cutPaper((byte) 6, CutMode.PART_CUT_MODE, true, true);
		}

    }
}
