/*
 * Drives the main station list, FrpActivity, through Robolectric, with HTTP routed to a local
 * server. Most tests first set ConfigChecked so that startup skips the remote station-list check.
 * The update tests instead choose the parity of the day of the month with FrpHost.dayParity: an
 * even day leads to a version check and download, while an odd day clears the flag. tearDown
 * restores the default TimeZone and ResponseCache, since both are changed for the whole JVM.
 * StartTest.shown reads the list adapter, so assertions compare names in display order.
 */
package tcc.android.frp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrpActivityTest {
	/**
	 * Captured at construction so tearDown can undo dayParity's TimeZone.setDefault, which affects
	 * the whole JVM.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private Context ctx;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		FrpHost.web();
		ctx = RuntimeEnvironment.getApplication();
		prefs = ctx.getSharedPreferences("tcc.android.frp", 0);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		// Removes the recording cache so that later tests' requests are not collected.
		ResponseCache.setDefault(null);
	}

	private FrpActivity start() {
		return Robolectric.buildActivity(FrpActivity.class).setup().get();
	}

	/**
	 * Marks the station-list check as done, so start() shows the bundled stations without
	 * contacting the server.
	 */
	private void checked() {
		prefs.edit().putBoolean("ConfigChecked", true).commit();
	}

	@Test
	public void listsBundledStationsThenFavouritesAndStarOpensPlayer() {
		checked();
		FrpActivity main = start();
		// With no favourites set, all eight bundled stations are listed, a toast explains
		// favourites, and no player is opened.
		assertEquals(8, StartTest.shown(main).size());
		assertEquals(ctx.getString(R.string.about_favorites), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Each favourite is a boolean pref keyed by station name, and MostFavorite names the
		// station the screen opens straight away in the player.
		prefs.edit().putBoolean("Night Shift", true).putBoolean("City News", true).putString("MostFavorite", "City News").commit();
		main = start();
		// Once any favourite is set, only the favourites are listed, sorted.
		assertEquals(Arrays.asList("City News", "Night Shift"), StartTest.shown(main));
		Intent player = shadowOf(main).getNextStartedActivity();
		assertEquals(Player.class.getName(), player.getComponent().getClassName());
		assertEquals("City News", player.getStringExtra("stationName"));
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseLocaleListsTheChineseStations() {
		checked();
		// The zh qualifier switches to the Chinese bundled list, checked through one of its
		// station names.
		assertTrue(StartTest.shown(start()).contains("爵士廳"));
	}

	@Test
	public void evenDayDownloadsANewerStationList() {
		// On an even day the version is checked. The server offers 1.1, which is newer than the
		// empty stored value, so the list is downloaded and its extra station appears.
		FrpHost.dayParity(0);
		FrpActivity main = start();
		assertTrue(ShadowToast.showedToast(ctx.getString(R.string.config_updated)));
		assertEquals("1.1", prefs.getString("ConfigVersion", ""));
		assertTrue(prefs.getBoolean("ConfigChecked", false));
		assertTrue(StartTest.shown(main).contains("Web Weather"));
	}

	@Test
	public void evenDaySkipsTheDownloadWhenTheStoredVersionIsNotOlder() {
		FrpHost.dayParity(0);
		// A stored "1.1" equals the offered version, so no config file is written and the usual
		// favourites toast is the last one shown.
		prefs.edit().putString("ConfigVersion", "1.1").commit();
		start();
		assertFalse(ctx.getFileStreamPath("tcc.android.frp.config").exists());
		assertEquals(ctx.getString(R.string.about_favorites), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("ConfigChecked", false));
	}

	@Test
	public void oddDayClearsTheCheckAndOfflineSaysSo() {
		// Every web request passes the default ResponseCache, which notes it here.
		List<URI> asked = new ArrayList<URI>();
		// Records every URI the HTTP stack asks the cache for; get returns null, so each request
		// still goes to the network.
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				asked.add(uri);
				return null;
			}

			public CacheRequest put(URI uri, URLConnection conn) {
				return null;
			}
		});
		FrpHost.dayParity(1);
		checked();
		start();
		// On an odd day the check flag is cleared instead of being tested.
		assertFalse(prefs.getBoolean("ConfigChecked", true));

		FrpHost.offline(ctx);
		start();
		assertTrue(ShadowToast.showedToast(ctx.getString(R.string.no_network)));
		// Neither start made a web request: the odd day needs none, and when offline the screen
		// only shows the no-network toast.
		assertEquals(new ArrayList<URI>(), asked);
	}

	@Test
	public void categoryButtonsFilterTheList() {
		checked();
		FrpActivity main = start();
		main.findViewById(R.id.buttonMusic).performClick();
		// Each category button shows its two bundled stations, sorted. Favourite shows all eight
		// again because no favourites are set.
		assertEquals(Arrays.asList("Classic Hall", "Jazz Lounge"), StartTest.shown(main));
		main.findViewById(R.id.buttonLifeStyle).performClick();
		assertEquals(Arrays.asList("Garden Talk", "Kitchen Radio"), StartTest.shown(main));
		main.findViewById(R.id.buttonVariety).performClick();
		assertEquals(Arrays.asList("Morning Mix", "Night Shift"), StartTest.shown(main));
		main.findViewById(R.id.buttonOther).performClick();
		assertEquals(Arrays.asList("City News", "Traffic Desk"), StartTest.shown(main));
		main.findViewById(R.id.buttonFavorite).performClick();
		assertEquals(8, StartTest.shown(main).size());
	}

	@Test
	public void clickingAStationOpensThePlayerWithItsName() {
		checked();
		FrpActivity main = start();
		ListView lv = (ListView) main.findViewById(FrpActivity.LVSTATIONS);
		// Position 3 of the sorted list of eight is Jazz Lounge. The item view is built from the
		// adapter so that the click has a real view.
		View item = lv.getAdapter().getView(3, null, lv);
		lv.performItemClick(item, 3, 3);
		Intent player = shadowOf(main).getNextStartedActivity();
		assertEquals(Player.class.getName(), player.getComponent().getClassName());
		assertEquals("Jazz Lounge", player.getStringExtra("stationName"));
	}

	@Test
	public void showsStopTimerMinutesAndDropsABackgroundThatNoLongerLoads() {
		checked();
		// The stop-timer minutes appear on the main screen. The background path points nowhere, so
		// the screen clears BGMAIN and shows a toast.
		prefs.edit().putInt("StopTimer", 30).putString("BGMAIN", "/nowhere/photo.png").commit();
		FrpActivity main = start();
		TextView tvTime = (TextView) main.findViewById(R.id.tvTime);
		assertEquals("30", tvTime.getText().toString());
		assertEquals(View.VISIBLE, tvTime.getVisibility());
		assertEquals("", prefs.getString("BGMAIN", "?"));
		assertTrue(ShadowToast.showedToast(ctx.getString(R.string.nocustom)));
	}

	@Test
	public void backAsksToExitAndOkEndsTheProcess() {
		checked();
		FrpActivity main = start();
		main.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling lets the dialog's dismissal run; Cancel leaves the process alive.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		main.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void menuOpensSettingsAndBackgrounds() {
		checked();
		FrpActivity main = start();
		shadowOf(main).clickMenuItem(R.id.settings);
		assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.backgrounds);
		assertEquals(Backgrounds.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void adViewIsSwitchedOffOnStopAndOnOnResume() {
		checked();
		ActivityController<FrpActivity> controller = Robolectric.buildActivity(FrpActivity.class).setup();
		// The ad view is looked up by the fixed id 20000.
		View ad = controller.get().findViewById(20000);
		assertTrue(ad.isEnabled());
		// The lifecycle is driven in order: the ad is disabled once the activity stops, and
		// enabled again after restart and resume.
		controller.pause().stop();
		assertFalse(ad.isEnabled());
		controller.restart().start().resume();
		assertTrue(ad.isEnabled());
	}
}
