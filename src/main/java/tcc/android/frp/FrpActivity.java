/*
 * Main screen of a radio player: it builds a station list, shows favorites or a chosen category in
 * a runtime-created ListView, and opens the Player activity for a tapped station. onCreate
 * refreshes the station config from the web when allowed, then falls back to a bundled raw list if
 * no saved config yields channels. Favorites are booleans in a SharedPreferences file named after
 * the package, keyed by station name, and every list refresh re-reads them. onResume rebuilds the
 * list, the stop-timer label and any custom background, and re-enables the banner ad that onStop
 * disables.
 */
package tcc.android.frp;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;

/**
 * Acts as its own click listener for the five category buttons; list taps go through an anonymous
 * listener set in onCreate.
 */
public class FrpActivity extends Activity implements OnClickListener {
	 
	/**
	 * View id for the ListView created in code, so onResume and onClick can find it again with
	 * findViewById; it must differ from the ad view id 20000 used in AdOn.
	 */
	public static final int LVSTATIONS = 10000;

	private BluetoothHeadset btHeadset;
	private ImageButton buttonFavorite;
	private ImageButton buttonMusic;
	private ImageButton buttonLifeStyle;
	private ImageButton buttonVariety;
	private ImageButton buttonOther;
	private AudioManager mAudioManager;
	private Set<BluetoothDevice> pairedDevices;

	/**
	 * Bundled station list, used only when the saved config gives no channels; onCreate switches
	 * it to the zh list for Chinese locales.
	 */
	int radioListID = R.raw.radio_us;
	ListActs la = new ListActs();
	/**
	 * Station names derived from mychannels; favArray is the subset marked true in preferences and
	 * is recomputed on each list refresh.
	 */
	private String[] stationNameArray = null;
	private String[] favArray = null;
	
	ConfigTasks ct = new ConfigTasks();
	
	private String AppVersionURL		= "http://www.stationhost.example/getappver_and.php?app=FRP";
	private String myConfigUrl			= "http://www.stationhost.example/frp/get_stations_and.php?lang=en";
	/**
	 * Raw channel entries from the saved config's "source" values or the raw resource; onClick
	 * filters these by category.
	 */
	private String[] mychannels = null;
	private TextView tvTime;
	
	final String AdID = "ca-app-pub-0000000000000000/0000000000";

	private ArrayList bluetoothlist = new ArrayList<>();
	private BluetoothDevice selectedBd = null;
	private BluetoothA2dp mBluetoothSpeaker = null;
	boolean mIsA2dpReady = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Set background 
		SetLayoutBackground(R.id.linearLayoutTitle, R.drawable.bg_main);		

		// Buttons
		buttonFavorite = (ImageButton)findViewById(R.id.buttonFavorite);
		buttonMusic = (ImageButton)findViewById(R.id.buttonMusic);
		buttonLifeStyle = (ImageButton)findViewById(R.id.buttonLifeStyle);
		buttonVariety = (ImageButton)findViewById(R.id.buttonVariety);
		buttonOther = (ImageButton)findViewById(R.id.buttonOther);
		
		buttonFavorite.setOnClickListener(this);
		buttonFavorite.setBackgroundColor(Color.TRANSPARENT);
	
		buttonMusic.setOnClickListener(this);
		buttonMusic.setBackgroundColor(Color.TRANSPARENT);
		
		buttonLifeStyle.setOnClickListener(this);
		buttonLifeStyle.setBackgroundColor(Color.TRANSPARENT);
		
		buttonVariety.setOnClickListener(this);
		buttonVariety.setBackgroundColor(Color.TRANSPARENT);
		
		buttonOther.setOnClickListener(this);
		buttonOther.setBackgroundColor(Color.TRANSPARENT);
		
		tvTime = (TextView) findViewById(R.id.tvTime);
		
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linearLayoutMain);
		// The language code alone (for example "zh" for any Chinese region) picks both the bundled
		// list and the config query.
		String currentLocale = getResources().getConfiguration().locale.getLanguage(); 
		
		// Green at alpha 120 of 255 gives a divider about 47% opaque.
		ColorDrawable sage = new ColorDrawable(Color.GREEN);
        sage.setAlpha(120);
		ListView lvStations = new ListView(this);
		lvStations.setId(LVSTATIONS);
		lvStations.setCacheColorHint(Color.TRANSPARENT);
		lvStations.setDivider(sage);
		lvStations.setDividerHeight(3);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		lp.setMargins(5, 5, 5, 5);
		lvStations.setLayoutParams(lp);
		
		if (currentLocale.equalsIgnoreCase("zh")){
			radioListID = R.raw.radio_tw;
			myConfigUrl			= "http://www.stationhost.example/frp/get_stations_and.php?lang=zh";
		}
		
		// Check configurations
		String appname = getPackageName();
		// Saved config file name, e.g. "tcc.android.frp.config" for this package.
		String appconfig = appname.concat(".config"); 
		
		// The web version is fetched only when online, web checking is on and the checked flag is
		// not yet set; the flag is then set even when no update was needed or the download failed,
		// so no fetch happens again while it stays set. Turning checking off clears the flag.
		if (ct.isOnline(FrpActivity.this) ) 
		{
			if (ct.IsCheckWebConfig()){
				if (!ct.IsConfigChecked(FrpActivity.this, appname)){
					String webConfigVer = ct.AppConfigVersion(AppVersionURL);
					if (ct.UpdateConfig(FrpActivity.this, "ConfigVersion", appname, webConfigVer)){
						if (ct.SaveConfigFromWeb(FrpActivity.this, myConfigUrl, appconfig)){
							ToastMsg(getString(R.string.config_updated));
							// Save ConfigVersion
							ct.SaveConfigVersion(FrpActivity.this, appname, "ConfigVersion", webConfigVer);
						}
					}
					// Save Config Auto Update Checked
					ct.SaveConfigChecked(FrpActivity.this, appname, true);
				}
			}else{
				ct.SaveConfigChecked(FrpActivity.this, appname, false);
			}
		} 
		else 
		{
			ToastMsg(getString(R.string.no_network));
		}

		// A null result means no usable saved config, so the raw resource is read instead.
		mychannels = ct.ConfigArrayFromFile(FrpActivity.this, appconfig, "source");
		if (mychannels == null) {
			InputStream is = getResources().openRawResource(radioListID);
			mychannels = la.readFileToArray(is);
		} 

		stationNameArray = ct.getStationNameArray(mychannels);
		// Writes a false entry for each new station, leaving existing choices untouched.
		InitializeFavorites(stationNameArray);
		favArray = FavList(stationNameArray);
		ArrayAdapter<String> adapter = null;
		// With no favorites the full list is shown, so the screen is not empty when stations
		// exist.
		if (favArray.length > 0) {
			adapter = new ArrayAdapter<String>(this, R.layout.list_item, favArray);
		} else {
			adapter = new ArrayAdapter<String>(this, R.layout.list_item, stationNameArray);
		}

		lvStations.setAdapter(adapter);
		lvStations.setOnCreateContextMenuListener(this);
		
		lvStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent myIntent = new Intent(getApplicationContext(), Player.class);
				// Player receives the displayed station name as its only extra.
				myIntent.putExtra("stationName",((TextView) view).getText());
				FrpActivity.this.startActivity(myIntent);
			}
		});
		
		mainLayout.addView(lvStations);
		// May immediately open Player for the saved most-favorite station.
		CheckMostFavorite();
		
		LinearLayout AdLayout = (LinearLayout) findViewById(R.id.linearLayoutAd);
		AdOn(AdID, AdLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The adapter is rebuilt on every resume because favorites may have changed while another
		// activity was in front.
		ListView lv = (ListView)findViewById(LVSTATIONS);
		favArray = FavList(stationNameArray);
		ArrayAdapter<String> adapter = null;

		if (favArray.length > 0) {
			adapter = new ArrayAdapter<String>(this, R.layout.list_item, favArray);
		} else {
			adapter = new ArrayAdapter<String>(this, R.layout.list_item, stationNameArray);
		}
		lv.setAdapter(adapter);
		
		// The StopTimer countdown is shown only when positive; zero or less hides the label.
		int countdown = ct.GetTime(FrpActivity.this, "StopTimer");
		if (countdown > 0)
		{
			tvTime.setText(String.format("%d", countdown));
			tvTime.setVisibility(View.VISIBLE);
		}else{
			tvTime.setText("");
			tvTime.setVisibility(View.INVISIBLE);
		}
				
		RelativeLayout llMain = (RelativeLayout) findViewById(R.id.linearLayoutTitle);
		String photofile = ct.GetStringConfig(FrpActivity.this, "BGMAIN");
		// If the saved background file cannot be applied, the setting is cleared so it is not
		// retried, and the user is told.
		if (!photofile.equals("")) {
			boolean isSet = ct.SetBackgroundByFile(FrpActivity.this, llMain, photofile, R.drawable.bg_main);
			if (!isSet){
				ct.SaveStringConfig(FrpActivity.this, "BGMAIN", "");
				ToastMsg(getString(R.string.nocustom));
			}
		}
		
		// Paired with onStop, which disables the same ad view.
		AdOnOff(true);
	}

	@Override
	protected void onStop(){
		super.onStop();
		AdOnOff(false);
	}
	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of finishing the activity.
		ExitMessageBox(getString(R.string.exipapp));
	}

	//Setup menu list
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent = null;
		boolean returnValue = true;
		int itemId = item.getItemId();
		if (itemId == R.id.settings) {
			myIntent = new Intent(getApplicationContext(), Settings.class);
			// Settings is started with request code 1; Backgrounds is started plainly, and
			// onResume reapplies any BGMAIN background on return.
			FrpActivity.this.startActivityForResult(myIntent, 1);
		}else if (itemId == R.id.backgrounds){
			myIntent = new Intent(getApplicationContext(), Backgrounds.class);
			FrpActivity.this.startActivity(myIntent);		
		} else {
			// Unhandled items go to the superclass so its default result is returned.
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}
	
	@Override
	public void onClick(View v) {
		// The button id maps to a category tag; the favorite tag uses the same favorites-or-all
		// fallback as onResume, and the other tags filter mychannels through getStationByCat.
		String selCat = "";
		
		int id = v.getId();
		if (id == R.id.buttonFavorite) {
			selCat = getString(R.string.tag_favorite);
		} else if (id == R.id.buttonMusic) {
			selCat = getString(R.string.tag_music);
		} else if (id == R.id.buttonLifeStyle) {
			selCat = getString(R.string.tag_lifestyle);
		} else if (id == R.id.buttonVariety) {
			selCat = getString(R.string.tag_variety);
		} else if (id == R.id.buttonOther) {
			selCat = getString(R.string.tag_other);
		}
		
		if (selCat != "") {
			ListView lv = (ListView)findViewById(LVSTATIONS);
			ArrayAdapter<String> adapter = null;
			if (selCat.equals(getString(R.string.tag_favorite)))
			{
				favArray = FavList(stationNameArray);
				if (favArray.length > 0) {
					adapter = new ArrayAdapter<String>(this, R.layout.list_item, favArray);
				} else {
					adapter = new ArrayAdapter<String>(this, R.layout.list_item, stationNameArray);
				}			}
			else
			{
				String [] cary = ct.getStationByCat(mychannels, selCat);
				adapter = new ArrayAdapter<String>(this, R.layout.list_item, cary);
			}
				
			lv.setAdapter(adapter);
		}
	}

	/**
	 * Reads the "MostFavorite" key from the same preferences file as the per-station booleans; a
	 * non-empty name opens Player at startup, an empty one shows a hint about favorites.
	 */
	private void CheckMostFavorite(){
		String appName = getPackageName();
		SharedPreferences settings = getSharedPreferences(appName, 0);
		String stationName = settings.getString("MostFavorite", "");

		if (!stationName.equals(""))
		{
			Intent myIntent = new Intent(getApplicationContext(), Player.class);
			myIntent.putExtra("stationName", stationName);
			FrpActivity.this.startActivity(myIntent);
		}else{
			ToastMsg(getString(R.string.about_favorites));
		}

	}
    
	private void ToastMsg(String inMessage){
    	Toast msg = Toast.makeText(this, inMessage , Toast.LENGTH_LONG);
        // Halving the default offsets moves the centered toast closer to the exact center.
        msg.setGravity( Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2 );
        msg.show();	    	
	}
	
	/**
	 * Adds a banner with the fixed id 20000, which AdOnOff uses to find it later, then starts
	 * loading an ad right away.
	 */
	private void AdOn(String adID, LinearLayout main){
	    // Create an ad.
	    AdView adView = new AdView(this);
	    adView.setId(20000);
	    adView.setAdSize(AdSize.BANNER);
	    adView.setAdUnitId(adID);
	    adView.setClipChildren(true);
	    main.addView(adView);
	    
	    // Create an ad request.
	    AdRequest request = new AdRequest.Builder().build();
	    adView.loadAd(request);
	}

	//Turn Ads on/off
	private void AdOnOff(boolean OnOff) {
		// findViewById returns null if AdOn has not added the view, in which case nothing changes.
		AdView adView = (AdView)this.findViewById(20000);
		if (adView != null) {
			adView.setEnabled(OnOff);
		}
	}
	
	/**
	 * Only missing keys are written, so a station already marked true keeps its value; commit
	 * writes synchronously before the list is built.
	 */
	private void InitializeFavorites(String[] inNames){
		String appname = getPackageName();
		SharedPreferences favorites = getSharedPreferences(appname,0);

        Editor editor = favorites.edit();
        for (int i=0; i<inNames.length; i++){
	        if (!favorites.contains(inNames[i])) { 
	        	editor.putBoolean(inNames[i], false);
	        }
        }
        editor.commit();
	}
	
	/**
	 * Keeps the order of inNames; names with no stored entry count as not favorite, so an empty
	 * input returns an empty array.
	 */
	private String [] FavList(String[] inNames){
		String appname = getPackageName();

		boolean isFav = false;
		ArrayList<String> flist = new ArrayList<String>();
		
		SharedPreferences favorites = getSharedPreferences(appname, 0);
        for (int i=0; i<inNames.length; i++){
	        isFav = favorites.getBoolean(inNames[i], false);
	        if (isFav){
	        	flist.add(inNames[i]);
	        }
        }
		
		String [] myarray = new String[flist.size()];
		flist.toArray(myarray);
	
		return myarray;
	}
	
	/**
	 * The background goes on the window's root view; llChild serves only to reach that root.
	 */
	private void SetLayoutBackground(int llChild, int resDrawable){
		View cview = findViewById(llChild);
		View root = cview.getRootView();
		Resources res = getResources();
		Drawable dBackground = res.getDrawable(resDrawable);
		root.setBackgroundDrawable(dBackground);
	}
	
	/**
	 * OK kills the whole process rather than finishing this activity; Cancel closes the dialog,
	 * and setCancelable(false) stops the dialog from being dismissed any other way.
	 */
	public void ExitMessageBox(String inMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(inMessage).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle(getString(R.string.app_name));
		alert.show();
	}
	/**
	 * Text bounds are measured before the paint gets its size and style, so the bitmap size
	 * follows the default Paint settings; the yellow, bold, size-22 text is then drawn into it.
	 */
	Drawable getTextDrawable(String inText) {
		
		Rect mTextBounds = new Rect();
		Paint mTextPaint = new Paint();
		
		mTextPaint.getTextBounds(inText, 0, inText.length(), mTextBounds);
		
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		Bitmap b = Bitmap.createBitmap(mTextBounds.width(), mTextBounds.height(), conf); // this creates a MUTABLE bitmap
		
		mTextPaint.setColor(Color.YELLOW);
		mTextPaint.setTextSize(22);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setFakeBoldText(true);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		
		Canvas canvas = new Canvas(b);
		
		canvas.drawText(inText, 0, 0, mTextPaint);
		
		BitmapDrawable drawable = new BitmapDrawable(getResources(), b);
		return drawable;
		}
	
	/**
	 * Draws its text at the fixed point (100, 400) of the canvas whatever its bounds; alpha and
	 * color filter are passed on to the paint, and it always reports itself translucent.
	 */
	public class TextDrawable extends Drawable { 
		private final String text; 
		private final Paint paint; 
		
		public TextDrawable(String text) { 
			this.text = text; 
			this.paint = new Paint(); 
			paint.setColor(Color.YELLOW);
			paint.setTextSize(22);
			paint.setAntiAlias(true);
			paint.setFakeBoldText(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.LEFT);
		} 

		@Override 
		public void draw(Canvas canvas) { 
			canvas.drawText(text, 100, 400, paint); 
			} 
		
		@Override 
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha); 
			} 
		@Override 
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf); 
			} 
		
		@Override 
		public int getOpacity() { 
			return PixelFormat.TRANSLUCENT; 
			} 
		} 
	
}
