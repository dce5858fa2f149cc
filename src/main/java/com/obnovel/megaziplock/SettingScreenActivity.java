/*
 * Settings screen for the lock. It shows the chosen wallpaper behind a live preview of a clock,
 * date and battery block and of the zipper. The user can change vibrate, sound, the clock's corner
 * and colour, a translucent backing panel and the zipper style. onCreate loads four
 * SharedPreferences files into fields, draws the preview and routes every registered view through
 * onClick, which edits those fields and redraws through the setClock, setClockField and setTpn
 * chain. Nothing is stored until Save, which writes all four files, sets the result according to
 * the launch type and finishes. Zipper picking runs in a second activity whose answer arrives in
 * onActivityResult.
 */
package com.obnovel.megaziplock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DigitalClock;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SettingScreenActivity extends Activity implements View.OnClickListener{
	/**
	 * Picture slot from the "Position" extra, read inside getImageBackground. Values below 3 mean
	 * the picture is a bundled asset, otherwise a file path. It is echoed back in the result.
	 */
	private int position;
	
	private String path;
	/**
	 * How the screen was launched, from the "Type" extra with default 1. ResultOnBack uses it to
	 * choose between opening the lock screen and returning a result.
	 */
	private int type;
	private RelativeLayout settingsField;
	/**
	 * True while the settings panel is hidden so only the preview shows. It is toggled by the
	 * preview button and cleared by Back.
	 */
	private boolean preview;
	private Button previewBtn;
	private Button saveBtn;
	private Button cancelBtn;
	
	private CheckBox vibrateCheck;
	private CheckBox soundCheck;
	private CheckBox clockCheck;
	private LinearLayout clockSetting;
	private ToggleButton blackCheck;
	private ToggleButton dgrayCheck;
	private ToggleButton grayCheck;
	private ToggleButton whiteCheck;
	private ToggleButton redCheck;
	private ToggleButton yellowCheck;
	private ToggleButton greenCheck;
	private ToggleButton blueCheck;
	private Button positionClkBtn;
	
	private LinearLayout tpnLayout;
	private CheckBox tpnCheck;
	private LinearLayout tpnSettingField;
	/**
	 * Four corner copies of the clock block, one per position. setClockField makes only the one
	 * matching clkPosition visible.
	 */
	private FrameLayout clkFieldTL;
	private FrameLayout clkFieldBL;
	private FrameLayout clkFieldTR;
	private FrameLayout clkFieldBR;
	private DigitalClock clockTL;
	private DigitalClock clockBL;
	private DigitalClock clockTR;
	private DigitalClock clockBR;
	private TextView dateTL;
	private TextView dateBL;
	private TextView dateTR;
	private TextView dateBR;
	private TextView batteryTL;
	private TextView batteryBL;
	private TextView batteryTR;
	private TextView batteryBR;
	private SeekBar tpnSeek;
	/**
	 * Coloured panels behind each corner clock. Their alpha carries the transparency percent and
	 * their background the panel colour.
	 */
	private RelativeLayout tnpFieldTL;
	private RelativeLayout tnpFieldBL;
	private RelativeLayout tnpFieldTR;
	private RelativeLayout tnpFieldBR;
	private ToggleButton blackTpnCheck;
	private ToggleButton dgrayTpnCheck;
	private ToggleButton grayTpnCheck;
	private ToggleButton whiteTpnCheck;
	private ToggleButton greenTpnCheck;
	private ToggleButton yellowTpnCheck;
	private ToggleButton redTpnCheck;
	private ToggleButton blueTpnCheck;
	
	private LinearLayout zipperLayout;
	private ImageView zipperPreview;
	private final int REQUEST_ZIPPER = 196;
	/**
	 * Selected zipper, 1-based into zipId. zipperOld keeps the stored value so ResultOnBack can
	 * tell whether it changed.
	 */
	private int zipper;
	private int zipperOld;
	/**
	 * Preview drawables indexed by zipper - 1, so valid zipper values run from 1 to 12. Any other
	 * value makes setZipper throw an index error.
	 */
	private int[] zipId = {R.drawable.zipper_default_preview,
		R.drawable.zipper_elephant_silver_preview, R.drawable.zipper_bighead_gold_preview, R.drawable.zipper_butterfly_pink_preview,
		R.drawable.zipper_default_gold_preview, R.drawable.zipper_elephant_green_preview,R.drawable.zipper_bighead_purple_preview,
		R.drawable.zipper_butterfly_gold_preview, R.drawable.zipper_default_purple_preview, R.drawable.zipper_elephant_blue_preview,
		R.drawable.zipper_bighead_green_preview, R.drawable.zipper_butterfly_purple_preview};
	
	private RelativeLayout backgroundPreview;
	
	//Preferences to save
	private SharedPreferences sharedPreferences_vibrate;
	private SharedPreferences sharedPreferences_sound;
	private SharedPreferences sharedPreferences_clock;
	private SharedPreferences sharedPreferences_zipper;
	private boolean vibrate;
	private boolean sound;
	private boolean zipperHD;
	private boolean zipperHDOld;
	private boolean clock;
	/**
	 * Clock corner code, as the switches below map it: 1 top-left, 2 bottom-left, 3 bottom-right,
	 * 4 top-right.
	 */
	private int clkPosition;
	/**
	 * Colour code shared in form with tpnColor: 1 black, 2 dark gray, 3 gray, 4 white, 5 red, 6
	 * yellow, 7 green, 8 blue.
	 */
	private int clkColor;
	private boolean tpn;
	private int tpnColor;
	
	//Ads
	private AdView adView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_setting);
		// Starts as cancelled so that Cancel, Back or any exit without Save reports
		// RESULT_CANCELED. Only ResultOnBack replaces it.
		setResult(RESULT_CANCELED);
		
		// The views must be looked up first, because LoadPreferences sets check states and calls
		// setClock and setZipper, which all touch those views.
		InitView();
		LoadPreferences();
		//Ads
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        final AdRequest adRequest = adBuilder.build();

        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adRequest);
        // Keeps the banner hidden until the listener below reports a loaded ad, so a failed load
        // shows nothing.
        adView.setVisibility(View.GONE);         
        adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                	adView.setVisibility(View.VISIBLE);
                }
        });
		
		previewBtn.setOnClickListener(this);
		vibrateCheck.setOnClickListener(this);
		soundCheck.setOnClickListener(this);
		clockCheck.setOnClickListener(this);
		zipperLayout.setOnClickListener(this);
		blackCheck.setOnClickListener(this);
		dgrayCheck.setOnClickListener(this);
		grayCheck.setOnClickListener(this);
		whiteCheck.setOnClickListener(this);
		redCheck.setOnClickListener(this);
		yellowCheck.setOnClickListener(this);
		greenCheck.setOnClickListener(this);
		blueCheck.setOnClickListener(this);
		positionClkBtn.setOnClickListener(this);
		tpnCheck.setOnClickListener(this);
		blackTpnCheck.setOnClickListener(this);
		dgrayTpnCheck.setOnClickListener(this);
		grayTpnCheck.setOnClickListener(this);
		whiteTpnCheck.setOnClickListener(this);
		redTpnCheck.setOnClickListener(this);
		yellowTpnCheck.setOnClickListener(this);
		greenTpnCheck.setOnClickListener(this);
		blueTpnCheck.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		// path must be set before getImageBackground runs on the next lines, since that method
		// opens it.
		path = getIntent().getStringExtra("Path");
		type = getIntent().getIntExtra("Type", 1);
		backgroundPreview.setBackgroundDrawable(new BitmapDrawable(this.getResources(), getImageBackground()));
		
		tpnSeek.setMax(100);
		tpnSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
			@Override
			public void onStopTrackingTouch(SeekBar seek) {
				
			}
	
			@Override
			public void onStartTrackingTouch(SeekBar seek) {
				
			}
	
			@Override
			public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
				// Dragging re-runs the panel chain with the new percent. setTpn applies it only
				// while transparency is on; otherwise it zeroes every panel.
				tpnPercent = progress;
				setTpn();
			}
		});
	}

	/**
	 * Panel opacity percent in 0..100, matching the bar's max. It is loaded with default 50 and
	 * divided by 100 in changeTransparentAlpha.
	 */
	private int tpnPercent;
	/**
	 * Decodes the wallpaper and, as a side effect, stores the "Position" extra in position for
	 * later use by ResultOnBack. Slots 0 to 2 open path inside the app assets; later slots decode
	 * path as a file. On an IOException or data the decoder cannot read, the result is null.
	 */
	public Bitmap getImageBackground(){
		Bitmap bitmap = null;
		AssetManager assetManager;
		InputStream istr;
		
		position = getIntent().getIntExtra("Position", 0);
		if (position<3){
			try {				
				assetManager = getAssets();
				istr = assetManager.open(path);
				bitmap = BitmapFactory.decodeStream(istr);
				istr.close();
				
			} catch (IOException e) {

				e.printStackTrace();
			}
		} else {
			bitmap = BitmapFactory.decodeFile(path);
		}
		return bitmap;
	}
	
	
	private void InitView() {
		vibrateCheck = (CheckBox) findViewById(R.id.chk_vibrate);
		soundCheck = (CheckBox) findViewById(R.id.chk_sound);
		clockCheck = (CheckBox) findViewById(R.id.chk_clock);
		zipperLayout = (LinearLayout) findViewById(R.id.zipper_layout);
		clockSetting = (LinearLayout) findViewById(R.id.clock_setting_field);
		blackCheck = (ToggleButton) findViewById(R.id.toggle_black);
		dgrayCheck = (ToggleButton) findViewById(R.id.toggle_dark_gray);
		grayCheck = (ToggleButton) findViewById(R.id.toggle_gray);
		whiteCheck = (ToggleButton) findViewById(R.id.toggle_white);
		redCheck = (ToggleButton) findViewById(R.id.toggle_red);
		yellowCheck = (ToggleButton) findViewById(R.id.toggle_yellow);
		greenCheck = (ToggleButton) findViewById(R.id.toggle_green);
		blueCheck = (ToggleButton) findViewById(R.id.toggle_blue);
		positionClkBtn = (Button) findViewById(R.id.position_clock_btn);
		
		tpnLayout = (LinearLayout) findViewById(R.id.settings_tpn_layout);
		tpnCheck = (CheckBox) findViewById(R.id.chk_tpn);
		tpnSettingField = (LinearLayout) findViewById(R.id.tpn_setting_field);
		clkFieldTL = (FrameLayout) findViewById(R.id.clock_field_top_left);
		clockTL = (DigitalClock) findViewById(R.id.digitalClock_top_left);
		dateTL = (TextView) findViewById(R.id.date_top_left);
		batteryTL = (TextView) findViewById(R.id.battery_top_left);
		clkFieldBL = (FrameLayout) findViewById(R.id.clock_field_bottom_left);
		clockBL = (DigitalClock) findViewById(R.id.digitalClock_bottom_left);
		dateBL = (TextView) findViewById(R.id.date_bottom_left);
		batteryBL = (TextView) findViewById(R.id.battery_bottom_left);
		clkFieldTR = (FrameLayout) findViewById(R.id.clock_field_top_right);
		clockTR = (DigitalClock) findViewById(R.id.digitalClock_top_right);
		dateTR = (TextView) findViewById(R.id.date_top_right);
		batteryTR = (TextView) findViewById(R.id.battery_top_right);
		clkFieldBR = (FrameLayout) findViewById(R.id.clock_field_bottom_right);
		clockBR = (DigitalClock) findViewById(R.id.digitalClock_bottom_right);
		dateBR = (TextView) findViewById(R.id.date_bottom_right);
		batteryBR = (TextView) findViewById(R.id.battery_bottom_right);
		tpnSeek = (SeekBar) findViewById(R.id.seek_tpn);
		tnpFieldTL = (RelativeLayout) findViewById(R.id.clock_tpn_top_left);
		tnpFieldBL = (RelativeLayout) findViewById(R.id.clock_tpn_bottom_left);
		tnpFieldBR = (RelativeLayout) findViewById(R.id.clock_tpn_bottom_right);
		tnpFieldTR = (RelativeLayout) findViewById(R.id.clock_tpn_top_right);
		blackTpnCheck = (ToggleButton) findViewById(R.id.toggle_tpn_black);
		dgrayTpnCheck = (ToggleButton) findViewById(R.id.toggle_tpn_dark_gray);
		grayTpnCheck = (ToggleButton) findViewById(R.id.toggle_tpn_gray);
		whiteTpnCheck = (ToggleButton) findViewById(R.id.toggle_tpn_white);
		greenTpnCheck = (ToggleButton) findViewById(R.id.toggle_tpn_green);
		yellowTpnCheck = (ToggleButton) findViewById(R.id.toggle_tpn_yellow);
		redTpnCheck = (ToggleButton) findViewById(R.id.toggle_tpn_red);
		blueTpnCheck = (ToggleButton) findViewById(R.id.toggle_tpn_blue);
		
		backgroundPreview = (RelativeLayout) findViewById(R.id.background);
		zipperPreview = (ImageView) findViewById(R.id.zipper);
		previewBtn = (Button) findViewById(R.id.preview_btn);
		settingsField = (RelativeLayout) findViewById(R.id.settings_field);
		saveBtn = (Button) findViewById(R.id.btn_save);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
	}


	/**
	 * Each setting lives in its own preferences file, except that every clock value shares
	 * MY_SHARED_PREF_CLOCK. Defaults are vibrate and sound on, clock on at top-left in black,
	 * panel off, white at 50 percent, and zipper 1. zipper and zipperHD start equal to their
	 * stored copies so ResultOnBack can compare them.
	 */
	private void LoadPreferences() {
		sharedPreferences_vibrate = getSharedPreferences("MY_SHARED_PREF_VIBRATE", MODE_PRIVATE);
		vibrate = sharedPreferences_vibrate.getBoolean("VIBRATE", true);
		vibrateCheck.setChecked(vibrate);
		sharedPreferences_sound = getSharedPreferences("MY_SHARED_PREF_SOUND", MODE_PRIVATE);
		sound = sharedPreferences_sound.getBoolean("SOUND", true);
		soundCheck.setChecked(sound);
		sharedPreferences_clock = getSharedPreferences("MY_SHARED_PREF_CLOCK", MODE_PRIVATE);
		clock = sharedPreferences_clock.getBoolean("CLOCK", true);
		clkPosition = sharedPreferences_clock.getInt("CLOCK_POSITION", 1);
		clkColor = sharedPreferences_clock.getInt("CLOCK_COLOR", 1);
		tpn = sharedPreferences_clock.getBoolean("TRANSPARENT", false);
		tpnColor = sharedPreferences_clock.getInt("TRANSPARENT_COLOR", 4);
		tpnPercent = sharedPreferences_clock.getInt("TRANSPARENT_COLOR_PERCENT", 50);
		clockCheck.setChecked(clock);
		setClock();
		sharedPreferences_zipper = getSharedPreferences("MY_SHARED_PREF_ZIPPER", MODE_PRIVATE);
		zipperOld = sharedPreferences_zipper.getInt("ZIPPER", 1);
		zipperHDOld = sharedPreferences_zipper.getBoolean("ZIPPER_HD", false);
		zipper = zipperOld;
		zipperHD = zipperHDOld;
		setZipper();
	}
	
	private void setZipper() {
		RemoveAllZip();
		zipperPreview.setImageResource(zipId[zipper-1]);
	}
	private void RemoveAllZip() {
		
	}

	/**
	 * Applies the clock on/off state. When on, it redraws the corner block and shows the colour
	 * and transparency controls. When off, it hides all four corners and those controls, leaving
	 * position and colours in the fields untouched.
	 */
	public void setClock() {
		if(clock == true){
			EnableClock();
			clockSetting.setVisibility(View.VISIBLE);
			tpnLayout.setVisibility(View.VISIBLE);
		}else{
			RemoveAllClock();
			clockSetting.setVisibility(View.INVISIBLE);
			tpnLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	private void EnableClock() {
		tpnCheck.setChecked(tpn);
		setClockField();
	}

	/**
	 * Redraws the clock block at clkPosition. It hides all four corners, then styles and shows
	 * only the chosen one and puts the matching corner icon on the position button. Colour and
	 * panel are then reapplied, since both act only on the current corner. The date is formatted
	 * once here, so it shows the day of this call. A clkPosition outside 1..4 leaves every corner
	 * hidden.
	 */
	private void setClockField() {
		RemoveAllClock();
		Typeface st = Typeface.createFromAsset(getAssets(), "LoremIpsum.ttf");
		Typeface clkF = Typeface.createFromAsset(getAssets(), "Larimar.otf");
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault());
	    String date = sdf.format(cal.getTime());
		switch(clkPosition){
		case 1:
			positionClkBtn.setBackgroundResource(R.mipmap.ic_top_left);
			batteryTL.setTypeface(st);
			clockTL.setTypeface(clkF);
			dateTL.setText(date);
			clkFieldTL.setVisibility(View.VISIBLE);
			break;
		case 2:
			batteryBL.setTypeface(st);
			clockBL.setTypeface(clkF);
			dateBL.setText(date);
			positionClkBtn.setBackgroundResource(R.mipmap.ic_bottom_left);
			clkFieldBL.setVisibility(View.VISIBLE);
			break;
		case 3:
			batteryBR.setTypeface(st);
			clockBR.setTypeface(clkF);
			dateBR.setText(date);
			positionClkBtn.setBackgroundResource(R.mipmap.ic_bottom_right);
			clkFieldBR.setVisibility(View.VISIBLE);
			break;
		case 4:
			batteryTR.setTypeface(st);
			clockTR.setTypeface(clkF);
			dateTR.setText(date);
			positionClkBtn.setBackgroundResource(R.mipmap.ic_top_right);
			clkFieldTR.setVisibility(View.VISIBLE);
			break;
		}
		setClockColor();
		setTpn();
	}

	private void RemoveAllClock() {
		clkFieldTL.setVisibility(View.INVISIBLE);
		clkFieldBL.setVisibility(View.INVISIBLE);
		clkFieldTR.setVisibility(View.INVISIBLE);
		clkFieldBR.setVisibility(View.INVISIBLE);
	}
	

	/**
	 * Clears all eight toggles and re-checks only the one for clkColor, so they act as a radio
	 * group. Clicking an already checked toggle flips it off, and this puts it back on. A code
	 * outside 1..8 leaves all unchecked and the text colour as it was.
	 */
	private void setClockColor() {
		RemoveAllColor();
		switch(clkColor){
		case 1:
			changeClockColor(R.color.black);
			blackCheck.setChecked(true);
			break;
		case 2:
			changeClockColor(R.color.dark_gray);
			dgrayCheck.setChecked(true);
			break;
		case 3:
			changeClockColor(R.color.gray);
			grayCheck.setChecked(true);
			break;
		case 4:
			changeClockColor(R.color.white);
			whiteCheck.setChecked(true);
			break;
		case 5:
			changeClockColor(R.color.red);
			redCheck.setChecked(true);
			break;
		case 6:
			changeClockColor(R.color.yellow);
			yellowCheck.setChecked(true);
			break;
		case 7:
			changeClockColor(R.color.green);
			greenCheck.setChecked(true);
			break;
		case 8:
			changeClockColor(R.color.blue);
			blueCheck.setChecked(true);
			break;
		}
	}

	private void RemoveAllColor() {
		blackCheck.setChecked(false);
		dgrayCheck.setChecked(false);
		grayCheck.setChecked(false);
		whiteCheck.setChecked(false);
		redCheck.setChecked(false);
		yellowCheck.setChecked(false);
		greenCheck.setChecked(false);
		blueCheck.setChecked(false);
	}
	
	/**
	 * Colours only the corner at clkPosition, which is why setClockField calls setClockColor after
	 * every move.
	 */
	private void changeClockColor(int colorId) {
		switch(clkPosition){
		case 1:
			clockTL.setTextColor(getResources().getColor(colorId));
			dateTL.setTextColor(getResources().getColor(colorId));
			batteryTL.setTextColor(getResources().getColor(colorId));
			break;
		case 2:
			clockBL.setTextColor(getResources().getColor(colorId));
			dateBL.setTextColor(getResources().getColor(colorId));
			batteryBL.setTextColor(getResources().getColor(colorId));
			break;
		case 3:
			clockBR.setTextColor(getResources().getColor(colorId));
			dateBR.setTextColor(getResources().getColor(colorId));
			batteryBR.setTextColor(getResources().getColor(colorId));
			break;
		case 4:
			clockTR.setTextColor(getResources().getColor(colorId));
			dateTR.setTextColor(getResources().getColor(colorId));
			batteryTR.setTextColor(getResources().getColor(colorId));
			break;
		}
	}
	
	/**
	 * With transparency on, it restores the bar to tpnPercent and redraws the panel. With it off,
	 * it zeroes all panels and removes the controls with GONE rather than INVISIBLE.
	 */
	public void setTpn() {
		if(tpn == true){
			EnableTpn();
			tpnSettingField.setVisibility(View.VISIBLE);
		}else{
			RemoveAllTpn();
			tpnSettingField.setVisibility(View.GONE);
		}
	}
	

	private void EnableTpn() {
		tpnSeek.setProgress(tpnPercent);
		setTpnField();
	}


	/**
	 * Zeroes every panel first, so after a corner change only the panel of the current corner
	 * stays visible, then applies alpha and colour to that one.
	 */
	private void setTpnField() {
		RemoveAllTpn();
		switch(clkPosition){
		case 1:
			changeTransparentAlpha(tnpFieldTL);
			break;
		case 2:
			changeTransparentAlpha(tnpFieldBL);
			break;
		case 3:
			changeTransparentAlpha(tnpFieldBR);
			break;
		case 4:
			changeTransparentAlpha(tnpFieldTR);
			break;
		}
		setTpnColor();
	}


	/**
	 * Turns the percent into an alpha, e.g. 50 gives 0.5f and 100 gives 1.0f.
	 */
	private void changeTransparentAlpha(RelativeLayout field) {
		float alpha = (float)tpnPercent/100;
		// View.setAlpha exists only from Honeycomb on. Older devices get an AlphaAnimation that
		// starts and ends at the same value, with fillAfter so the alpha holds once it ends.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
		    AlphaAnimation alphaup = new AlphaAnimation(alpha,alpha);
		    alphaup.setDuration(300);
		    alphaup.setFillAfter(true);    
		    field.setAnimation(alphaup);
		}else{
			field.setAlpha(alpha);
		}
	}


	/**
	 * Sets all four panels to alpha 0 by the same two routes as changeTransparentAlpha. On old
	 * devices one animation object is shared by all four fields.
	 */
	public void RemoveAllTpn() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
		    AlphaAnimation alphaup = new AlphaAnimation(0,0);
		    alphaup.setDuration(300);
		    alphaup.setFillAfter(true);    
		    tnpFieldTL.setAnimation(alphaup);
		    tnpFieldBL.setAnimation(alphaup);
		    tnpFieldBR.setAnimation(alphaup);
		    tnpFieldTR.setAnimation(alphaup);
		}else{
			tnpFieldTL.setAlpha(0);
			tnpFieldBL.setAlpha(0);
			tnpFieldBR.setAlpha(0);
			tnpFieldTR.setAlpha(0);
		}
	}
	

	/**
	 * Radio-style selection for the panel toggles, working the same way as setClockColor but on
	 * tpnColor and the panel background.
	 */
	private void setTpnColor() {
		RemoveAllTpnColor();
		switch(tpnColor){
		case 1:
			changeTransparentColor(R.color.black);
			blackTpnCheck.setChecked(true);
			break;
		case 2:
			changeTransparentColor(R.color.dark_gray);
			dgrayTpnCheck.setChecked(true);
			break;
		case 3:
			changeTransparentColor(R.color.gray);
			grayTpnCheck.setChecked(true);
			break;
		case 4:
			changeTransparentColor(R.color.white);
			whiteTpnCheck.setChecked(true);
			break;
		case 5:
			changeTransparentColor(R.color.red);
			redTpnCheck.setChecked(true);
			break;
		case 6:
			changeTransparentColor(R.color.yellow);
			yellowTpnCheck.setChecked(true);
			break;
		case 7:
			changeTransparentColor(R.color.green);
			greenTpnCheck.setChecked(true);
			break;
		case 8:
			changeTransparentColor(R.color.blue);
			blueTpnCheck.setChecked(true);
			break;
		}
	}
	
	private void RemoveAllTpnColor() {
		blackTpnCheck.setChecked(false);
		dgrayTpnCheck.setChecked(false);
		grayTpnCheck.setChecked(false);
		whiteTpnCheck.setChecked(false);
		redTpnCheck.setChecked(false);
		yellowTpnCheck.setChecked(false);
		greenTpnCheck.setChecked(false);
		blueTpnCheck.setChecked(false);		
	}


	@SuppressWarnings("deprecation")
	public void changeTransparentColor(int color) {
		switch(clkPosition){
		case 1:
			tnpFieldTL.setBackgroundColor(getResources().getColor(color));
			break;
		case 2:
			tnpFieldBL.setBackgroundColor(getResources().getColor(color));
			break;
		case 3:
			tnpFieldBR.setBackgroundColor(getResources().getColor(color));
			break;
		case 4:
			tnpFieldTR.setBackgroundColor(getResources().getColor(color));
			break;
		}
	}


	@Override
	public void onClick(View view) {
		Intent intent;
		switch(view.getId()){
		case R.id.position_clock_btn:
			// Cycles the corners 1→2→3→4→1, so 4 wraps back to 1, then redraws block, colour and
			// panel for the new corner.
			if(clkPosition < 4){
				clkPosition++;
			}else{
				clkPosition = 1;
			}
			setClockField();
			break;
		case R.id.toggle_black:
			clkColor = 1;
			setClockColor();
			break;
		case R.id.toggle_dark_gray:
			clkColor = 2;
			setClockColor();
			break;
		case R.id.toggle_gray:
			clkColor = 3;
			setClockColor();
			break;
		case R.id.toggle_white:
			clkColor = 4;
			setClockColor();
			break;
		// The case order here differs from the codes: green is 7, yellow 6, red 5 and blue 8,
		// matching setClockColor.
		case R.id.toggle_green:
			clkColor = 7;
			setClockColor();
			break;
		case R.id.toggle_yellow:
			clkColor = 6;
			setClockColor();
			break;
		case R.id.toggle_red:
			clkColor = 5;
			setClockColor();
			break;
		case R.id.toggle_blue:
			clkColor = 8;
			setClockColor();
			break;
		case R.id.chk_tpn:
			// The box has already flipped when onClick runs, so its new state is read back into
			// tpn.
			tpn = tpnCheck.isChecked();
			setTpn();
			break;
		case R.id.toggle_tpn_black:
			tpnColor = 1;
			setTpnColor();
			break;
		case R.id.toggle_tpn_dark_gray:
			tpnColor = 2;
			setTpnColor();
			break;
		case R.id.toggle_tpn_gray:
			tpnColor = 3;
			setTpnColor();
			break;
		case R.id.toggle_tpn_white:
			tpnColor = 4;
			setTpnColor();
			break;
		case R.id.toggle_tpn_green:
			tpnColor = 7;
			setTpnColor();
			break;
		case R.id.toggle_tpn_yellow:
			tpnColor = 6;
			setTpnColor();
			break;
		case R.id.toggle_tpn_red:
			tpnColor = 5;
			setTpnColor();
			break;
		case R.id.toggle_tpn_blue:
			tpnColor = 8;
			setTpnColor();
			break;
		case R.id.chk_vibrate:
			vibrate = vibrateCheck.isChecked();
			break;
		case R.id.chk_sound:
			sound = soundCheck.isChecked();
			break;
		case R.id.chk_clock:
			clock = clockCheck.isChecked();
			setClock();
			break;
		case R.id.zipper_layout:
			// Passes the current zipper so the picker can start from it. The answer comes back in
			// onActivityResult under REQUEST_ZIPPER.
			intent = new Intent(this, ZipperSelectScreenActivity.class);
			intent.putExtra("Zipper", zipper);
			startActivityForResult(intent, REQUEST_ZIPPER);
			break;
		case R.id.btn_save:
			
			// Writes all four files with apply, which stores them without waiting, then sets the
			// result. With no break, control falls into the Cancel case so finish() closes the
			// screen after saving.
			saveVibratePreferences();
			saveSoundPreferences();
			saveClockPreferences();
			saveZipperPreferences();
			ResultOnBack();
			
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.preview_btn:
			// Hides or shows the settings panel so the user can see the full preview. The Back key
			// also undoes the hidden state.
			if (preview == true) {
				settingsField.setVisibility(View.VISIBLE);
				preview = false;
			} else {
				settingsField.setVisibility(View.INVISIBLE);
				preview = true;
			}
			break;
		}
	}
	
	/**
	 * For type 1 with an unchanged zipper, it opens ScreenLockActivity with "Simple" set and
	 * leaves the result cancelled. For the other cases it returns RESULT_OK with the picture
	 * position and the zipper. A type outside 1 to 3 sets nothing, so the cancelled result stays.
	 */
	private void ResultOnBack() {
		Intent intent = null;
		Intent result;
		switch (type) {
			case 1:
				if (zipper == zipperOld && zipperHD == zipperHDOld) {
					intent = new Intent(this, ScreenLockActivity.class);
					intent.putExtra("Simple", true);
					startActivity(intent);
					break;
				}
				// a changed zipper returns its result like types 2 and 3
			case 2:
			case 3:
				result = new Intent();
				result.putExtra("Position", position);
				result.putExtra("Zipper", zipper);
				setResult(RESULT_OK, result);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == REQUEST_ZIPPER){
			if (resultCode== RESULT_OK) {
				zipper = intent.getIntExtra("Zipper",1);
			}
			setZipper();
		}
	}
	
	//Save Vibrate
	private void saveVibratePreferences(){
		SharedPreferences.Editor editor = sharedPreferences_vibrate.edit();
	    editor.putBoolean("VIBRATE", vibrate);
	    editor.apply();
	}
	
	//Save Sound
	private void saveSoundPreferences(){
		SharedPreferences.Editor editor = sharedPreferences_sound.edit();
	    editor.putBoolean("SOUND", sound);
	    editor.apply();
	}
	
	//Save Clock
	private void saveClockPreferences(){
		// Position, colours, panel flag and percent are written only while the clock is on.
		// Turning the clock off therefore keeps the last saved details for when it is turned back
		// on.
		SharedPreferences.Editor editor = sharedPreferences_clock.edit();
	    editor.putBoolean("CLOCK", clock);
	    if(clock){
	    	editor.putInt("CLOCK_POSITION", clkPosition);
	    	editor.putInt("CLOCK_COLOR", clkColor);
	    	editor.putBoolean("TRANSPARENT", tpn);
	    	editor.putInt("TRANSPARENT_COLOR", tpnColor);
	    	editor.putInt("TRANSPARENT_COLOR_PERCENT", tpnPercent);
	    }
	    editor.apply();
	}
	
	//Save Zipper
	private void saveZipperPreferences(){
		SharedPreferences.Editor editor = sharedPreferences_zipper.edit();
		editor.putInt("ZIPPER", zipper);
	    editor.putBoolean("ZIPPER_HD", zipperHD);
	    editor.apply();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && preview) {
			settingsField.setVisibility(View.VISIBLE);
			preview = false;
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
}
