/*
 * Drives the Backgrounds screen under Robolectric. It answers an image pick as the gallery would,
 * through a cursor registered on the content resolver, then checks what lands in the shared
 * "tcc.android.frp" preferences, which toasts appear, and how the Player screen reads the stored
 * path back. The online-photos checkbox is driven through its confirmation dialog. The main looper
 * is idled after each dialog answer so its handler has run before the assertions.
 */
package tcc.android.frp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = ctx.getSharedPreferences("tcc.android.frp", 0);
	/**
	 * A real PNG from the app's resources, so that decoding the stored path succeeds; its absolute
	 * path is the value the screen is expected to save unchanged.
	 */
	private static final String GOOD = new File("src/main/res/drawable/bg_player.png").getAbsolutePath();

	private Backgrounds open() {
		return Robolectric.buildActivity(Backgrounds.class).setup().get();
	}

	/** The gallery's answer: a content Uri whose _data column holds path. */
	private Intent picked(Activity a, String path) {
		// Any Uri works here: only the cursor registered for it matters. That cursor's single row
		// puts path in the "_data" column, from which the screen finds the file.
		Uri uri = Uri.parse("content://gallery.test/images/7");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(java.util.Arrays.asList("_data"));
		cursor.setResults(new Object[][] { { path } });
		shadowOf(a.getContentResolver()).setCursor(uri, cursor);
		return new Intent().setData(uri);
	}

	@Test
	public void pickedImageIsStoredShownAndUsedByThePlayer() {
		Backgrounds b = open();
		b.findViewById(R.id.ibPhotoPlay).performClick();
		// 102 is the request code the play-screen photo button starts its picker with, and the
		// reply below must carry the same code to be stored under BGPLAY.
		assertEquals(102, shadowOf(b).getNextStartedActivityForResult().requestCode);
		b.onActivityResult(102, Activity.RESULT_OK, picked(b, GOOD));
		assertEquals(GOOD, prefs.getString("BGPLAY", ""));
		assertNotNull(b.findViewById(R.id.ibPhotoPlay).getBackground());

		// A Player built after the pick shows the stored image layered into its window background,
		// and reading it leaves the key unchanged.
		Player p = Robolectric.buildActivity(Player.class, new Intent().putExtra("stationName", "x")).setup().get();
		assertTrue(p.getWindow().getDecorView().getBackground() instanceof android.graphics.drawable.LayerDrawable);
		assertEquals(GOOD, prefs.getString("BGPLAY", ""));
	}

	@Test
	public void noDataOrAMissingFileIsToldAndKeepsNothing() {
		Backgrounds b = open();
		// A null Intent models a pick that returned no data; after this and the missing-file case,
		// BGMAIN is expected to stay empty.
		b.onActivityResult(101, Activity.RESULT_OK, null);
		assertEquals(ctx.getString(R.string.nodatafile), ShadowToast.getTextOfLatestToast());
		// Here the cursor resolves but the path names no file, so loading fails with a different
		// message.
		b.onActivityResult(101, Activity.RESULT_OK, picked(b, "/sdcard/gone.png"));
		assertEquals(ctx.getString(R.string.loaderror), ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString("BGMAIN", ""));
	}

	@Test
	public void onlinePhotosNeedConfirmation() {
		Backgrounds b = open();
		CheckBox cb = (CheckBox) b.findViewById(R.id.cbBackgrounds);
		cb.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Dialog button handlers run through the main looper; without idling, the checkbox and
		// preferences would still show their state from before the answer.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cb.isChecked());
		// Declining writes nothing at all, not even false.
		assertFalse(prefs.contains("OnlinePhotos"));

		cb.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("OnlinePhotos", false));
		assertEquals(ctx.getString(R.string.cbchange), ShadowToast.getTextOfLatestToast());
		// A newly opened screen restores the tick from the stored preference.
		assertTrue(((CheckBox) open().findViewById(R.id.cbBackgrounds)).isChecked());

		// Unticking needs no confirmation: the preference turns false at once, with no dialog
		// answered.
		cb.performClick();
		assertFalse(prefs.getBoolean("OnlinePhotos", true));
	}
}
