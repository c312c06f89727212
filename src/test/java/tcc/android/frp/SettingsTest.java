/*
 * Checks that the Settings screen stores the stop-timer choice in the shared "tcc.android.frp"
 * preferences under StopTimer. The chosen minutes are written when the user goes back, while
 * unticking the timer box writes 0 at once. Reopening the screen restores both the tick and the
 * radio button from that value.
 */
package tcc.android.frp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("tcc.android.frp", 0);

	private Settings open() {
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	@Test
	public void tickedTimerIsSavedOnBack() {
		Settings s = open();
		s.findViewById(R.id.ckbTimer).performClick();
		((RadioButton) s.findViewById(R.id.rbSet090)).setChecked(true);
		s.onBackPressed();
		// Back saves the choice and then finishes the screen.
		assertEquals(90, prefs.getInt("StopTimer", -1));
		assertTrue(s.isFinishing());

		assertTrue(((CheckBox) open().findViewById(R.id.ckbTimer)).isChecked());
		assertTrue(((RadioButton) open().findViewById(R.id.rbSet090)).isChecked());
	}

	@Test
	public void eachButtonSavesItsMinutesAndUntickingSavesZeroAtOnce() {
		// The two arrays pair each radio button with its minutes by index.
		int[] ids = { R.id.rbSet015, R.id.rbSet030, R.id.rbSet060, R.id.rbSet090, R.id.rbSet120 };
		int[] minutes = { 15, 30, 60, 90, 120 };
		for (int i = 0; i < ids.length; i++) {
			Settings s = open();
			// After the first round the box is already ticked from the saved value, and clicking
			// it again would untick it and store 0.
			if (!((CheckBox) s.findViewById(R.id.ckbTimer)).isChecked()) {
				s.findViewById(R.id.ckbTimer).performClick();
			}
			((RadioButton) s.findViewById(ids[i])).setChecked(true);
			s.onBackPressed();
			assertEquals(minutes[i], prefs.getInt("StopTimer", -1));
		}
		// The screen opens with 120 saved, so the box starts ticked and this click unticks it.
		open().findViewById(R.id.ckbTimer).performClick();
		assertEquals(0, prefs.getInt("StopTimer", -1));
	}
}
