/*
 * Robolectric tests for the list of silenced entries. Entries live in the "settings" preferences
 * as totalSilenced plus keys website0 to website(n-1), and store() writes that layout directly.
 * Dialogs are reached through ShadowAlertDialog.getLatestAlertDialog. press idles the main looper
 * so a button's handler finishes before its results are read.
 */
package com.norriren.intentprompterlite;

import static com.norriren.intentprompterlite.Device.launch;
import static com.norriren.intentprompterlite.Device.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.norriren.intentprompterfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SilentActivityTest {

	/**
	 * Returns the dialog whose button was pressed, so callers can inspect it even after it opens
	 * something else.
	 */
	private static AlertDialog press(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/**
	 * Only keys 0..n-1 and the count are written; higher website keys from earlier calls are left
	 * in place.
	 */
	private static void store(String... websites) {
		SharedPreferences.Editor editor = settings().edit().putInt("totalSilenced", websites.length);
		for (int i = 0; i < websites.length; i++)
			editor.putString("website" + i, websites[i]);
		editor.commit();
	}

	private static void clickRow(SilentActivity silent, int row) {
		Device.tapRow(silent, R.id.lstSilent, row);
	}

	@Test
	public void addEditAndDeleteAllEntries() {
		SilentActivity silent = launch(SilentActivity.class);
		// With no entries, Clear is disabled.
		assertFalse(silent.findViewById(R.id.btnClear).isEnabled());
		silent.findViewById(R.id.btnNew).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.entURI)).setText("ads.example");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, settings().getInt("totalSilenced", 0));
		assertEquals("ads.example", settings().getString("website0", null));
		// Saving a new entry writes website0, sets the count to 1 and finishes the screen.
		assertTrue(silent.isFinishing());

		clickRow(launch(SilentActivity.class), 0);
		EditText name = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.entNewName);
		// Row 0 of a fresh launch opens the edit dialog prefilled with the stored text.
		assertEquals("ads.example", name.getText().toString());
		name.setText("ads.example.org");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("ads.example.org", settings().getString("website0", null));

		launch(SilentActivity.class).findViewById(R.id.btnClear).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, settings().getInt("totalSilenced", -1));
		// Clear sets the count to 0 and removes the website keys.
		assertFalse(settings().contains("website0"));
	}

	@Test
	public void deleteShiftsTheLaterKeysDown() {
		store("a", "b", "c");
		SilentActivity silent = launch(SilentActivity.class);
		// The list is newest first: with a, b, c stored, row 0 is "c" and row 2 is "a" (website0).
		assertEquals("c", ((ListView) silent.findViewById(R.id.lstSilent)).getItemAtPosition(0));
		clickRow(silent, 2);
		// The neutral button deletes "a", and b and c move down to website0 and website1.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(2, settings().getInt("totalSilenced", 0));
		assertEquals("b", settings().getString("website0", null));
		assertEquals("c", settings().getString("website1", null));
	}

	@Test
	public void theFifthEntryIsTheLastBeforeTheBuyDialog() {
		store("a", "b", "c", "d");
		launch(SilentActivity.class).findViewById(R.id.btnNew).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.entURI)).setText("e");
		press(AlertDialog.BUTTON_POSITIVE);
		// Four stored plus one new entry reaches five.
		assertEquals(5, settings().getInt("totalSilenced", 0));

		SilentActivity silent = launch(SilentActivity.class);
		silent.findViewById(R.id.btnNew).performClick();
		// At five entries, New shows the buy dialog (message toBig) instead of the entry dialog.
		// Its positive button opens buyLink and the count stays 5.
		AlertDialog buy = press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(silent.getString(R.string.toBig), shadowOf(buy).getMessage());
		Intent page = shadowOf(silent).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(silent.getString(R.string.buyLink), page.getDataString());
		assertEquals(5, settings().getInt("totalSilenced", 0));
	}

	@Test
	public void anOpenDialogItsTextAndCursorSurviveARestart() {
		store("a", "b");
		ActivityController<SilentActivity> controller = Device.start(SilentActivity.class);
		// With a, b stored newest first, row 1 is "a", the entry under website0.
		clickRow(controller.get(), 1);
		EditText name = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.entNewName);
		name.setText("abc");
		name.setSelection(1);

		controller.recreate();
		name = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.entNewName);
		assertEquals("abc", name.getText().toString());
		// After recreate the reopened dialog keeps both the typed text and the cursor at 1, and
		// saving writes it to website0.
		assertEquals(1, name.getSelectionStart());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("abc", settings().getString("website0", null));
	}
}
