/*
 * Drives Player for one station per test. FrpHost.streams makes ShadowMediaPlayer record every
 * opened source and take 1 s to prepare, so idling the main looper for a second moves the state
 * from buffering to playing. The state text, the mute checkbox and the toasts are the visible
 * results checked. The .wma and mms stations play through a separate stream player on its own
 * threads, so those tests poll in real time with FrpHost.until instead of idling virtual time.
 * Favourites and the stop timer live in the shared "tcc.android.frp" preferences.
 */
package tcc.android.frp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private Context ctx;
	private SharedPreferences prefs;
	private List<DataSource> opened;

	@Before
	public void setUp() {
		// opened is fresh for each test, because streams installs a new provider and a new list.
		opened = FrpHost.streams();
		ctx = RuntimeEnvironment.getApplication();
		prefs = ctx.getSharedPreferences("tcc.android.frp", 0);
	}

	private Player play(String station) {
		return Robolectric.buildActivity(Player.class, new Intent().putExtra("stationName", station)).setup().get();
	}

	private static String state(Player p) {
		return ((TextView) p.findViewById(R.id.playState)).getText().toString();
	}

	private static boolean muteEnabled(Player p) {
		return p.findViewById(R.id.checkBoxMute).isEnabled();
	}

	@Test
	public void playsAnHttpStationBufferingThenPlaying() {
		Player p = play("Jazz Lounge");
		// The http station is opened in MediaPlayer exactly once, by the URL from the bundled
		// list.
		assertEquals(Arrays.asList(DataSource.toDataSource("http://www.stationhost.example/streams/jazz.mp3")), opened);
		assertEquals(ctx.getString(R.string.buffering), state(p));
		assertFalse(muteEnabled(p));
		// One second matches the 1000 ms preparation time set by FrpHost.streams.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ctx.getString(R.string.playing), state(p));
		assertTrue(muteEnabled(p));

		// Stopping clears the state and disables mute again.
		p.findViewById(R.id.playControl).performClick();
		assertEquals("", state(p));
		assertFalse(muteEnabled(p));
	}

	@Test
	public void offlineOrAFailingStationSaysSo() {
		// A null media info makes preparation fail, which the screen reports as a station error.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> null);
		Player p = play("Night Shift");
		assertEquals(ctx.getString(R.string.stationerror), ShadowToast.getTextOfLatestToast());
		assertEquals("", state(p));

		FrpHost.offline(ctx);
		p = play("Jazz Lounge");
		// Offline, the screen shows a different toast and plays nothing.
		assertEquals(ctx.getString(R.string.playerror), ShadowToast.getTextOfLatestToast());
		assertEquals("", state(p));
	}

	@Test
	public void playsWmaAndMmsStreamsThroughTheStreamPlayer() throws Exception {
		for (String station : new String[] { "Classic Hall", "Kitchen Radio" }) {
			Player p = play(station);
			// until gives up after about 5 s (100 rounds of 50 ms) without failing, so the
			// following line does the asserting.
			FrpHost.until(() -> state(p).equals(ctx.getString(R.string.playing)));
			assertEquals(ctx.getString(R.string.playing), state(p));
			assertTrue(muteEnabled(p));
			p.findViewById(R.id.playControl).performClick();
			assertEquals("", state(p));
		}
		// Neither stream went through MediaPlayer.
		assertTrue(opened.isEmpty());
	}

	@Test
	public void aMissingStreamFileGivesStationError() throws Exception {
		// Writing the downloaded-config file makes "Gone" a known station whose wma URL the server
		// does not have.
		FileOutputStream fos = ctx.openFileOutput("tcc.android.frp.config", 0);
		fos.write("[{\"source\":\"music|Gone|http://www.stationhost.example/streams/gone.wma\"}]".getBytes());
		fos.close();
		Player p = play("Gone");
		FrpHost.until(() -> ShadowToast.showedToast(ctx.getString(R.string.stationerror)));
		assertTrue(ShadowToast.showedToast(ctx.getString(R.string.stationerror)));
		assertEquals("", state(p));
	}

	@Test
	public void heartAndStarStoreTheFavouriteAndTheSingleStar() {
		// Star moves MostFavorite to this station and also marks it a favourite. Heart then
		// unmarks it, and since it held the star, MostFavorite is cleared too. A second heart
		// marks it again but does not restore the star.
		prefs.edit().putString("MostFavorite", "Night Shift").commit();
		Player p = play("Jazz Lounge");
		p.findViewById(R.id.butStar).performClick();
		assertEquals("Jazz Lounge", prefs.getString("MostFavorite", ""));
		assertTrue(prefs.getBoolean("Jazz Lounge", false));

		p.findViewById(R.id.butHeart).performClick();
		assertFalse(prefs.getBoolean("Jazz Lounge", true));
		assertEquals("", prefs.getString("MostFavorite", "?"));
		assertEquals(ctx.getString(R.string.unset_favorite), ShadowToast.getTextOfLatestToast());

		p.findViewById(R.id.butHeart).performClick();
		assertTrue(prefs.getBoolean("Jazz Lounge", false));
		assertEquals("", prefs.getString("MostFavorite", "?"));
	}

	@Test
	public void stopTimerCountsDownAndStopsPlaybackAtZero() {
		prefs.edit().putInt("StopTimer", 2).commit();
		Player p = play("Jazz Lounge");
		TextView banner = (TextView) p.findViewById(R.id.tvTimeBanner);
		assertEquals(ctx.getString(R.string.countdown) + " 00:02", banner.getText().toString());
		// TimeBanner takes minutes and shows hours and minutes: 2 gives 00:02, and 75 gives 01:15.
		assertEquals(ctx.getString(R.string.countdown) + " 01:15", p.TimeBanner(75));
		// After 61 s one minute has been counted off, leaving 00:01, and play continues. After one
		// more minute the count reaches zero, the banner clears and playback stops.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(ctx.getString(R.string.countdown) + " 00:01", banner.getText().toString());
		assertEquals(ctx.getString(R.string.playing), state(p));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("", banner.getText().toString());
		assertEquals("", state(p));
	}

	@Test
	public void aCallStopsPlayback() {
		Player p = play("Jazz Lounge");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// The ringing state reaches the screen's phone-state listener through the looper, and
		// playback stops just as it does with the stop button.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", state(p));
		assertFalse(muteEnabled(p));
	}

	@Test
	public void backStopsAndClosesAndTheLinkOpensTheStore() {
		Player p = play("Jazz Lounge");
		p.findViewById(R.id.buttonTcc).performClick();
		Intent store = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The link opens a view intent with a market: URI; back then stops play and finishes the
		// screen.
		assertEquals("market", store.getData().getScheme());

		p.onBackPressed();
		assertEquals("", state(p));
		assertTrue(p.isFinishing());
	}
}
