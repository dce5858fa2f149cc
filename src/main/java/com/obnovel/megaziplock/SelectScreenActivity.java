/*
 * Lets the user choose a lock-screen background from a grid holding three bundled asset pictures,
 * the pictures cached under the app's cache directory in ZipResource, and a final "add" cell.
 * Tapping a picture opens SettingScreenActivity; its result reaches onActivityResult, which calls
 * setNewZipLock to rebuild the lock image through CreateBitmapImage. New pictures travel from
 * gallery to CropImage to SettingScreenActivity, then are saved as a full-size picture plus a
 * thumbnail. The selected index and lock flag live in SharedPreferences, and onPause starts or
 * stops LockScreenService to match the toggle. Most taps first show a loaded interstitial ad and
 * run their action when it closes.
 */
package com.obnovel.megaziplock;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import eu.janmuller.android.simplecropimage.CropImage;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SelectScreenActivity extends Activity implements OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    
    /**
     * Further request codes; REQUEST_NEW_BUILDER is also sent as the "Position" extra for a newly
     * cropped picture.
     */
    private static final int REQUEST_CONFIG = 254;
    private static final int REQUEST_BUILDER = 255;
    private static final int REQUEST_NEW_BUILDER = 256;
    /**
     * Set by the first back press and cleared two seconds later by a posted Runnable.
     */
    private boolean doubleBackToExitPressedOnce = false;
    
    /**
     * Used as the preference key for the new-version flag, not as a version number.
     */
    public static final String KEY_SAVED_VERSION = "1.2";
    private static final String KEY_SAVED_RADIO_BUTTON_INDEX = "SAVED_RADIO_BUTTON_INDEX";
    private SharedPreferences lockPreferences;
    private SharedPreferences indexPreferences;
    private boolean newVersion;
    /**
     * Index of the selected background in default_pic and of the checked cell in the grid;
     * persisted under KEY_SAVED_RADIO_BUTTON_INDEX.
     */
    private int lastPosition;
    /**
     * Full-size picture paths, kept index-aligned with screen_item (grid thumbnails): entries 0 to
     * 2 are asset names, later ones are absolute cache paths.
     */
    private ArrayList<String> default_pic;
    private ArrayList<String> screen_item;
    
    /**
     * Screen size clamped to at most 480 by 800; used for crop aspect, crop output and scaling of
     * saved pictures.
     */
    private int width, height;
	/**
	 * Scratch file in the app's files directory that holds the picked image through crop and save.
	 */
	private File mFileTemp;
    
    private GridView gridView;
    private ScreenAdapter adapter;
    private ToggleButton swicthLock;
    private RelativeLayout fogView;
    
    //**** Ads *****//
    private AdView adView;
    private InterstitialAd intAd;
    //*************//
    
  //*** Galloy ***//
    private String path, pathPic;
    /**
     * Sorted contents of the display and picture cache folders; getFileList reads them by the same
     * index to pair each thumbnail with its picture.
     */
    private List<File> fileList, picList;
    //*************//
    
    private ImageView appIcon, shareIcon, appStore;
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_select);
        
        // Crashlytics is set up before any other work so later failures in onCreate are reported.
        Fabric.with(this, new Crashlytics());
        
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        AdRequest adRequest = adBuilder.build();
        
        // The banner stays hidden until onAdLoaded, so no empty ad space shows when loading fails.
        adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(adRequest);
        adView.setVisibility(View.GONE);
        
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
		
		//** Ads Interstitial **//
        intAd = new InterstitialAd(this);
		// The same request is reused for the first interstitial load; openAd builds a fresh one
		// for later loads.
		intAd.setAdUnitId(getResources().getString(R.string.id_ads_interstitial));
		intAd.loadAd(adRequest);
		//*******************//
		
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Display.getSize needs API 13; older devices read width and height directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) { 
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else { 
            width = display.getWidth();
            height = display.getHeight();
        }
        
        // Either dimension over the limit replaces both, e.g. 1080x1920 becomes 480x800 and
        // 480x854 also becomes 480x800.
        if (width > 480 || height > 800){
        	width = 480;
        	height = 800;
        }

        // Must be assigned before LoadPreferences, because that calls onPause, which reads the
        // toggle.
        swicthLock = (ToggleButton) findViewById(R.id.switch1);
        
        LoadPreferences();
        
		checkPath();
        getFileList();
        
        // Resets a saved index that no longer names a picture, e.g. a saved 5 when only four
        // pictures exist becomes 0 and is written back.
        if (default_pic.size() <= lastPosition){
        	lastPosition = 0;
        	savePreferences(KEY_SAVED_RADIO_BUTTON_INDEX, lastPosition);
        }
        
        /* Clear useless ZipFile & Check for New Version */
		String pathZiplock = getCacheDir() + "/ZipResource/ziplock/"; 
		// listFiles returns null if the directory is missing or unreadable, so the length falls
		// back to zero.
		File directory = new File(pathZiplock);
		File[] fileZiplock = directory.listFiles();
		int length;
		if (fileZiplock == null) {
			length = 0;
		} else {
			length = fileZiplock.length;
		}
		// Any count other than ten clears the folder and rebuilds the lock image; with exactly
		// ten, a pending new-version flag instead asks before rebuilding.
		if (length != 10) {
			ClearZiplock(fileZiplock);
		} else if (newVersion) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getString(R.string.dialog_title_new_version));
			dialog.setIcon(getResources().getDrawable(R.mipmap.ic_launcher));
			dialog.setMessage(getString(R.string.dialog_msg_new_version));
			dialog.setCancelable(false);
			dialog.setPositiveButton(getText(R.string.dialog_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Rebuilds with the stored zipper number, defaulting to 1, and the
							// current selection.
							SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF_ZIPPER", MODE_PRIVATE);
					        int zipper_num = shared.getInt("ZIPPER", 1);
							setNewZipLock(lastPosition, zipper_num);
						}
					});
			dialog.create();
			dialog.show();
		}
		
		// The adapter is created after getFileList so getCount sees filled lists; onResume
		// refreshes only once it exists.
		adapter = new ScreenAdapter();
		gridView = (GridView) findViewById(R.id.list_screen);
		gridView.setAdapter(adapter);
		fogView = (RelativeLayout) findViewById(R.id.fog);
		// Touches no disk; the file is first written when a gallery pick is copied into it.
		mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		
		appIcon = (ImageView) findViewById(R.id.icon); appIcon.setOnClickListener(this);
        appStore = (ImageView) findViewById(R.id.icon_playstore); appStore.setOnClickListener(this);
		shareIcon = (ImageView) findViewById(R.id.icon_share); shareIcon.setOnClickListener(this);
        
		// setGalloryEnable is called once directly, since setChecked(true) before the listener is
		// attached fires nothing.
		swicthLock.setChecked(true);
        swicthLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setGalloryEnable();		
			}
        });
        setGalloryEnable();
    }
    
    //**** SettingZiplock ****//
	
    private void setGalloryEnable() {    	
    	// Shows the fog overlay over the grid when the lock is off and hides it when on; getView
    	// also disables the cells in that case.
    	if (swicthLock.isChecked())
        {
			fogView.setVisibility(View.GONE);
        }
        else
        {
        	fogView.setVisibility(View.VISIBLE);
        }
    	// Calling the lifecycle hooks directly saves the toggle state, starts or stops
    	// LockScreenService, and reloads preferences into the grid.
    	onPause();
    	onResume();
    }
    
    /**
     * Creates the ZipResource folder before its three subfolders, since setDirectory uses mkdir,
     * which makes only the last path level.
     */
    public void checkPath() {
		String path = this.getCacheDir().getAbsolutePath() + "/ZipResource/";
		setDirectory(path);
		String pathZipLock = this.getCacheDir().getAbsolutePath() + "/ZipResource/ziplock/";
		setDirectory(pathZipLock);
		String pathPic = this.getCacheDir().getAbsolutePath() + "/ZipResource/picture/";
		setDirectory(pathPic);
		String pathDiplay = this.getCacheDir().getAbsolutePath() + "/ZipResource/display/";
		setDirectory(pathDiplay);
	}
	
    public void setDirectory(String path) {
		File directory = new File(path);
        if (!directory.isDirectory()) {
            directory.mkdir();
        }
    }
    
    /**
     * A null array deletes nothing; the rebuild still runs.
     */
    public void ClearZiplock(File[] files) {

		for (int i = 0; i < (files == null ? 0 : files.length); i++) {
			if (files[i].exists()) {
				files[i].delete();
			}
		}
		// Posting delays the rebuild until onCreate returns, so default_pic and lastPosition are
		// loaded first; zipper 1 is used.
		new Handler().post(new Runnable() {
			public void run() {
				setNewZipLock(lastPosition, 1);
			}
		});
	}
    
    /**
     * Builds the lock image from the full-size background at position in default_pic, then stores
     * the index and runs onPause and onResume to persist it and redraw the check mark.
     */
    public void setNewZipLock(int position, int zipper) {
		CreateBitmapImage create = new CreateBitmapImage(getImageBackground(position, default_pic), zipper, this);
		create.execute();
		lastPosition = position;
		onPause();
		onResume();
	}
	
	//**** Galloray ****//
	
	public void getFileList() {
		// Rebuilds both lists from scratch on each call, so repeat calls after a delete or add do
		// not stack entries.
		screen_item = new ArrayList<String>();
		screen_item.add("screen_default_display1.jpg");
		screen_item.add("screen_default_display2.jpg");
		screen_item.add("screen_default_display3.jpg");
		
		default_pic = new ArrayList<String>();
		default_pic.add("screen_default1.jpg");
		default_pic.add("screen_default2.jpg");
		default_pic.add("screen_default3.jpg");
		
		path = getCacheDir() + "/ZipResource/display/";
		pathPic = getCacheDir() + "/ZipResource/picture/";
		
		File directory = new File(path);
		File[] files = directory.listFiles();
		if (files != null) {
			// Sorts in place through the list backed by the array; thumbnail and picture share a
			// timestamp name, so equal indexes pair up.
			fileList = SortByName(Arrays.asList(files));
		} else {
			fileList = null;
		}
		File directory2 = new File(pathPic);
		File[] pics = directory2.listFiles();
		if (pics != null) {
			picList = SortByName(Arrays.asList(pics));
		} else {
			picList = null;
		}
		
		// The loop runs over the display folder's count and reads picList by the same index,
		// appending cached entries after the three assets.
		for (int i = 0; i < (fileList == null ? 0 : fileList.size()); i++) {
			screen_item.add(path + fileList.get(i).getName());
			default_pic.add(pathPic + picList.get(i).getName());
		}
	}
	
	/**
	 * Orders by name ignoring case; equal names fall back to full path comparison so the order is
	 * stable.
	 */
	private List<File> SortByName(List<File> list) {
		Collections.sort(list, new Comparator<File>() {
			public int compare(File lhs, File rhs) {
				int res = String.CASE_INSENSITIVE_ORDER.compare(lhs.getName(),
				rhs.getName());
				if (res == 0) res = lhs.compareTo(rhs);				
				return res;
			}
		});
		return list;
	}
	
	/**
	 * Caches the row's child views on the recycled convertView to avoid repeated findViewById
	 * calls.
	 */
	private class ViewHolder {
		ImageView image, btnDelete;
		ImageView imageAdd;
		FrameLayout frameShadow;
	}
	
	/**
	 * Serves one cell per entry in screen_item plus an extra last cell for adding a picture.
	 */
	private class ScreenAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One more than the picture count, e.g. three assets and two cached pictures give six
			// cells with the add cell at position 5.
			return (screen_item == null ? 0 : screen_item.size() + 1);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates a row only when no recycled view is given; otherwise reuses the holder
			// stored as its tag.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.select_row, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.imageAdd = (ImageView) convertView.findViewById(R.id.add_icon);
				holder.btnDelete = (ImageView) convertView.findViewById(R.id.btn_delete);
				holder.frameShadow = (FrameLayout) convertView.findViewById(R.id.image_field);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Clickable state is reset on every bind because a recycled view may have been
			// disabled while the lock was off.
			gridView.setEnabled(true);
			holder.image.setClickable(true);
			holder.imageAdd.setClickable(true);
			holder.btnDelete.setClickable(true);
			holder.frameShadow.setClickable(true);
			
			// The add cell has no picture and no shadow background; every other cell shows its
			// thumbnail.
			if (position != screen_item.size()) {
				holder.image.setImageBitmap(getImageBackground(position,
						screen_item));
				holder.frameShadow
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.abc_popup_background_mtrl_mult));
			} else {
				holder.image.setImageBitmap(null);
				holder.frameShadow.setBackgroundDrawable(null);

			}
			
			// The add cell opens the gallery, after the interstitial if one is loaded.
			if (position == screen_item.size()) {
				holder.image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// When an ad shows, the listener set just below runs the action on close
						// and requests the next ad.
						if (intAd.isLoaded()) {
							          intAd.show();
							      }
								  else
								  {
									  openGallery();
								  }
						
						intAd.setAdListener(new AdListener() {
							@Override
							public void onAdClosed() {
								openAd();
								openGallery();
							}
						});
					}
				});
			} else if (position == lastPosition) {
				// Tapping the selected picture opens settings as Type 1 with REQUEST_CONFIG.
				holder.image.setOnClickListener(new OnClickListener() {		
					@Override
					public void onClick(View v) {
						if (intAd.isLoaded()) {
							          intAd.show();
							      } else {
							    	  Intent intentConfig = new Intent(SelectScreenActivity.this,
												SettingScreenActivity.class);
										intentConfig.putExtra("Path",
												default_pic.get(position));
										intentConfig.putExtra("Type", 1);
										intentConfig.putExtra("Position", position);
										startActivityForResult(intentConfig, REQUEST_CONFIG);
								 }
						
						
						intAd.setAdListener(new AdListener() {
							@Override
							public void onAdClosed() {
								openAd();
								Intent intentConfig = new Intent(SelectScreenActivity.this,
										SettingScreenActivity.class);
								intentConfig.putExtra("Path",
										default_pic.get(position));
								intentConfig.putExtra("Type", 1);
								intentConfig.putExtra("Position", position);
								startActivityForResult(intentConfig, REQUEST_CONFIG);
							}
						});
					}
				});
			} else {
				// Tapping any other picture opens settings as Type 2 with REQUEST_BUILDER, passing
				// its full-size path and position.
				holder.image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (intAd.isLoaded()) {
						          intAd.show();
						      } else {
						    	  Intent intentBuilder = new Intent(SelectScreenActivity.this,
									SettingScreenActivity.class);
									intentBuilder.putExtra("Path",	default_pic.get(position));
									intentBuilder.putExtra("Type", 2);
									intentBuilder.putExtra("Position", position);
									startActivityForResult(intentBuilder, REQUEST_BUILDER);
						    }
						
						intAd.setAdListener(new AdListener() {
							@Override
							public void onAdClosed() {
								openAd();
								Intent intentBuilder = new Intent(SelectScreenActivity.this,
										SettingScreenActivity.class);
										intentBuilder.putExtra("Path",	default_pic.get(position));
										intentBuilder.putExtra("Type", 2);
										intentBuilder.putExtra("Position", position);
										startActivityForResult(intentBuilder, REQUEST_BUILDER);
							}
						});
					}
				});
			}

			// Deleting removes the thumbnail and full-size picture for the cell, then reloads the
			// lists.
			holder.btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialogDelete = new AlertDialog.Builder(
							SelectScreenActivity.this);
					dialogDelete.setTitle(getString(R.string.dialog_delete_title));
					dialogDelete.setIcon(getResources().getDrawable(R.mipmap.ic_warning));
					dialogDelete.setMessage(getString(R.string.dialog_delete_mesg));

					dialogDelete.setPositiveButton(getString(R.string.dialog_yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cached pictures start after the three assets, so position 4
									// maps to index 1.
									File file = fileList.get(position - 3);
									File filePic = picList.get(position - 3);
									if (file.exists()) {
										file.delete();
										filePic.delete();
										// Deleting a cell before the selection shifts the
										// selection down one so it keeps pointing at the same
										// picture.
										if (position < lastPosition) {
											lastPosition -= 1;
										}
										// The reload is posted so it runs after the dialog
										// callback returns, then onPause and onResume persist the
										// index and refresh the grid.
										new Handler().post(new Runnable() {
											public void run() {
												getFileList();
												onPause();
												onResume();
											}
										});
									}
								}
							});
					dialogDelete.setNegativeButton(getString(R.string.dialog_no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});				
					dialogDelete.show();
				}
			});

			// Assets and the add cell cannot be deleted; cached pictures show the delete icon.
			if (position < 3) {
				holder.btnDelete.setClickable(false);
				holder.btnDelete.setVisibility(View.INVISIBLE);
			} else if (position == screen_item.size()) {
				holder.btnDelete.setClickable(false);
				holder.btnDelete.setVisibility(View.INVISIBLE);
			} else {
				holder.btnDelete.setClickable(true);
				holder.btnDelete.setImageResource(R.mipmap.ic_delete);
				holder.btnDelete.setVisibility(View.VISIBLE);
			}

			// The selected cell shows a check icon that is not clickable, overriding the delete
			// setup above, so the current background cannot be deleted.
			if (position == lastPosition) {
				holder.btnDelete.setClickable(false);
				holder.btnDelete.setImageResource(R.mipmap.ic_check);
				holder.btnDelete.setVisibility(View.VISIBLE);
			}
			// Only the add cell shows the plus icon, which opens the gallery directly without an
			// ad.
			if (position == screen_item.size()) {
				holder.imageAdd.setVisibility(View.VISIBLE);
				holder.imageAdd.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openGallery();
					}
				});
			} else {
				holder.imageAdd.setVisibility(View.GONE);
			}

			// With the lock off, the grid and every control in the cell are disabled.
			if (!swicthLock.isChecked()) {
				gridView.setEnabled(false);
				holder.image.setClickable(false);
				holder.imageAdd.setClickable(false);
				holder.btnDelete.setClickable(false);
				holder.frameShadow.setClickable(false);
			}

			return convertView;
		}
	}
	
	/**
	 * The picked image comes back to onActivityResult under REQUEST_CODE_GALLERY.
	 */
	private void openGallery()
    {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }
    
    /**
     * Copies in 1024-byte chunks until read returns -1; it closes neither stream, so callers must.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException
    {
 
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }
	
	private void startCropImage()
    {
 
        // Crops the temp file in place; the aspect ratio and output size both equal the clamped
        // screen size, e.g. 480 by 800.
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
        intent.putExtra(CropImage.SCALE, true);
 
        intent.putExtra(CropImage.ASPECT_X, width);
        intent.putExtra(CropImage.ASPECT_Y, height);
        intent.putExtra(CropImage.OUTPUT_X, width);
        intent.putExtra(CropImage.OUTPUT_Y, height);
 
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }
	
	//**** Prefrerences ****//
	
    private void LoadPreferences() {

		indexPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
		lockPreferences = getSharedPreferences("MY_SHARED_PREF_LOCK", MODE_PRIVATE);

		// The saved index defaults to 0 and the new-version flag defaults to true.
		lastPosition = indexPreferences.getInt(KEY_SAVED_RADIO_BUTTON_INDEX, 0);
		newVersion = lockPreferences.getBoolean(KEY_SAVED_VERSION, true);
		// onPause writes the just-read index back and brings the service in line with the toggle.
		onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the reload until onCreate has built the adapter.
		if (adapter != null) {
			LoadPreferences();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Runs on every real pause and on each direct call from this class, so the saved lock flag
		// always follows the toggle.
		boolean lockEnable = swicthLock.isChecked();

		savePreferences(KEY_SAVED_RADIO_BUTTON_INDEX, lastPosition);
		savePreferences_lock("LOCK", lockEnable);

		if (lockEnable) {
			// The service is started only if not running and stopped only if running, so repeat
			// calls change nothing.
			if (!isMyServiceRunning(LockScreenService.class)) {
				startService(new Intent(SelectScreenActivity.this,
						LockScreenService.class));
			}
		} else {
			if (isMyServiceRunning(LockScreenService.class)) {
				stopService(new Intent(SelectScreenActivity.this,
						LockScreenService.class));
			}
		}
	}

	private boolean isMyServiceRunning(Class<?> serviceClass) {
		// Finds the service by comparing its class name with each running service's component
		// class name.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
	// A second back press within 2000 ms exits; otherwise a toast asks for another press.
	if (doubleBackToExitPressedOnce) {
		super.onBackPressed();
	} else {
		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
			}, 2000);
		}
	}
    
    /**
     * Writes the int to the index preferences asynchronously with apply.
     */
    private void savePreferences(String key, int value) {

		SharedPreferences.Editor editor = indexPreferences.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	/**
	 * Writes the flag to the lock preferences, where the "LOCK" key holds whether the lock is
	 * enabled.
	 */
	private void savePreferences_lock(String key, boolean value) {

		SharedPreferences.Editor edit = lockPreferences.edit();
		edit.putBoolean(key, value);
		edit.apply();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
            
                try {
                    // If the picker returns no data the resulting exception is caught below and no
                    // crop starts.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
     
                    startCropImage();
     
                } catch (Exception e) {

                    e.printStackTrace();
                }
                
                break;
 
            case REQUEST_CODE_CROP_IMAGE:
            	// A cancelled crop does nothing; a finished one opens settings as Type 3 for the
            	// new picture.
            	if (resultCode == RESULT_OK)
                {
            		Intent intentConfig = new Intent(this, SettingScreenActivity.class);
                    intentConfig.putExtra("Path", mFileTemp.getPath());
                    intentConfig.putExtra("Type", 3);
                    intentConfig.putExtra("Position", REQUEST_NEW_BUILDER);
                    startActivityForResult(intentConfig, REQUEST_NEW_BUILDER);
                }
            	
                break;
            case REQUEST_CONFIG:
            case REQUEST_BUILDER:
            	// A confirmed setting turns the lock on, saves that, and rebuilds with the
            	// returned position and zipper, defaulting to 0 and 1.
            	if (resultCode == RESULT_OK) {
            		swicthLock.setChecked(true);
            		savePreferences_lock("LOCK", swicthLock.isChecked());
            		setNewZipLock(data.getIntExtra("Position", 0), data.getIntExtra("Zipper", 1));
            	}
            	break;
            case REQUEST_NEW_BUILDER:
            	if (resultCode == RESULT_OK) {
            	// The Handler is created on the main thread, so the Runnable posted from the
            	// worker thread updates the UI there.
            	final Handler handler = new Handler(); 
            	new Thread(new Runnable() { 
                    public void run() {
                    	// Decoding, scaling and PNG writing run on a worker thread; the full
                    	// picture is sized to width by height, the thumbnail to 150 by 250.
                    	Bitmap bmap = BitmapFactory.decodeFile(mFileTemp.getPath());
                    	// 24-hour timestamp so that the newest picture sorts last
                    	SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
                        String name = s.format(new Date());
                    	Bitmap picture = Bitmap.createScaledBitmap(bmap, width, height, false);
                        File picture_file = new File(getCacheDir() + "/ZipResource/picture/",  name + ".png");
                        Bitmap display = Bitmap.createScaledBitmap(bmap, 150, 250, false);
                        File display_file = new File(getCacheDir() + "/ZipResource/display/",  name + ".png");
						try {
							FileOutputStream outStream = new FileOutputStream(picture_file);
							picture.compress(Bitmap.CompressFormat.PNG, 100, outStream);
	                        outStream.close();
	                        FileOutputStream outStream2 = new FileOutputStream(display_file);
	                        display.compress(Bitmap.CompressFormat.PNG, 100, outStream2);
	                        outStream2.close();
	                        
						} catch (IOException e) {
							e.printStackTrace();
						}
						handler.post(new Runnable() {
							 @Override
							 public void run() {
								 getFileList();
								 adapter.notifyDataSetChanged();
								 swicthLock.setChecked(true);
								 savePreferences_lock("LOCK", swicthLock.isChecked());
								 // The new picture sorts last, so size minus one selects it; the
								 // zipper comes from the settings result, defaulting to 1.
								 setNewZipLock(default_pic.size() - 1, data.getIntExtra("Zipper", 1));
							 }
					         });
                    }
            		}).start(); 
            	}
                break;
        }
    }
    
	/**
	 * Positions 0 to 2 name assets opened through AssetManager; later positions are absolute file
	 * paths. Returns null when decoding fails or the asset cannot be read.
	 */
	public Bitmap getImageBackground(int position, ArrayList<String> path) {
		InputStream ims;
		Bitmap bitmap = null;
		// The first three entries are bundled assets, the rest are cached files
		if (position < 3) {
			try {
				AssetManager assets = getAssets();
				ims = assets.open(path.get(position));
				bitmap = BitmapFactory.decodeStream(ims);
				ims.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			bitmap = BitmapFactory.decodeFile(path.get(position));
		}
		return bitmap;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Handles the three header icons: about dialog, share link, and store search.
		switch (v.getId()) {
		case R.id.icon:
            
            AlertDialog.Builder dialog = new AlertDialog.Builder(SelectScreenActivity.this);
            dialog.setTitle(getString(R.string.app_name));
            dialog.setIcon(getResources().getDrawable(R.mipmap.ic_launcher));
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_about, null);
            
            try {
                // Shows the installed version name in the about dialog; the lookup of this app's
                // own package is not expected to fail.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                TextView version = (TextView) view.findViewById(R.id.version);
                version.setText("version " + pInfo.versionName);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            
            TextView whatNew = (TextView) view.findViewById(R.id.text_what_new);
			SpannableString content1 = new SpannableString("What's new?");
			content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
			whatNew.setText(content1);
			whatNew.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent aboutIntent = new Intent(
							SelectScreenActivity.this,
							AboutUsActivity.class);
					startActivity(aboutIntent);
				}
			});
			
			TextView contact = (TextView) view.findViewById(R.id.email);
			SpannableString content2 = new SpannableString(getResources().getString(R.string.app_email));
			content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
			contact.setText(content2);
			contact.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SentEmailIntent();
				}
			});
			
			TextView privacy_policy = (TextView) view.findViewById(R.id.privacy_policy);
			SpannableString privacy_policy2 = new SpannableString("Privacy Policy");
			privacy_policy2.setSpan(new UnderlineSpan(), 0, privacy_policy2.length(), 0);
			privacy_policy.setText(privacy_policy2);
			privacy_policy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i2=new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy_url)));
					startActivity(i2);
				}
			});
			
            dialog.setView(view);
            dialog.create();
            dialog.show();
			break;
		case R.id.icon_share:
			Link2Share();
			break;
		case R.id.icon_playstore:
			// Tries the store app's market URI first and falls back to the web search URL when no
			// activity handles it.
			try {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:"+getResources().getString(R.string.app_user))));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/search?q=pub:" + getResources().getString(R.string.app_user))));
			}
			break;
		default:
			break;
		}
	}
	
	private void SentEmailIntent() {
		// ACTION_SENDTO with a mailto URI limits the chooser to email apps; the address is
		// URI-encoded.
		Intent send = new Intent(Intent.ACTION_SENDTO);
		String uriText = "mailto:"
				+ Uri.encode(getResources().getString(R.string.app_email));
		Uri uri = Uri.parse(uriText);

		send.setData(uri);
		startActivity(Intent.createChooser(send, "Send mail..."));
	}
	
	private void Link2Share()
	{
		// Shares the app's store page link as plain text through the system chooser.
		String shareBody = "https://play.google.com/store/apps/details?id=com.obnovel.megaziplock";
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "APP NAME (Open it in Google Play Store to Download the Application)");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
	public void openAd() {
		// Requests a fresh interstitial after one has closed so the next tap can show an ad.
		AdRequest.Builder adBuilder = new AdRequest.Builder();
        AdRequest adRequest = adBuilder.build();
		intAd.loadAd(adRequest);

	}

}
