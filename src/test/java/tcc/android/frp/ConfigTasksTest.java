/*
 * Calls ConfigTasks helpers directly, with no screen around them: background loading from a URL,
 * the vertical title layout, photo-info JSON, dotted version checks, station-line parsing and
 * reading a JSON config file from app storage. FrpHost.web in setUp routes HTTP through a local
 * server, so the example URLs resolve to the files it serves. Station lines use the type|name|url
 * form. The shared lines array mixes a comment line, unsorted names and one name that is a prefix
 * of another, so the same data tests sorting, filtering and lookup.
 */
package tcc.android.frp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConfigTasksTest {
	private static final String PHOTOS = "http://www.photos.example/frp/get_photoinfo_frp.php";
	private static final String PHOTO = "http://www.photos.example/frp/photos/photo2.png";
	private final ConfigTasks ct = new ConfigTasks();
	private Context ctx;
	/**
	 * The ";" line is expected never to show up as a station, and "Beta" is a prefix of "Beta 2",
	 * which matters for key lookup.
	 */
	private final String[] lines = {
		"; comment|Hidden|x",
		"music|Zed|http://z",
		"other|Alpha|http://a",
		"music|Beta|http://b",
		"music|Beta 2|http://b2",
	};

	@Before
	public void setUp() {
		FrpHost.web();
		ctx = RuntimeEnvironment.getApplication();
	}

	/**
	 * Writes json to the app's private file list.config; mode 0 replaces any earlier content.
	 */
	private void configFile(String json) throws Exception {
		FileOutputStream fos = ctx.openFileOutput("list.config", 0);
		fos.write(json.getBytes());
		fos.close();
	}

	@Test
	public void helpersThatNoScreenCallsWork() throws Exception {
		// Off the main thread, as its doc asks, on a view in a window.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout view = new FrameLayout(a);
		a.setContentView(view);
		// Runs SetBackgroundByUrl on a worker thread and waits for its boolean. The view sits in
		// an activity window, so a root view exists to take the background.
		assertTrue(Executors.newSingleThreadExecutor().submit(() -> ct.SetBackgroundByUrl(a, view, PHOTO)).get());
		// The background is applied through the main thread, so the looper is idled before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.getRootView().getBackground() instanceof LayerDrawable);
		// A URL the server does not serve gives false.
		assertFalse(ct.SetBackgroundByUrl(ctx, view, "http://www.photos.example/frp/photos/none.png"));
		assertNotNull(ct.GetUrlDrawable(PHOTO));
		assertNull(ct.GetUrlDrawable("http://www.photos.example/none.png"));

		TextView tv = new TextView(ctx);
		ct.SetBackgroundTitle(tv, "Lake");
		// Each character is followed by a newline, including the last, so "Lake" becomes four
		// one-letter lines plus a trailing newline.
		assertEquals("L\na\nk\ne\n", tv.getText().toString());
		int[] rules = ((RelativeLayout.LayoutParams) tv.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		// A null input joins to the empty string.
		assertEquals("", ct.stringJoin(null, "\n"));

		ct.ListPhotoInfo(PHOTOS);
		// The served photo list has three entries, each logged under tag PHOTO as alias|title|url.
		assertEquals(3, ShadowLog.getLogsForTag("PHOTO").size());
		assertEquals("forest|Forest Path|http://www.photos.example/frp/photos/photo1.png", ShadowLog.getLogsForTag("PHOTO").get(0).msg);
		String photo = ct.GetPhoto(ct.GetPhotoArray(PHOTOS));
		// GetPhoto picks one entry, so the pattern accepts any of the three aliases; the message
		// argument shows the actual value if the match fails.
		assertTrue(photo, photo.matches("(forest|canyon|lake)\\|[A-Z].*\\|http://www\\.photos\\.example/frp/photos/photo\\d\\.png"));
		assertEquals("", ct.GetPhoto(null));
		// The order of the JSON fields does not matter: the output is always alias, title, url.
		assertEquals("a|T|u", ct.GetPhoto(new JSONArray("[{\"TITLE\":\"T\",\"ALIAS\":\"a\",\"URL\":\"u\"}]")));

		// With no stored version, ConfigAvailable gives false. After "1.0" is saved under the same
		// prefs file and key, the offered "1.1" counts as available.
		assertFalse(ct.ConfigAvailable(ctx, "ConfigVersion", "cfg", "1.1"));
		ct.SaveConfigVersion(ctx, "cfg", "ConfigVersion", "1.0");
		assertTrue(ct.ConfigAvailable(ctx, "ConfigVersion", "cfg", "1.1"));
	}

	@Test
	public void updateConfigComparesDottedVersions() {
		SharedPreferences cfg = ctx.getSharedPreferences("cfg", 0);
		assertTrue(ct.UpdateConfig(ctx, "ConfigVersion", "cfg", "1.0"));
		cfg.edit().putString("ConfigVersion", "1.2").commit();
		assertTrue(ct.UpdateConfig(ctx, "ConfigVersion", "cfg", "1.2.1"));
		assertFalse(ct.UpdateConfig(ctx, "ConfigVersion", "cfg", "1.2"));
		assertFalse(ct.UpdateConfig(ctx, "ConfigVersion", "cfg", "1.1"));
		assertFalse(ct.UpdateConfig(ctx, "ConfigVersion", "cfg", "new"));
		cfg.edit().putString("ConfigVersion", "beta").commit();
		assertTrue(ct.UpdateConfig(ctx, "ConfigVersion", "cfg", "0.1"));
	}

	@Test
	public void stationLinesAreNamedFilteredAndLookedUp() {
		// Names come back sorted, and the comment line is left out.
		assertArrayEquals(new String[] { "Alpha", "Beta", "Beta 2", "Zed" }, ct.getStationNameArray(lines));
		assertArrayEquals(new String[] { "Beta", "Beta 2", "Zed" }, ct.getStationByCat(lines, "music"));
		// A key may match only part of a line. "|Beta" finds the first line containing it, which
		// is Beta's and not Beta 2's; a trailing "|" pins the exact name.
		assertEquals("http://b", ct.getStationURLfromArray(lines, "|Beta"));
		assertEquals("http://b2", ct.getStationURLfromArray(lines, "|Beta 2|"));
		assertEquals("", ct.getStationURLfromArray(lines, "|Gamma|"));
		// A matching line whose URL field is empty gives "", just as no match does.
		assertEquals("", ct.getStationURLfromArray(new String[] { "music|Short|" }, "|Short|"));
	}

	@Test
	public void configFileGivesItsFieldOrNull() throws Exception {
		// With no file yet, the result is null.
		assertNull(ct.ConfigArrayFromFile(ctx, "list.config", "source"));
		configFile("[{\"source\":\"music|A|http://a\"},{\"source\":\"other|B|http://b\"}]");
		assertEquals(Arrays.asList("music|A|http://a", "other|B|http://b"), Arrays.asList(ct.ConfigArrayFromFile(ctx, "list.config", "source")));
		configFile("[{\"source\":\"music|A|http://a\"},{\"name\":\"B\"}]");
		// If any object lacks the field, the whole read gives null rather than a partial array.
		assertNull(ct.ConfigArrayFromFile(ctx, "list.config", "source"));
	}
}
