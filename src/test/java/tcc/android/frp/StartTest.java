/*
 * Starts the app from SplashScreen as the launcher would, waits in real time for it to start the
 * main screen, and then builds FrpActivity from that Intent to check the sorted list of eight
 * bundled stations. A second test turns on online photos and checks that the splash saves
 * downloaded photos for both the main and the player backgrounds. shown is shared with
 * FrpActivityTest to read the list in display order.
 */
package tcc.android.frp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.LayerDrawable;
import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: SplashScreen as the launcher opens it, with the web-services stand-in as the app's
 * web; prints the stations that the main screen lists. mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static Intent splashToMain(SplashScreen splash) throws InterruptedException {
		// Sleeps in real time rather than idling the looper, for up to about 10 s (100 × 100 ms);
		// peek leaves the Intent queued. Returns null if nothing starts in time.
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).peekNextStartedActivity();
		}
		return next;
	}

	static List<String> shown(FrpActivity main) {
		ListView lv = (ListView) main.findViewById(FrpActivity.LVSTATIONS);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// The adapter's items are the station names as strings.
			names.add((String) lv.getAdapter().getItem(i));
		}
		return names;
	}

	@Test
	public void splashOpensTheStationList() throws Exception {
		FrpHost.streams();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = splashToMain(splash);
		assertEquals("tcc.android.frp.FrpActivity", next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		FrpActivity main = Robolectric.buildActivity(FrpActivity.class, next).setup().get();
		List<String> names = shown(main);
		System.out.println("FRP lists: " + String.join(", ", names));
		List<String> sorted = new ArrayList<String>(names);
		sorted.sort(null);
		// The list must already be in natural string order.
		assertEquals(sorted, names);
		assertEquals(8, names.size());
		assertTrue(names.containsAll(Arrays.asList("City News", "Garden Talk", "Jazz Lounge", "Kitchen Radio", "Morning Mix")));
	}

	@Test
	public void onlinePhotosAreDownloadedForBothScreens() throws Exception {
		FrpHost.web();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("tcc.android.frp", 0);
		// ConfigChecked skips the station-list check, so only the photo downloads contact the
		// server.
		prefs.edit().putBoolean("OnlinePhotos", true).putBoolean("ConfigChecked", true).commit();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		for (String key : new String[] { "BGMAIN", "BGPLAY" }) {
			// Each key holds a file path whose bytes must equal one of the three served photos,
			// since any of them may be chosen.
			byte[] saved = Files.readAllBytes(Paths.get(prefs.getString(key, "")));
			assertTrue(key, Arrays.asList(1, 2, 3).stream().anyMatch(i -> Arrays.equals(saved, photo(i))));
		}
		FrpActivity main = Robolectric.buildActivity(FrpActivity.class, splashToMain(splash)).setup().get();
		assertTrue(main.getWindow().getDecorView().getBackground() instanceof LayerDrawable);
		// The downloaded main background loads, so the toast for a failed custom background is not
		// shown.
		assertFalse(ShadowToast.showedToast(main.getString(R.string.nocustom)));
	}

	private static byte[] photo(int i) {
		try {
			return Files.readAllBytes(Paths.get("stubs/webdata/frp/photos/photo" + i + ".png"));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
