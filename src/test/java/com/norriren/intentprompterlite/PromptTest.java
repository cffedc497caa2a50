/*
 * Robolectric tests for the link prompt, driven through the Device helper. Each test adds other
 * apps with Device.install, then either opens a link so it resolves to one of this app's forwarder
 * activities or starts the prompt from the launcher. It then checks the prompt's list, text field,
 * share button and closing behaviour. Package manager entries and the "settings" preferences
 * written in a test carry over to later steps of that same test, so the order of steps inside a
 * method matters.
 */
package com.norriren.intentprompterlite;

import static com.norriren.intentprompterlite.Device.install;
import static com.norriren.intentprompterlite.Device.launch;
import static com.norriren.intentprompterlite.Device.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norriren.intentprompterfree.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PromptTest {

	/** Taps the row of the prompt's list; the prompt must close after starting the app. */
	private static Intent tap(MainPromptActivity prompt, int row) {
		Device.tapRow(prompt, R.id.lstBrowsers, row);
		assertTrue(prompt.isFinishing());
		return shadowOf(prompt).getNextStartedActivity();
	}

	/**
	 * Idling the main looper after setText lets work posted in response to the text change run
	 * before the next tap; the list rebuild checked at 170 depends on it.
	 */
	private static void type(MainPromptActivity prompt, String text) {
		((EditText) prompt.findViewById(R.id.entURI)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void httpAndHttpsLinksListOtherAppsAndOpenTheTappedOne() throws Exception {
		// One browser handles both schemes, so each forwarder's prompt has the same single
		// candidate.
		ComponentName browser = install("org.example.browser", Intent.ACTION_VIEW, "http", "https");
		for (Class<? extends Activity> forwarder : Arrays.asList(HTTPActivity.class, HTTPSActivity.class)) {
			String link = (forwarder == HTTPActivity.class ? "http" : "https") + "://example.org/a";
			MainPromptActivity prompt = open(link, forwarder);
			// Only the installed browser is listed, although this app's own forwarder also
			// resolves the link (open asserts it), so the list leaves out this app's activities.
			assertEquals(1, ((ListView) prompt.findViewById(R.id.lstBrowsers)).getCount());
			Intent opened = tap(prompt, 0);
			assertEquals(browser, opened.getComponent());
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(link, opened.getDataString());
		}
	}

	@Test
	public void geoLinksOpenOnceSettingsEnableTheHandler() throws Exception {
		ComponentName maps = install("org.example.maps", Intent.ACTION_VIEW, "geo");
		Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:60.17,24.94"))
				.setPackage(Device.PACKAGE);
		// GEOActivity starts disabled, so nothing in the package resolves a geo view and open()
		// would fail its resolve assertion before the checkbox click.
		assertNull(Device.packageManager().resolveActivity(geo, 0));
		launch(SettingsActivity.class).findViewById(R.id.chkGEO).performClick();

		// Row 0 is the maps app, the only installed geo handler.
		Intent opened = tap(open("geo:60.17,24.94", GEOActivity.class), 0);
		assertEquals(maps, opened.getComponent());
		assertEquals("geo:60.17,24.94", opened.getDataString());
	}

	@Test
	public void editingTheLinkRebuildsTheListAndTypedGeoViews() throws Exception {
		install("org.example.browser", Intent.ACTION_VIEW, "http");
		ComponentName maps = install("org.example.maps", Intent.ACTION_VIEW, "geo");
		MainPromptActivity prompt = open("http://example.org/", HTTPActivity.class);
		// The prompt was opened for an http link, but after typing a geo link row 0 is the maps
		// app, so the list follows the typed scheme rather than the original intent.
		type(prompt, "geo:0,0?q=harbour");
		Intent opened = tap(prompt, 0);
		assertEquals(maps, opened.getComponent());
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("geo:0,0?q=harbour", opened.getDataString());
	}

	@Test
	public void shareSendsTheEditedLinkAndHidesWithoutTargets() throws Exception {
		MainPromptActivity prompt = open("http://example.org/", HTTPActivity.class);
		// No ACTION_SEND handler is installed yet, so the share button is hidden.
		assertEquals(View.GONE, prompt.findViewById(R.id.btnShare).getVisibility());

		install("org.example.notes", Intent.ACTION_SEND, "text/plain");
		prompt = open("http://example.org/", HTTPActivity.class);
		type(prompt, "http://example.org/edited");
		prompt.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(prompt).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent under EXTRA_INTENT, and its text is the edited field,
		// not the link the prompt was opened with.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://example.org/edited", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void launcherStartFallsBackToAnHttpView() throws Exception {
		install("org.example.browser", Intent.ACTION_VIEW, "http");
		MainPromptActivity prompt = launch(MainPromptActivity.class);
		assertEquals("http://", ((EditText) prompt.findViewById(R.id.entURI)).getText().toString());
		assertEquals(Intent.ACTION_VIEW, tap(prompt, 0).getAction());
	}

	@Test
	public void aSilencedEntryAnywhereInTheLinkClosesThePrompt() {
		Device.settings().edit().putInt("totalSilenced", 2)
				.putString("website0", "").putString("website1", "tracker").commit();
		assertFalse(open("http://example.org/", HTTPActivity.class).isFinishing());
		assertTrue(open("https://a.tracker.example/", HTTPSActivity.class).isFinishing());
	}

	@Test
	public void firstRunDialogShowsUntilOkIsPressed() {
		launch(MainPromptActivity.class);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.about), shadowOf(about).getTitle());
		about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing OK on the about dialog stores eula=true.
		assertTrue(Device.settings().getBoolean("eula", false));

		launch(MainPromptActivity.class);
		// The second launch shows no new dialog, so the latest one is still the first.
		assertSame(about, ShadowAlertDialog.getLatestAlertDialog());
	}
}
