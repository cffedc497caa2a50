/*
 * Robolectric tests for the settings, about and how-to screens and for the theme each screen
 * picks. Settings checkboxes switch this app's forwarder activities on and off in the package
 * manager. Later launches, and other screens such as About, read that component state back.
 */
package com.norriren.intentprompterlite;

import static com.norriren.intentprompterlite.Device.launch;
import static com.norriren.intentprompterlite.Device.packageManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norriren.intentprompterfree.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static boolean checked(Activity activity, int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	@Test
	public void settingsSwitchTheHandlersAndShowTheirStoredState() {
		// Defaults: HTTP and HTTPS on, GEO off.
		SettingsActivity settings = launch(SettingsActivity.class);
		assertTrue(checked(settings, R.id.chkHTTP) && checked(settings, R.id.chkHTTPS));
		assertFalse(checked(settings, R.id.chkGEO));
		settings.findViewById(R.id.chkHTTP).performClick();
		settings.findViewById(R.id.chkGEO).performClick();
		ComponentName http = new ComponentName(settings, HTTPActivity.class);
		// Unchecking HTTP disables the HTTPActivity component itself, not just a stored flag.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager().getComponentEnabledSetting(http));

		// A fresh launch shows the toggled states, so the boxes are filled from saved state rather
		// than layout defaults.
		settings = launch(SettingsActivity.class);
		assertFalse(checked(settings, R.id.chkHTTP));
		assertTrue(checked(settings, R.id.chkHTTPS) && checked(settings, R.id.chkGEO));
		settings.findViewById(R.id.chkGEO).performClick();
		// A second click turns GEO off again, and a third launch shows that too.
		assertFalse(checked(launch(SettingsActivity.class), R.id.chkGEO));
	}

	@Test
	public void aboutShowsTheVersionAndTheWebsiteAsButtonOrText() {
		AboutActivity about = launch(AboutActivity.class);
		// The version text is R.string.version formatted with "1.5".
		assertEquals(about.getString(R.string.version, "1.5"),
				((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
		about.findViewById(R.id.btnWebsite).performClick();
		assertEquals(about.getString(R.string.ojanenSite), shadowOf(about).getNextStartedActivity().getDataString());

		// Disabling HTTPSActivity directly in the package manager, with flags 0, makes a new About
		// screen hide the website button and show the address as plain text instead.
		packageManager().setComponentEnabledSetting(new ComponentName(about, HTTPSActivity.class),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		about = launch(AboutActivity.class);
		assertEquals(View.GONE, about.findViewById(R.id.btnWebsite).getVisibility());
		assertEquals(View.VISIBLE, about.findViewById(R.id.txtWebsite).getVisibility());
	}

	@Test
	public void howToUseShowsTheStepsOrTheDefaultAppsButton() throws Exception {
		// With nothing handling ACTION_MANAGE_DEFAULT_APPS_SETTINGS, the manual step text shows
		// and the default-apps button stays hidden.
		UseActivity use = launch(UseActivity.class);
		assertEquals(View.VISIBLE, use.findViewById(R.id.txtHowToS2).getVisibility());
		assertEquals(View.GONE, use.findViewById(R.id.btnDefaultApps).getVisibility());

		// Called with no data, install registers a filter with only the action plus the DEFAULT
		// and BROWSABLE categories.
		Device.install("org.example.settings", Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
		use = launch(UseActivity.class);
		assertEquals(View.GONE, use.findViewById(R.id.txtHowToS3).getVisibility());
		Button button = (Button) use.findViewById(R.id.btnDefaultApps);
		assertEquals(use.getString(R.string.defaultBrowser), button.getText().toString());
		// Once a handler exists, step 3 is hidden and the button, labelled defaultBrowser, starts
		// that settings action.
		button.performClick();
		assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, shadowOf(use).getNextStartedActivity().getAction());
	}

	@Test
	public void everyScreenIsDarkAtNightAndLightByDay() {
		for (Class<? extends Activity> screen : Arrays.asList(MainPromptActivity.class,
				SettingsActivity.class, SilentActivity.class, UseActivity.class, AboutActivity.class)) {
			// MainPromptActivity uses the dialog themes; the other four screens use the
			// full-screen ones.
			boolean prompt = screen == MainPromptActivity.class;
			// The "+" prefix adds to the current qualifiers, so each launch sees only the night
			// setting switched.
			RuntimeEnvironment.setQualifiers("+night");
			assertEquals(prompt ? R.style.AppDialogTheme : R.style.AppTheme,
					launch(screen).getThemeResId());
			RuntimeEnvironment.setQualifiers("+notnight");
			assertEquals(prompt ? R.style.AppDialogThemeLight : R.style.AppThemeLight,
					launch(screen).getThemeResId());
		}
	}
}
