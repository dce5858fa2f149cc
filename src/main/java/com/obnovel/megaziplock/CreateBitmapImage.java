/*
 * Builds ten unzipping animation frames from a user image and a chosen zipper style, and saves
 * them as PNG files in a ZipResource/ziplock folder under the app cache. onPreExecute shows a
 * progress dialog that cannot be cancelled. doInBackground sizes the frames to the screen, makes
 * the parent folder and calls CreateBitmap once per frame, and each call starts its own thread to
 * compose and save one frame. The threads share the framesWritten counter, and the thread that
 * brings it to frame dismisses the dialog and opens ScreenLockActivity with the Simple extra.
 */
package com.obnovel.megaziplock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class CreateBitmapImage extends AsyncTask<Void, String, String> {

	private int imgWidth = 480;
	private int imgHeight = 800;
	private int thumbWidth = 90;
	private int thumbHeight = 150;
	/**
	 * Number of frames. It must not exceed the ten names in picArray, because each frame takes its
	 * file name from picArray by its number.
	 */
	private int frame = 10;
	private AtomicInteger framesWritten = new AtomicInteger();
	/**
	 * 1-based zipper style. CreateBitmap reads zipper[zipperlockID - 1], so valid ids run from 1
	 * to 12.
	 */
	private int zipperlockID = 10;
	private boolean zipperHD;
	private boolean isDirectory;
	private boolean isDirectory1;
	private boolean isDirectory2;

	private String path;
	private String path1;
	private String subDirectory;
	private String subDirectory2;
	private String[] picArray = {"pica", "picc", "pice", "picg", "pici", "pick", "picm", "pico", "picq", "pics"};
	private int[] zipper = {R.drawable.zipper_default, R.drawable.zipper_elephant_silver, R.drawable.zipper_bighead_gold,
			R.drawable.zipper_butterfly_pink, R.drawable.zipper_default_gold, R.drawable.zipper_elephant_green,
			R.drawable.zipper_bighead_purple, R.drawable.zipper_butterfly_gold, R.drawable.zipper_default_purple,
			R.drawable.zipper_elephant_blue, R.drawable.zipper_bighead_green, R.drawable.zipper_butterfly_purple};

	private char character;
	private Context mContext;

	private Bitmap originalIMG;
	private Bitmap thumbIMG1;
	private Bitmap thumbIMG2;
	private Bitmap maskIMG;
	private Bitmap zipIMG;

	private ProgressDialog dialog;

	/**
	 * The image is recycled once all frames are saved, so the caller must not draw it afterwards.
	 */
	public CreateBitmapImage(Bitmap image, int zipID, Context context) {

		this.originalIMG = image;
		this.zipperlockID = zipID;
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {

		this.dialog = new ProgressDialog(mContext);
		dialog.setCancelable(false);
		dialog.setTitle("Please wait");
		dialog.setMessage("Loading . . .");
		dialog.show();

		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point size = new Point();

		SharedPreferences prefs = mContext.getSharedPreferences("MY_SHARED_PREF_ZIPPER", Context.MODE_PRIVATE);
		zipperHD = prefs.getBoolean("ZIPPER_HD", false);

		int width;
		int height;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

			display.getSize(size);
			width = size.x;
			height = size.y;

		} else {

			width = display.getWidth();
			height = display.getHeight();
		}

		// Normal quality shrinks to the screen only when the screen is smaller than 480x800 in
		// both directions, while HD always takes the full screen size. For example, a 720x1280
		// screen keeps 480x800 unless HD is on.
		if (!zipperHD) {

			if (imgWidth > width && imgHeight > height) {

				imgWidth = width;
				imgHeight = height;

			}

		} else {

			imgWidth = width;
			imgHeight = height;
		}

		path = mContext.getCacheDir() + "/ZipResource/";
		path1 = mContext.getCacheDir() + "/" + "ZipResource/ziplock/";

		File directoryResource = new File(path);
		isDirectory = new File(path).isDirectory();
		isDirectory1 = new File(path1).isDirectory();

		// Only the parent folder is made here, and each frame thread makes the ziplock folder,
		// because mkdir does not create missing parents.
		if (!isDirectory) {

			directoryResource.mkdir();
		}

		for (int i = 0; i < frame; i++) {

			CreateBitmap(i);
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {

		super.onPostExecute(result);

	}

	private void CreateBitmap(int i) {

		final int index = i;

		int width;
		int hight;
		int offset;

		// Frames 0 to 4 shrink by a tenth per step, and frames 5 to 9 stay at half size. With
		// 480x800, frame 2 is 384x640 and frames 5 to 9 are 240x400.
		if (i < 5) {

			width = imgWidth * (10 - i) / 10;
			hight = imgHeight * (10 - i) / 10;

		} else {

			width = (imgWidth / 2);
			hight = (imgHeight / 2);
		}

		final Bitmap newIMG = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_8888);

		// vertical offset into the zipper and mask images for this frame
		if (i == 0) {

			offset = hight;

		} else {

			// The integer division rounds hight down to whole hundreds first. Frame 2 gives 640 -
			// 6*20 = 520, and frame 9 gives 400 - 4*90 = 40. The crop therefore slides up the
			// double-height zipper and mask as frames advance, and it stays inside them.
			offset = (hight - (hight / 100) * (i * 10));

		}

		final Bitmap defaultIMG = Bitmap.createScaledBitmap(originalIMG, width, hight, false);
		final Bitmap maskIMG = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mask), width,
				(hight * 2), false);
		final Bitmap zipIMG = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(mContext.getResources(), zipper[zipperlockID - 1]), width, (hight * 2), false);

		final Bitmap zipBm = Bitmap.createBitmap(zipIMG, 0, offset, width, hight);
		final Bitmap maskBm = Bitmap.createBitmap(maskIMG, 0, offset, width, hight);

		new Thread(new Runnable() {

			@Override
			public void run() {

				Canvas canvas = new Canvas(newIMG);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				// DST_IN keeps the picture only where the mask is opaque, which cuts out the
				// opened area before the zipper is drawn on top.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvas.drawBitmap(defaultIMG, 0f, 0f, null);
				canvas.drawBitmap(maskBm, 0f, 0f, paint);
				paint.setXfermode(null);
				canvas.drawBitmap(newIMG, 0f, 0f, new Paint());
				canvas.drawBitmap(zipBm, 0f, 0f, null);
				File folder = new File(path1);

				File frameFile;

				// isDirectory1 was read once before any thread started. If the folder was missing,
				// every thread calls mkdir, later calls just return false, and the file is still
				// written.
				if (isDirectory1) {
					frameFile = new File(path1, picArray[index] + ".png");
				} else {
					folder.mkdir();
					frameFile = new File(path1, picArray[index] + ".png");
				}

				try {

					FileOutputStream fo = new FileOutputStream(frameFile);
					newIMG.compress(Bitmap.CompressFormat.PNG, 100, fo);
					fo.close();

				} catch (FileNotFoundException e) {

					e.printStackTrace();

				} catch (IOException e) {

					e.printStackTrace();
				}

				newIMG.recycle();

				zipBm.recycle();
				maskBm.recycle();

				maskIMG.recycle();
				zipIMG.recycle();

				// Only the thread that finishes last dismisses the dialog, recycles the source image
				// and opens ScreenLockActivity, so every frame is written by then.
				if (framesWritten.incrementAndGet() == frame) {

					dialog.dismiss();
					defaultIMG.recycle();
					originalIMG.recycle();

					Intent mIntent = new Intent(mContext, ScreenLockActivity.class);
					mIntent.putExtra("Simple", true);
					mContext.startActivity(mIntent);
					

				}

			}
		}).start();

	}
}
