/*
 * Shows a zipper-style lock screen above the keyguard. Dragging a finger down the middle of the
 * screen steps a background through ten image frames read from the app's cache, and reaching the
 * bottom band finishes the activity. onCreate loads the preferences, puts the clock, date and
 * battery panel in one of four corners, and starts the lock service when locking is on. It also
 * registers a broadcast receiver and a phone-state listener. Their callbacks redraw the wifi,
 * mobile signal and data network icons, and a ringing or active call closes the screen.
 * onTouchEvent and resetZipper share the dragging flag, the frame array and the sound timer, and
 * onDestroy unregisters both listeners.
 */
package com.obnovel.megaziplock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.DigitalClock;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class ScreenLockActivity extends Activity implements View.OnTouchListener {

	/* contants and objects */
	private Boolean newVersion=false;
	/**
	 * Set from the "Simple" intent extra. True means preview mode: an interstitial ad is loaded,
	 * the example text is shown, the settings and camera buttons get no listeners, and onPause
	 * finishes the activity.
	 */
	private boolean simple;
    AdView adView;
	private InterstitialAd intAd;
	private int width;
	private int height;
	/**
	 * Top edge of the zipper view, read in onCreate before the first layout pass has placed the
	 * view. Every vertical band is measured from here.
	 */
	private int top;
	private int x;
	private float y;
	/**
	 * center1 and center2 bound the horizontal strip, 100 px either side of the screen centre,
	 * that a touch must stay inside to move the zipper. On a 1080 px wide screen the strip runs
	 * from 440 to 640.
	 */
	private float center1;
	private float center2;
	/**
	 * Height of one zipper step. It is a twelfth of the screen height, computed with integer
	 * division before widening to float, so a 1920 px screen gives 160.
	 */
	private float div;
	private Boolean lock_val;
	private Boolean vibrate;
	private Boolean sound;
	private Boolean clock;
	/**
	 * Corner index used by every clock, colour, transparency and battery switch. A value outside 1
	 * to 4 matches no case, so no panel is shown or updated.
	 */
	private int clockPosition;
	/**
	 * 1-based index into color. setDigitalClock reads color[clkColor-1], so 1 gives black and 8
	 * gives blue, and it must stay within 1 to 8.
	 */
	private int clkColor;
	private int tpnColor;
	/**
	 * Panel opacity in percent. It is divided by 100 to get an alpha value, so the default of 50
	 * gives 0.5.
	 */
	private int tpnPercent;
	private Vibrator vibrat=null;
	private SharedPreferences pref;
	private SharedPreferences vibratePref;
	private SharedPreferences soundPref;
	private SharedPreferences clockPref;
	private String path;
	/**
	 * Frame files after sorting by name. Index 0 is the closed zipper and index 9 is the last
	 * frame before unlocking.
	 */
	private File[] fileList;
	private BitmapDrawable[] screen;
	/**
	 * Looping zip-sound timer. It is created only when sound is on, so every use is guarded by the
	 * sound flag.
	 */
	private CountDownTimer tm=null;
	private MediaPlayer mp;
	private RelativeLayout ziper;
	private TextView dateTL;
	private TextView dateBL;
	private TextView dateTR;
	private TextView dateBR;
	private TextView batteryTL;
	private TextView batteryBL;
	private TextView batteryTR;
	private TextView batteryBR;	
	private DigitalClock clockTL;
	private DigitalClock clockBL;
	private DigitalClock clockTR;
	private DigitalClock clockBR;
	private FrameLayout clkFieldTL;
	private FrameLayout clkFieldBL;
	private FrameLayout clkFieldTR;
	private FrameLayout clkFieldBR;
	private RelativeLayout tnpFieldTL;
	private RelativeLayout tnpFieldBL;
	private RelativeLayout tnpFieldBR;
	private RelativeLayout tnpFieldTR;
	private Typeface tp;
	private Typeface tp1;
	private Boolean tpn;
	/**
	 * Set only when ACTION_DOWN lands in one of the top two steps of the centre strip. Until then
	 * ACTION_MOVE changes no frame, and resetZipper clears it again.
	 */
	private boolean dragging=false;
	/**
	 * Eight colour resources, in the same order as the cases of setTpnColor, indexed by clkColor
	 * minus one.
	 */
	private int[] color = new int[]{R.color.black,R.color.dark_gray, R.color.gray, R.color.white,R.color.red,R.color.yellow,R.color.green,R.color.blue};

	//wifi
	private ImageView wifiImageView;
	// Wifi
	private boolean mWifiEnabled, mWifiConnected;
	/**
	 * mWifiLevel ranges from 0 to 3 because calculateSignalLevel is asked for four levels.
	 */
	private int mWifiRssi, mWifiLevel;
	private TextView exampleText;
	private ImageButton settingBtn;
	private ImageButton cameraBtn;
	private RelativeLayout sreenLayout;
	
	// mobile network
	private ImageView mobileImageView;
	private TelephonyManager mPhone;

	/**
	 * Latest service state from the phone listener. It stays null until the first callback, and
	 * hasService treats null as no service.
	 */
	private ServiceState mServiceState;
	private SignalStrength mSignalStrength;
	
	//Data network
	private ImageView datanetImageView;
	// Telephony
	private int mDataState = TelephonyManager.DATA_DISCONNECTED;
	private int mDataNetType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
	
	// Intent Filter
	private IntentFilter mFilter;
	/* constants and objects end */

	@SuppressLint({"SimpleDateFormat", "NewApi"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d("debugging", "+++onCreate:"+getLocalClassName()+"+++");
		
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The keyguard-dialog window type together with FLAG_SHOW_WHEN_LOCKED lets this screen
		// draw above the system lock screen in full screen.
		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);	
		setContentView(R.layout.screen_lock);
		simple = getIntent().getBooleanExtra("Simple", false);
		initView();
		// LoadPreferences must run before setDigitalClock and before the lock_val check, because
		// both read fields that only LoadPreferences sets.
		LoadPreferences();
		setDigitalClock();
		Log.d("debugging", "lock is:"+lock_val);
		// When locking is off, the service is stopped and the activity finishes. finish() does not
		// return early, so the rest of onCreate still runs.
		if(!lock_val){
			stopService(new Intent(this, LockScreenService.class));
			finish();
		}
		else{
			if(!isMyServiceRunning(LockScreenService.class)){
				startService(new Intent(this, LockScreenService.class));
			}
		}
		
		//Phone and network status
		mPhone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Signal, service, data connection and call events all arrive in mPhoneStateListener,
		// which redraws the icons or closes the screen.
		mPhone.listen(mPhoneStateListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_CALL_STATE );
		
		mFilter = new IntentFilter();
		mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery level is delivered
		// right after registration without waiting for a change.
		registerReceiver(mReceiver, mFilter);

		path = getCacheDir()+"/ZipResource/ziplock/";
		File directory = new File(path);
		fileList = directory.listFiles();
		// listFiles keeps no order; the frames go by name, from pica (closed) to pics (open).
		if(fileList!=null)
			Arrays.sort(fileList);
		// Exactly ten frames are required, because the touch code indexes screen[0] through
		// screen[9]. A missing directory counts as zero files.
		int length =  fileList==null?0:fileList.length;
		if(length!=10){
			// The dialog cannot be cancelled, so its only button, which opens the screen selection
			// activity and finishes this one, is the way out.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setCancelable(false);
			dialog.setTitle(getString(R.string.miss_img_title));
			dialog.setIcon(getResources().getDrawable(R.mipmap.ic_warning));
			dialog.setMessage(getString(R.string.miss_img));
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {

					Intent selectIntent = new Intent(ScreenLockActivity.this,SelectScreenActivity.class);
					selectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(selectIntent);
					finish();
				}
			});

			dialog.show();
		}
		else{
			if(simple){
				AdRequest.Builder adBuilder = new AdRequest.Builder();

				AdRequest adRequest = adBuilder.build();
				intAd =  new InterstitialAd(this);
				intAd.setAdUnitId(getResources().getString(R.string.id_ads_interstitial));
				intAd.loadAd(adRequest);
                exampleText.setVisibility(View.VISIBLE);

			}

			// Frames are decoded in sorted name order, so the array index matches the zipper step
			// shown by onTouchEvent.
			screen = new BitmapDrawable[fileList==null?0:fileList.length];
			for(int i=0;i<(fileList==null?0:fileList.length);i++){
				screen[i]=new BitmapDrawable(getResources(),BitmapFactory.decodeFile(path+fileList[i].getName()));
			}
			if(screen == null || screen.length!=10){
				finish();
			}
			
			ziper.setBackgroundDrawable(screen[0]);
			ziper.setOnTouchListener(this);

			// An intent carrying kill=1 finishes the screen as soon as it has been built. Any
			// other value is ignored.
			if(getIntent()!=null && getIntent().hasExtra("kill")){
				Bundle extras=getIntent().getExtras();
				int kill=extras.getInt("kill");

				if(kill==1){
					finish();
				}

			}

			// Example for a 1080x1920 display: center1 = 540-100 = 440, center2 = 640 and div =
			// 160, so each step is 160 px tall, counted down from top.
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			height = displaymetrics.heightPixels ;
			width = displaymetrics.widthPixels ;
			top = ziper.getTop();
			center1 = (width/2) - 100;
			center2 = (width/2) + 100;
			div = height/12;
			vibrat = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);		

			if(sound){
				mp = MediaPlayer.create(this, R.raw.zip);

				// Each 200 ms tick of the 500 ms timer calls mp.start(), and onFinish restarts the
				// timer while sound is on. The zip sound therefore loops until resetZipper, the
				// final frame or onDestroy cancels it.
				tm = new CountDownTimer(500, 200) {
					public void onTick(long millisUntilFinished) {
						if(mp != null)
							mp.start();
					}
					public void onFinish() {
						if(sound)
							tm.start();
					}
				};
			}
			
			// Both buttons are wired only outside preview mode. In preview they stay inert.
			if(!simple){
				settingBtn.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
                        if(!simple){
                            Intent selectIntent = new Intent(ScreenLockActivity.this,SelectScreenActivity.class);
                            selectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(selectIntent);
                        }
                        // The activity finishes whether or not the selection screen was started.
                        finish();
					}
				});
		
				cameraBtn.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
		
						// Finds the app that handles image capture, then launches that app's
						// launcher entry instead of the capture intent itself. If nothing
						// resolves, mInfo is null and the resulting exception is only logged.
						Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						try { 
							ResolveInfo mInfo = getPackageManager().resolveActivity(captureIntent, 0); 

							Intent intent = new Intent();
							intent.setComponent(new ComponentName(mInfo.activityInfo.packageName, mInfo.activityInfo.name));
							intent.setAction(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							startActivity(intent);
						} catch (Exception e) { 
							Log.i("debugging", "Unable to launch camera: " + e);
						}
					}
		
				});
			}
		}
		
	}
	
	/**
	 * Caches all view references after setContentView. Every later method relies on these fields
	 * being non-null.
	 */
	private void initView(){

		ziper = (RelativeLayout)findViewById(R.id.ziper);
		sreenLayout = (RelativeLayout) findViewById(R.id.screen_layout);
		exampleText = (TextView) findViewById(R.id.example_text);

		clkFieldTL = (FrameLayout)findViewById(R.id.clock_field_top_left);
		clockTL = (DigitalClock)findViewById(R.id.digitalClock_top_left);
		dateTL = (TextView)findViewById(R.id.date_top_left);
		batteryTL = (TextView)findViewById(R.id.battery_top_left);

		clkFieldBL = (FrameLayout)findViewById(R.id.clock_field_bottom_left);
		clockBL = (DigitalClock)findViewById(R.id.digitalClock_bottom_left);
		dateBL = (TextView)findViewById(R.id.date_bottom_left);		
		batteryBL = (TextView)findViewById(R.id.battery_bottom_left);

		clkFieldTR = (FrameLayout)findViewById(R.id.clock_field_top_right);
		clockTR = (DigitalClock)findViewById(R.id.digitalClock_top_right);
		dateTR = (TextView)findViewById(R.id.date_top_right);		
		batteryTR = (TextView)findViewById(R.id.battery_top_right);

		clkFieldBR = (FrameLayout)findViewById(R.id.clock_field_bottom_right);
		clockBR = (DigitalClock)findViewById(R.id.digitalClock_bottom_right);
		dateBR = (TextView)findViewById(R.id.date_bottom_right);		
		batteryBR = (TextView)findViewById(R.id.battery_bottom_right);

		tnpFieldTL = (RelativeLayout)findViewById(R.id.clock_tpn_top_left);
		tnpFieldBL = (RelativeLayout)findViewById(R.id.clock_tpn_bottom_left);
		tnpFieldBR = (RelativeLayout)findViewById(R.id.clock_tpn_bottom_right);
		tnpFieldTR = (RelativeLayout)findViewById(R.id.clock_tpn_top_right);

		wifiImageView = (ImageView) findViewById(R.id.icon_wifi);
		mobileImageView = (ImageView) findViewById(R.id.icon_telephony);
		datanetImageView = (ImageView) findViewById(R.id.icon_data_net);

		settingBtn = (ImageButton) findViewById(R.id.setting_btn);
		cameraBtn = (ImageButton) findViewById(R.id.camera_btn);
	}

	/**
	 * Reads four separate preference files. Defaults apply when a key is absent, so a fresh
	 * install locks, vibrates, plays sound and shows a black clock in the top left with a white
	 * panel that stays hidden because transparency is off.
	 */
	public void LoadPreferences(){
		pref = getSharedPreferences("MY_SHARED_PREF_LOCK", Context.MODE_PRIVATE);
		vibratePref = getSharedPreferences("MY_SHARED_PREF_VIBRATE", Context.MODE_PRIVATE);
		soundPref = getSharedPreferences("MY_SHARED_PREF_SOUND", Context.MODE_PRIVATE);
		clockPref = getSharedPreferences("MY_SHARED_PREF_CLOCK", Context.MODE_PRIVATE);
		lock_val = pref.getBoolean("LOCK", true);
		// Key "1.2" stays true until the first onPause writes false, so newVersion is true only
		// while this screen is first shown.
		newVersion = pref.getBoolean("1.2", true);
		vibrate = vibratePref.getBoolean("VIBRATE", true);
		sound = soundPref.getBoolean("SOUND", true);
		clock = clockPref.getBoolean("CLOCK",true);
		clockPosition = clockPref.getInt("CLOCK_POSITION", 1);        //1:TopLeft	2:BottomLeft	3:BottomRight  4:TopRight
		clkColor = clockPref.getInt("CLOCK_COLOR", 1);
		tpn = clockPref.getBoolean("TRANSPARENT", false);
		tpnColor = clockPref.getInt("TRANSPARENT_COLOR", 4);
		tpnPercent = clockPref.getInt("TRANSPARENT_COLOR_PERCENT", 50);
	}

	/**
	 * The clock uses the tp1 font and the battery text uses tp. Both fonts load even when the
	 * clock is off, because the battery receiver still uses tp.
	 */
	public void setDigitalClock(){
		tp = Typeface.createFromAsset(getAssets(), "LoremIpsum.ttf");
		tp1 = Typeface.createFromAsset(getAssets(), "Larimar.otf"); 
		if (clock){
			Calendar calendar = Calendar.getInstance();
			// The date is formatted once, at creation, as short day name, day, short month and
			// year in the default locale. It is not refreshed while the screen stays open.
			String dateText = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(calendar.getTime());

			// All four panels are hidden first so that only the chosen corner ends up visible. For
			// example, position 3 shows only the bottom-right panel.
			RemoveAllClock();
			switch(clockPosition){
			case 1:
				clockTL.setTypeface(tp1);
				dateTL.setText(dateText);
				clkFieldTL.setVisibility(View.VISIBLE);
				break;
			case 2:
				clockBL.setTypeface(tp1);
				dateBL.setText(dateText);
				clkFieldBL.setVisibility(View.VISIBLE);
				break;
			case 3:
				clockBR.setTypeface(tp1);
				dateBR.setText(dateText);
				clkFieldBR.setVisibility(View.VISIBLE);
				break;
			case 4:
				clockTR.setTypeface(tp1);
				dateTR.setText(dateText);
				clkFieldTR.setVisibility(View.VISIBLE);
				break;
			}
			changeClockColor(color[clkColor-1]);
			setTpn();
		}
		else{
			RemoveAllClock();
		}

	}

	/**
	 * INVISIBLE hides the panels but keeps their space in the layout.
	 */
	private void RemoveAllClock() {
		clkFieldTL.setVisibility(View.INVISIBLE);
		clkFieldBL.setVisibility(View.INVISIBLE);
		clkFieldTR.setVisibility(View.INVISIBLE);
		clkFieldBR.setVisibility(View.INVISIBLE);
	}

	/**
	 * Takes a colour resource id and applies it to the clock, date and battery text of the current
	 * corner only.
	 */
	private void changeClockColor(int i) {
		switch(clockPosition){
		case 1:
			clockTL.setTextColor(getResources().getColor(i));
			dateTL.setTextColor(getResources().getColor(i));
			batteryTL.setTextColor(getResources().getColor(i));
			break;
		case 2:
			clockBL.setTextColor(getResources().getColor(i));
			dateBL.setTextColor(getResources().getColor(i));
			batteryBL.setTextColor(getResources().getColor(i));
			break;
		case 3:
			clockBR.setTextColor(getResources().getColor(i));
			dateBR.setTextColor(getResources().getColor(i));
			batteryBR.setTextColor(getResources().getColor(i));
			break;
		case 4:
			clockTR.setTextColor(getResources().getColor(i));
			dateTR.setTextColor(getResources().getColor(i));
			batteryTR.setTextColor(getResources().getColor(i));
			break;
		}
	}

	public void setTpn(){
		if(tpn)
			setTpnField();
		else{
			RemoveAllTpn();
		}
	}

	/**
	 * All four backgrounds drop to alpha 0 first, then only the chosen corner gets the configured
	 * alpha and colour.
	 */
	private void setTpnField(){
		RemoveAllTpn();
		switch(clockPosition){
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
	 * View.setAlpha does not exist below Honeycomb. On those versions a 300 ms AlphaAnimation from
	 * t to t, with fillAfter, holds the same opacity instead.
	 */
	private void changeTransparentAlpha(RelativeLayout field){
		float t = (float)tpnPercent/100;
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
			AlphaAnimation alphaUp = new AlphaAnimation(t, t);
			alphaUp.setDuration(300);
			alphaUp.setFillAfter(true);
			field.setAnimation(alphaUp);

		}
		else{
			field.setAlpha(t);
		}
	}

	/**
	 * Uses the same pre-Honeycomb technique with alpha 0. One animation object is shared by all
	 * four panels.
	 */
	public void RemoveAllTpn(){
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
			AlphaAnimation alphaUp = new AlphaAnimation(0f, 0f);
			alphaUp.setDuration(300);
			alphaUp.setFillAfter(true);
			tnpFieldTL.setAnimation(alphaUp);
			tnpFieldBL.setAnimation(alphaUp);
			tnpFieldBR.setAnimation(alphaUp);
			tnpFieldTR.setAnimation(alphaUp);


		}

		else{
			tnpFieldTL.setAlpha(0f);
			tnpFieldBL.setAlpha(0f);
			tnpFieldBR.setAlpha(0f);
			tnpFieldTR.setAlpha(0f);
		}
	}

	/**
	 * Maps tpnColor values 1 to 8 in the same order as the color array. Any other value leaves the
	 * panel background unchanged.
	 */
	private void setTpnColor(){
		switch(tpnColor){
		case 1:
			changeTransparentColor(R.color.black);
			break;
		case 2:
			changeTransparentColor(R.color.dark_gray);
			break;
		case 3:
			changeTransparentColor(R.color.gray);
			break;
		case 4:
			changeTransparentColor(R.color.white);
			break;
		case 5:
			changeTransparentColor(R.color.red);
			break;
		case 6:
			changeTransparentColor(R.color.yellow);
			break;
		case 7:
			changeTransparentColor(R.color.green);
			break;
		case 8:
			changeTransparentColor(R.color.blue);
			break;
		}
	}

	public void changeTransparentColor(int i){
		switch(clockPosition){
		case 1:
			tnpFieldTL.setBackgroundColor(getResources().getColor(i));
			break;
		case 2:
			tnpFieldBL.setBackgroundColor(getResources().getColor(i));
			break;
		case 3:
			tnpFieldBR.setBackgroundColor(getResources().getColor(i));
			break;
		case 4:
			tnpFieldTR.setBackgroundColor(getResources().getColor(i));
			break;
		}
	}

	/**
	 * Returning false leaves the event unconsumed by the zipper view, so it reaches the activity's
	 * onTouchEvent below.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Maps the finger position to a frame by vertical band inside the centre strip. With top=0 and
	 * div=160, a down at y=100 shows frame 1 and a down at y=200 shows frame 2. A move with y in
	 * ((k-1)*div, k*div] shows frame k for k from 3 to 8. Any y above 8*div and up to 12*div shows
	 * frame 9 and unlocks; for example, y=1300 is above 1280.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		x = (int) event.getX();
		y = event.getY();
		boolean handled = true;
		switch (event.getActionMasked()) {
		// A down that lands inside one of the two zones sets the frame, sets dragging and breaks.
		// Otherwise no break is reached and control falls into the ACTION_MOVE code with dragging
		// still false.
		case MotionEvent.ACTION_DOWN:{
			if(x>center1 && x<center2 && y>top && y<top+div){
				ziper.setBackgroundDrawable(screen[1]);
				dragging=true;
				break;
			}
			else if(x>center1 && x<center2 && y>top+(div*1) && y<top+(div*2)){
				ziper.setBackgroundDrawable(screen[2]);
				dragging=true;
				break;
			}
		}
		case MotionEvent.ACTION_MOVE:{
			// The screen_layout view is hidden on the first move, and on any down outside the
			// zones. resetZipper shows it again.
			if(sreenLayout.getVisibility()==View.VISIBLE){
				sreenLayout.setVisibility(View.INVISIBLE);
			}
			
			// The sound timer is restarted on every move event while dragging.
			if(dragging && sound){
				tm.start();
			}
			// Vibration runs while dragging and is cancelled only in resetZipper or at the final
			// frame.
			if(dragging && vibrate){
				vibrat.vibrate(20);
				vibrat.vibrate(2200);
			}
			// Leaving the centre strip sideways changes nothing but keeps dragging true, so
			// sliding back in resumes the drag. A y exactly at top+div or top+2*div falls in no
			// band, leaves the frame as it is and sets handled to false.
			if(dragging && x>center1 && x<center2 && y>top+(div*1) && y<top+(div*2)){
				ziper.setBackgroundDrawable(screen[2]);

			}
			else if(dragging && x>center1 && x<center2 && y>top+(div*2) && y<=top+(div*3)){
				ziper.setBackgroundDrawable(screen[3]);

			}
			else if(dragging && x>center1 && x<center2 && y>top+(div*3) && y<=top+(div*4)){
				ziper.setBackgroundDrawable(screen[4]);

			}
			else if(dragging && x>center1 && x<center2 && y>top+(div*4) && y<=top+(div*5)){
				ziper.setBackgroundDrawable(screen[5]);

			}
			else if(dragging && x>center1 && x<center2 && y>top+(div*5) && y<=top+(div*6)){
				ziper.setBackgroundDrawable(screen[6]);

			}
			else if(dragging && x>center1 && x<center2 && y>top+(div*6) && y<=top+(div*7)){
				ziper.setBackgroundDrawable(screen[7]);

			}
			else if(dragging && x>center1 && x<center2 && y>top+(div*7) && y<=top+(div*8)){
				ziper.setBackgroundDrawable(screen[8]);

			}
			else if(dragging && x>center1 && x<center2 && y>top+(div*8) && y<=top+(div*12)){
				// The final band cancels sound and vibration and finishes the activity, which
				// unlocks the screen.
				ziper.setBackgroundDrawable(screen[9]);
				if(sound)
					tm.cancel();
				vibrat.cancel();
				finish();
				if( simple && !newVersion ){
					if(intAd.isLoaded()){
					}

				
				}
				handled = false;
				break;
			}
			else
				handled = false;
			break;
		}
		// Lifting the finger always resets the zipper, then falls into default, so the return
		// value comes from super.onTouchEvent.
		case MotionEvent.ACTION_UP:{
			resetZipper();
		}
		default:handled = super.onTouchEvent(event);
		break;
		}
		return handled;
	}
	
	/**
	 * Returns to the closed frame, stops sound and vibration, shows the screen layout again and
	 * clears dragging. It depends on vibrat and screen, which onCreate sets only after finding ten
	 * frames.
	 */
	private void resetZipper() {
		if(sound)
			tm.cancel();
		vibrat.cancel();
		ziper.setBackgroundDrawable(screen[0]);
		if(sreenLayout.getVisibility()!=View.VISIBLE)
			sreenLayout.setVisibility(View.VISIBLE);
		dragging=false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// HOME and BACK are consumed by returning true. Every other key returns false without
		// calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_HOME  || keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		else {
			return false;
		}
	}
	
	/**
	 * Compares the class name of each running service reported by the ActivityManager with the
	 * given class and stops at the first match.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	@Override
	protected void onResume() {
		// On each resume while locking is on, the system keyguard is disabled. If the screen
		// layout was left hidden by an interrupted drag, the zipper is reset.
		if(lock_val){
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
			KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock("keyguard");
			lock.disableKeyguard();
			if(sreenLayout.getVisibility()!=View.VISIBLE){
				resetZipper();
			}
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		// Clearing the "1.2" flag here means newVersion reads false the next time preferences
		// load.
		if(newVersion==true){
			SharedPreferences.Editor e = pref.edit();
			e.putBoolean("1.2", false);
			e.apply();
		}
		
		// In preview mode, leaving the screen in any way closes it.
		if(simple){
			Log.d("debugging", "Simple Closer");
			finish();
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		Log.e("debugging", "---onDestroy:"+getLocalClassName()+"---");

		this.screen=null;

		// Unregister for broadcast and phone state
		if (mFilter != null) {
			unregisterReceiver(mReceiver);
			mPhone.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		
		// The timer and the player exist only if sound was on when onCreate ran.
		if(sound){
			if(tm!=null)
				tm.cancel();
			if(mp!=null)
				mp.release();
		}
		if(vibrat!=null)
			vibrat.cancel();
	}
	
	/** Broadcast receiver to get wifi and battery status info. */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Wifi actions are passed to updateWifiState. A battery change writes the level into the
		// current corner's battery text, so a level of 57 shows "57%", and a missing extra shows
		// "0%".
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.RSSI_CHANGED_ACTION)
					|| action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
					|| action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				updateWifiState(intent);
			} else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				int level = intent.getIntExtra("level", 0);
				switch(clockPosition){
				case 1:
					batteryTL.setTypeface(tp);
					batteryTL.setText(String.valueOf(level)+"%");
					break;
				case 2:
					batteryBL.setTypeface(tp);
					batteryBL.setText(String.valueOf(level)+"%");
					break;
				case 3:
					batteryBR.setTypeface(tp);
					batteryBR.setText(String.valueOf(level)+"%");
					break;
				case 4:
					batteryTR.setTypeface(tp);
					batteryTR.setText(String.valueOf(level)+"%");
					break;
				}
			} 
		}
	};
	
	/**
	 * Each callback stores the latest state in fields and redraws the affected icons. A ringing or
	 * off-hook call state finishes the activity, and an idle state does nothing.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			mSignalStrength = signalStrength;
			updateTelephonySignalStrength();
		}
		
		@Override
		public void onServiceStateChanged(ServiceState state) {
			super.onServiceStateChanged(state);
			// Service state feeds both the mobile signal icon and the data network icon, so both
			// are redrawn.
			mServiceState = state;
			updateTelephonySignalStrength();
			updateDataNetType();
		}
		
		@Override
		public void onDataConnectionStateChanged(int state, int networkType) {
			super.onDataConnectionStateChanged(state, networkType);
			
			mDataState = state;
			mDataNetType = networkType;
			updateDataNetType();
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			 
		    switch(state){

		        case TelephonyManager.CALL_STATE_RINGING:
		                                              // Phone is ringing.
		            finish();
		            break;
		        case TelephonyManager.CALL_STATE_OFFHOOK:
		                                        // A call is dialing, active or on hold
		            finish();
		            break;
		    }
		}

	};

	/**
	 * Each action updates only its own field, then the icon is redrawn from the stored connected
	 * flag and level. A missing RSSI extra defaults to -200, which gives level 0.
	 */
	private void updateWifiState(Intent intent) {
		final String action = intent.getAction();
		if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			mWifiEnabled = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLED;
		} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			final NetworkInfo networkInfo = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			mWifiConnected = networkInfo != null && networkInfo.isConnected();
		} else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
			mWifiRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200);
			mWifiLevel = WifiManager.calculateSignalLevel(mWifiRssi, 4);
		}
		updateWifiIcons();
	}
	
	/**
	 * The wifi icon is shown only while connected. Levels 0 to 3 choose ic_wifi1 to ic_wifi4.
	 */
	private void updateWifiIcons() {
		if (mWifiConnected) {
			if(wifiImageView.getVisibility()!=View.VISIBLE)
				wifiImageView.setVisibility(View.VISIBLE);
			
			switch (mWifiLevel) {
			case 0:
				wifiImageView.setImageResource(R.mipmap.ic_wifi1);
				break;
			case 1:
				wifiImageView.setImageResource(R.mipmap.ic_wifi2);
				break;
			case 2:
				wifiImageView.setImageResource(R.mipmap.ic_wifi3);
				break;
			case 3:
				wifiImageView.setImageResource(R.mipmap.ic_wifi4);
				break;
			}
		} else {
			if(wifiImageView.getVisibility()==View.VISIBLE)
				wifiImageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * With no service or no signal data yet, the icon shows level 0. On CDMA the weaker of the dBm
	 * and Ec/Io levels wins: -80 dBm gives 3 and an Ec/Io of -140 gives 1, so the icon is 1. On
	 * GSM an asu of 99 means unknown and gives 0, and an asu of 10 gives 3.
	 */
	private void updateTelephonySignalStrength() {

		if (!hasService()) {
			mobileImageView.setImageResource(R.mipmap.ic_mobile0);
		} else {
			if (mSignalStrength == null) {
				mobileImageView.setImageResource(R.mipmap.ic_mobile0);
			} else {
				int iconLevel = -1;
				if (!mSignalStrength.isGsm()) {
					final int cdmaDbm = mSignalStrength.getCdmaDbm();
					final int cdmaEcio = mSignalStrength.getCdmaEcio();
					final int levelDbm;
					final int levelEcio;
					if (cdmaDbm >= -75) {
						levelDbm = 4;
					} else if (cdmaDbm >= -85) {
						levelDbm = 3;
					} else if (cdmaDbm >= -95) {
						levelDbm = 2;
					} else if (cdmaDbm >= -100) {
						levelDbm = 1;
					} else {
						levelDbm = 0;
					}
					// Ec/Io are in dB*10
					if (cdmaEcio >= -90) {
						levelEcio = 4;
					} else if (cdmaEcio >= -110) {
						levelEcio = 3;
					} else if (cdmaEcio >= -130) {
						levelEcio = 2;
					} else if (cdmaEcio >= -150) {
						levelEcio = 1;
					} else {
						levelEcio = 0;
					}
					iconLevel = (levelDbm < levelEcio) ? levelDbm : levelEcio;
				} else {
					int asu = mSignalStrength.getGsmSignalStrength();
					if (asu <= 2 || asu == 99) {
						iconLevel = 0;
					} else if (asu >= 12) {
						iconLevel = 4;
					} else if (asu >= 8) {
						iconLevel = 3;
					} else if (asu >= 5) {
						iconLevel = 2;
					} else {
						iconLevel = 1;
					}
				}
				switch (iconLevel) {
				case 0:
					mobileImageView.setImageResource(R.mipmap.ic_mobile0);
					break;
				case 1:
					mobileImageView.setImageResource(R.mipmap.ic_mobile1);
					break;
				case 2:
					mobileImageView.setImageResource(R.mipmap.ic_mobile2);
					break;
				case 3:
					mobileImageView.setImageResource(R.mipmap.ic_mobile3);
					break;
				case 4:
					mobileImageView.setImageResource(R.mipmap.ic_mobile4);
					break;
				}
			}
		}

	}
	
	/**
	 * Out of service, powered off and a null state count as no service. Every other state,
	 * including emergency-only, counts as service.
	 */
	private boolean hasService() {
		if (mServiceState != null) {
			switch (mServiceState.getState()) {
			case ServiceState.STATE_OUT_OF_SERVICE:
			case ServiceState.STATE_POWER_OFF:
				return false;
			default:
				return true;
			}
		} else {
			return false;
		}
	}
 
	/**
	 * The data icon is visible only while the data state is DATA_CONNECTED. The network type then
	 * picks the 2G, 3G or LTE icon; for example, HSPA shows ic_3g, and any type not listed shows
	 * ic_un.
	 */
	private void updateDataNetType() {

        if (mDataState!=TelephonyManager.DATA_CONNECTED) {
        	if(datanetImageView.getVisibility() == View.VISIBLE)
        		datanetImageView.setVisibility(View.GONE);
        	
        }else{
        	if(datanetImageView.getVisibility() != View.VISIBLE)
        		datanetImageView.setVisibility(View.VISIBLE);
        	switch(mDataNetType){
        	case TelephonyManager.NETWORK_TYPE_EDGE:
        	case TelephonyManager.NETWORK_TYPE_GPRS:
        	case TelephonyManager.NETWORK_TYPE_IDEN:
        	case TelephonyManager.NETWORK_TYPE_1xRTT:
        	case TelephonyManager.NETWORK_TYPE_CDMA:
        		datanetImageView.setImageResource(R.mipmap.ic_2g);
        		break;
        	case TelephonyManager.NETWORK_TYPE_UMTS:
        	case TelephonyManager.NETWORK_TYPE_HSDPA:
        	case TelephonyManager.NETWORK_TYPE_HSUPA:
        	case TelephonyManager.NETWORK_TYPE_HSPA:
        	case TelephonyManager.NETWORK_TYPE_EVDO_0:
        	case TelephonyManager.NETWORK_TYPE_EVDO_A:
        	case TelephonyManager.NETWORK_TYPE_EVDO_B:
        	case TelephonyManager.NETWORK_TYPE_EHRPD:
        	case TelephonyManager.NETWORK_TYPE_HSPAP:
        		datanetImageView.setImageResource(R.mipmap.ic_3g);
        		break;
        	case TelephonyManager.NETWORK_TYPE_LTE:
        		datanetImageView.setImageResource(R.mipmap.ic_4g);
        		break;
        	default:
        		datanetImageView.setImageResource(R.mipmap.ic_un);
        		break;

        	}
        }
    }
	

}
