/*
 * Replacement for the crop library's activity (not served here), with no crop UI. It crops the
 * picture at IMAGE_PATH to the largest centred area of aspect ASPECT_X:ASPECT_Y, scales that to
 * OUTPUT_X by OUTPUT_Y when SCALE is set, writes it back to IMAGE_PATH and finishes with
 * RESULT_OK. A file that it cannot decode is left alone and gives RESULT_CANCELED.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";
	public static final String OUTPUT_X = "outputX";
	public static final String OUTPUT_Y = "outputY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		Bundle extras = getIntent().getExtras();
		String path = extras.getString(IMAGE_PATH);
		Bitmap picture = BitmapFactory.decodeFile(path);
		if (picture != null) {
			int aspectX = extras.getInt(ASPECT_X);
			int aspectY = extras.getInt(ASPECT_Y);
			int width = picture.getWidth();
			int height = picture.getHeight();
			// A picture wider than the aspect keeps its height, a narrower one its width.
			if ((long) width * aspectY > (long) height * aspectX) {
				width = height * aspectX / aspectY;
			} else {
				height = width * aspectY / aspectX;
			}
			Bitmap crop = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
					(picture.getHeight() - height) / 2, width, height);
			if (extras.getBoolean(SCALE)) {
				crop = Bitmap.createScaledBitmap(crop, extras.getInt(OUTPUT_X), extras.getInt(OUTPUT_Y), true);
			}
			try {
				FileOutputStream out = new FileOutputStream(path);
				crop.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				setResult(RESULT_OK);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
