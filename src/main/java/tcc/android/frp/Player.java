/*
 * Shows a player screen for one radio station. onCreate looks up the station name from the
 * launching Intent and finds its stream URL, first in a config file's "source" entries and
 * otherwise in a raw resource list chosen by locale, then starts playback at once if a URL was
 * found. StartPlay sends "mms" or ".wma" URLs to an frpMmsPlayer that reports back through the
 * PlayerCallback methods, and sends all other URLs to an asynchronously prepared MediaPlayer whose
 * listener methods here update the status text. Both paths share playOnOff, the mute checkbox and
 * the call-state listener, and StopPlay resets them. An optional stop timer counts down in
 * one-minute Handler ticks and stops playback at zero.
 */
package tcc.android.frp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Player extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, PlayerCallback
{
	/**
	 * True while a stream is meant to be playing; the play button toggles on it, and buffering
	 * updates are ignored while it is false.
	 */
	private boolean playOnOff = false;
	/**
	 * Station list read when the config file gives no channels; onCreate switches it to the
	 * Chinese list when the device language is "zh".
	 */
	private int radioListID = R.raw.radio_us;
	private ImageButton playControl;
	private MediaPlayer mMediaPlayer;
	private MmsPlayer mmsPlayer;
	private PhoneStateListener phoneStateListener = null;
	private ImageButton 
		butFavorite,
		butStar;
	private TextView tvTimeBanner;
	private CheckBox cb;
	/**
	 * Shared helper for reading and writing configuration values, used for the background image,
	 * the channel file and the stop timer.
	 */
	ConfigTasks ct = new ConfigTasks();

	private String 
		stationName,
		stationURL;

	/**
	 * Runs mUpdateTimeTask on the UI thread so the timer can touch the views directly.
	 */
	private Handler mHandler = new Handler();
	/**
	 * timeSet holds the minutes left on the stop timer, refreshed by StartPlay and decremented
	 * once per tick.
	 */
	private int 
		timeLoop = 1,
		timeSet = 0;
	
	final String AdID = "ca-app-pub-0000000000000000/0000000000";
		
	public void onCreate(Bundle savedInstanceState)
	{
		ListActs la = new ListActs();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		
		SetLayoutBackground(R.id.linearLayoutAd, R.drawable.bg_player);
		LinearLayout llPlayer = (LinearLayout) findViewById(R.id.linearLayoutAd);

		// A non-empty "BGPLAY" value names a custom background image; if it cannot be applied, the
		// setting is cleared so the next launch does not try it again, and the default background
		// set above stays.
		String photofile = ct.GetStringConfig(this, "BGPLAY"); 
		
		if (!photofile.equals("")) {
			if (!ct.SetBackgroundByFile(this, llPlayer, photofile, R.drawable.bg_player)) {
				ct.SaveStringConfig(this, "BGPLAY", "");
				ToastMsg(getString(R.string.nocustom));
			}
		}
		
		AdOn(AdID, llPlayer);
		
		Button butTCC = (Button) findViewById(R.id.buttonTcc);
		butTCC.setOnClickListener(TccListener);

		playControl = (ImageButton) findViewById(R.id.playControl);
		stationName = getIntent().getStringExtra("stationName");

		TextView tvStation = (TextView) findViewById(R.id.Station);
		tvStation.setText(stationName);

		iniCheckMute();
		iniButFavorite();
		iniButStar();
		
		if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh"))
			radioListID = R.raw.radio_tw;

		String appconfig = getPackageName().concat(".config");
		String[] mychannels = ct.ConfigArrayFromFile(this, appconfig, "source");
		
		// Names are searched wrapped in pipes, so "Jazz" matches the field "|Jazz|" and not a
		// longer name that merely contains it.
		String searchStation = "|" + stationName + "|";
		if (mychannels != null) {
			stationURL = ct.getStationURLfromArray(mychannels, searchStation);
		} else {
			InputStream is = getResources().openRawResource(radioListID);
			stationURL = la.getStationURL(is, searchStation);
		}
		
		tvTimeBanner = (TextView) findViewById(R.id.tvTimeBanner);

		playControl.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!playOnOff)
					StartPlay(stationURL);
				else
					StopPlay();
			}
		});

		// Listens for calls only once playback has started (onPrepared or playerStarted); a
		// ringing or answered call stops the stream.
		phoneStateListener = new PhoneStateListener()
		{
			@Override
			public void onCallStateChanged(int state, String incomingNumber)
			{
				if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK)
				{
					StopPlay();
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		
		if (stationURL != "")
			StartPlay(stationURL);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onBackPressed()
	{
		StopPlay();
		super.finish();
	}

	/**
	 * Removes a pending timer tick so it cannot fire after the screen is gone, then stops
	 * whichever player exists. The empty catch absorbs the NullPointerException thrown when
	 * mmsPlayer was never created.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mHandler.removeCallbacks(mUpdateTimeTask);
		try
		{
			mmsPlayer.stop();
			mmsPlayer = null;
		} catch (Exception e) {}
		try
		{
			if (mMediaPlayer != null)
			{
				mMediaPlayer.stop();
				mMediaPlayer.release();
				TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				if (mgr != null)
					mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Mute stays disabled until a stream is running; it mutes or unmutes the whole music stream,
	 * not just this player, and StopPlay unchecks and disables it again.
	 */
	private void iniCheckMute() {
		cb = (CheckBox) findViewById(R.id.checkBoxMute);
		cb.setEnabled(false);
		cb.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				final AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				try
				{
					if (cb.isChecked())
						mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
					else
						mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
					
				} catch (Exception e) {}
			}
		});
	}

	/**
	 * The content description doubles as the checked state, either "checked" or "unchecked".
	 * Removing a favorite also clears the star, because starring always marks the station a
	 * favorite too.
	 */
	private void iniButFavorite() {
		butFavorite = (ImageButton) findViewById(R.id.butHeart);
		if (IsFavorite(stationName)) {
			butFavorite.setContentDescription("checked");
			butFavorite.setBackgroundResource(R.drawable.heart);
		} else {
			butFavorite.setContentDescription("unchecked");
			butFavorite.setBackgroundResource(R.drawable.heart_i);
		}
		
		butFavorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (butFavorite.getContentDescription().toString().equalsIgnoreCase("checked")) {
					if (butStar.getContentDescription().toString().equalsIgnoreCase("checked")) {
						SetMostFavorite("");
						butStar.setBackgroundResource(R.drawable.star_i);
						butStar.setContentDescription("unchecked");
					}
					SetFavorite(stationName,false);
					butFavorite.setBackgroundResource(R.drawable.heart_i);
					butFavorite.setContentDescription("unchecked");
					ToastMsg(getString(R.string.unset_favorite));
				} else {
					SetFavorite(stationName,true);
					butFavorite.setBackgroundDrawable(null);
					butFavorite.setBackgroundResource(R.drawable.heart);
					butFavorite.setContentDescription("checked");
					ToastMsg(getString(R.string.set_favorite));
				}
			}
		});
	}

	/**
	 * The "MostFavorite" key holds a single name, so starring this station replaces any station
	 * starred before. Starring also sets the station as a favorite and updates the heart to match.
	 */
	private void iniButStar() {
		butStar = (ImageButton) findViewById(R.id.butStar);
		if (IsStar(stationName)) {
			butStar.setContentDescription("checked");
			butStar.setBackgroundResource(R.drawable.star);
		} else {
			butStar.setContentDescription("unchecked");
			butStar.setBackgroundResource(R.drawable.star_i);
		}

		butStar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (stationName != "") {
					if (butStar.getContentDescription().toString().equalsIgnoreCase("checked")) {
						SetMostFavorite("");
						butStar.setBackgroundResource(R.drawable.star_i);
						butStar.setContentDescription("unchecked");
						ToastMsg(getString(R.string.unstar));
					} else {
						SetMostFavorite(stationName);
						butStar.setBackgroundDrawable(null);
						butStar.setBackgroundResource(R.drawable.star);
						butStar.setContentDescription("checked");

						SetFavorite(stationName,true);
						butFavorite.setBackgroundDrawable(null);
						butFavorite.setBackgroundResource(R.drawable.heart);
						butFavorite.setContentDescription("checked");
						ToastMsg(getString(R.string.star));
					}
				}
			}
		});
	}

	/**
	 * True only when the stored "MostFavorite" string equals this station's name exactly.
	 */
	private boolean IsStar(String inStation) {
		String appname = getPackageName();
		SharedPreferences settings = getSharedPreferences(appname, 0);
		String selStar = settings.getString("MostFavorite", "");
		return selStar.contentEquals(inStation);
	}

	private void SetMostFavorite(String inStation) {
		String appname = getPackageName();
		SharedPreferences favorites = getSharedPreferences(appname, 0);
		favorites.edit().putString("MostFavorite", inStation).commit();
	}

	/**
	 * Each favorite is stored as a boolean under the station name itself, in the same preferences
	 * file as "MostFavorite"; a missing key reads as false.
	 */
	private boolean IsFavorite(String inStation) {
		String appname = getPackageName();
		SharedPreferences favorites = getSharedPreferences(appname, 0);
		boolean defvalue = false;
		return favorites.getBoolean(inStation, defvalue);
	}

	private void SetFavorite(String inStation, boolean b) {
		String appname = getPackageName();
		SharedPreferences favorites = getSharedPreferences(appname, 0);
		SharedPreferences.Editor editor = favorites.edit();
		editor.putBoolean(inStation, b).commit();
	}

	/**
	 * Always stops the current stream first, so pressing play again or switching sources never
	 * leaves two players running. When offline it shows a toast and returns before any play state
	 * is set.
	 */
	private void StartPlay(String inURL)
	{
		StopPlay();
		if (!isOnline())
		{
			ToastMsg(getString(R.string.playerror));
			return;
		}
		playOnOff = true;
		playControl.setBackgroundResource(R.drawable.stop);
		
		TextView tvplayState = (TextView) findViewById(R.id.playState);
		tvplayState.setTextColor(Color.RED);
		tvplayState.setText(getString(R.string.buffering));
		
		// "mms" URLs and any URL containing ".wma" both go to frpMmsPlayer, differing only in the
		// decoder argument; every other URL goes to MediaPlayer.
		if (inURL.startsWith("mms"))
		{
			try
			{
				mmsPlayer = new frpMmsPlayer(ArrayDecoder.create(8), this, 1500, 700);
				mmsPlayer.playAsync(inURL);
				cb.setEnabled(true);
				
			} catch (Exception e) {
				ToastMsg(getString(R.string.stationerror));
				StopPlay();
				return;
			}
		} else if (inURL.contains(".wma"))
			{
			try
			{
				mmsPlayer = new frpMmsPlayer(ArrayDecoder.create(1), this, 1500, 700);
				mmsPlayer.playAsync(inURL);
				cb.setEnabled(true);
				
			} catch (Exception e) {
				ToastMsg(getString(R.string.stationerror));
				StopPlay();
				return;
			}
		} else 
		{
			try
			{
				Uri myUri = Uri.parse(inURL);
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(this, myUri);
				// prepareAsync returns immediately; playback begins in onPrepared, and a
				// preparation failure reaches the error listener below, which stops playback and
				// reports the error.
				mMediaPlayer.prepareAsync();
				mMediaPlayer.setOnBufferingUpdateListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnPreparedListener(this);

				mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer mp, int what, int extra) {
						StopPlay();
						ToastMsg(getString(R.string.stationerror));
						return true;
					}
				});
								
			} catch (Exception e) {
				StopPlay();
				ToastMsg(getString(R.string.stationerror));
				return;
			}
		}

		// The timer is read again at every start. With a value of 30 the banner shows "00:30", the
		// first tick comes a minute later, and the 30th tick stops playback.
		timeSet = ct.GetTime(this, "StopTimer"); 
		
		if (timeSet > 0)
		{
			tvTimeBanner.setText(TimeBanner(timeSet));
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, 60000);
		}
	}
	
	/**
	 * Can be called when nothing is playing, as StartPlay does first. It clears the timer, play
	 * icon, mute checkbox and status text. Each player is stopped only if present, with errors
	 * swallowed. Unmuting and stopping call listening happen here only on the MediaPlayer path.
	 */
	private void StopPlay()
	{
		mHandler.removeCallbacks(mUpdateTimeTask);
		tvTimeBanner.setText("");
		playOnOff = false;		
		playControl.setBackgroundResource(R.drawable.play);

		if (cb.isChecked())
			cb.setChecked(false);
		cb.setEnabled(false);
		TextView tvplayState = (TextView) findViewById(R.id.playState);
		tvplayState.setText(null);

		try
		{
			mmsPlayer.stop();
			mmsPlayer = null;
		} catch (Exception e) {}

		try
		{
			if (mMediaPlayer != null)
			{
				mMediaPlayer.stop();
				mMediaPlayer.release();
				final AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				if (mgr != null)
				{
					mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Counts as online when an active network exists and is connected or connecting.
	 */
	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
	}

	/**
	 * Any percent above 0 shows "playing" in green; 0 shows "buffering" in red.
	 */
	public void onBufferingUpdate(MediaPlayer arg0, int percent)
	{
		if (playOnOff)
		{
			TextView tvplayState = (TextView) findViewById(R.id.playState);
			if (percent > 0)
			{
				tvplayState.setText(getString(R.string.playing));
				tvplayState.setTextColor(Color.GREEN);
			}
			else
			{
				tvplayState.setText(getString(R.string.buffering));
				tvplayState.setTextColor(Color.RED);
			}
		}
	}

	public void onCompletion(MediaPlayer arg0)
	{
		
	}

	/**
	 * Fires when prepareAsync completes. It starts playback at full volume, enables mute, and
	 * starts listening to call state so that calls interrupt playback.
	 */
	public void onPrepared(MediaPlayer mediaplayer)
	{
		TextView tvplayState = (TextView) findViewById(R.id.playState);
		tvplayState.setText(getString(R.string.playing));
		tvplayState.setTextColor(Color.GREEN);

		mediaplayer.setVolume(1.0f, 1.0f);
		mediaplayer.start();
		cb.setEnabled(true);
		
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null)
		{
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	private void ToastMsg(String inMessage) {
		Toast msg = Toast.makeText(Player.this, inMessage, Toast.LENGTH_LONG);
		// Centers the toast, using half the default offsets.
		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
		msg.show();
		return;
	}

	/**
	 * Adds a standard banner ad to the given layout and requests an ad for the given unit ID.
	 */
	private void AdOn(String adID, LinearLayout main) {

		// Create the adView
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(adID);

		adView.setClipChildren(true);
		main.addView(adView);

		// Initiate a generic request to load it with an ad
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);
	}

	/**
	 * Sets the background on the root view of the window containing the given child, not on the
	 * child itself.
	 */
	private void SetLayoutBackground(int llChild, int resDrawable) {
		View cview = findViewById(llChild);
		View root = cview.getRootView();
		Resources res = getResources();
		Drawable dBackground = res.getDrawable(resDrawable);
		root.setBackgroundDrawable(dBackground);
	}

///// MmsPlayer - begin
	public void playerStarted()
	{
		// Called once MMS playback starts; does the same state and call-listener setup that
		// onPrepared does for MediaPlayer.
		playOnOff = true;
		cb.setEnabled(true);
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null)
		{
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		
	}

	/**
	 * Shows "buffering" until more than 1000 ms of audio is queued: 800 ms reads "buffering", 1200
	 * ms reads "playing". Updates only while both the player and this screen treat playback as
	 * active.
	 */
	public void playerPCMFeedBuffer(boolean isPlaying, final int audioBufferSizeMs, final int audioBufferCapacityMs)
	{
		if (isPlaying && playOnOff)
		{
			TextView tvplayState = (TextView) findViewById(R.id.playState);
			if (audioBufferSizeMs > 1000)
			{
				tvplayState.setText(getString(R.string.playing));
				tvplayState.setTextColor(Color.GREEN);
			}
			else
			{
				tvplayState.setText(getString(R.string.buffering));
				tvplayState.setTextColor(Color.RED);
			}
		}
	}

	public void playerStopped(int perf)
	{
		// Unmutes the music stream and drops call listening, but leaves the buttons and status
		// text for StopPlay to reset.
		final AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		playOnOff = false;

		try
		{
			TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if (mgr != null)
			{
				mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			}

		} catch (Exception e) {}
	}

	public void playerException(Throwable t)
	{
		// Posted with runOnUiThread because the toast and StopPlay both touch views.
		runOnUiThread(new Runnable() {
			public void run()
			{
				ToastMsg(getString(R.string.stationerror));
				StopPlay();
			}
		});
	}
///// MmsPlayer - end

	private View.OnClickListener TccListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens a store search through a market URI in an ACTION_VIEW Intent.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=pub:Example Developer"));
			startActivity(intent);
		};
	};

	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			// Each run stands for one elapsed minute. While minutes remain, the task reschedules
			// itself; at zero the banner shows "00:00" and playback stops.
			timeSet--;
			tvTimeBanner.setText(TimeBanner(timeSet));
			if (timeSet > 0)
				mHandler.postDelayed(mUpdateTimeTask, 60000);
			else
				StopPlay();
		}};	

		public String TimeBanner(int inMinutes)
		{
			// Converts the minutes to milliseconds and formats them as a GMT time of day, so 90
			// minutes appears as "01:30" after the countdown label.
			long milliTime = 60000 * inMinutes;
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
			String tmpTime = String.format("%s %s", this.getString(R.string.countdown), formatter.format(new Date(milliTime)));
			return tmpTime;
		}
}
