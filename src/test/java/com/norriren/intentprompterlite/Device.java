/*
 * Test helper: starts the app's activities from their manifest entries, as Android does, and adds
 * the device's other apps (browsers, maps, share targets) to Robolectric's package manager.
 */
package com.norriren.intentprompterlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

class Device {
	static final String PACKAGE = "com.norriren.intentprompterfree";

	static PackageManager packageManager() {
		return RuntimeEnvironment.getApplication().getPackageManager();
	}

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/** Adds another app's activity for the action and each scheme, or MIME type when it has a '/'. */
	static ComponentName install(String name, String action, String... data) throws Exception {
		ComponentName component = new ComponentName(name, name + ".Main");
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		for (String d : data) {
			if (d.contains("/")) filter.addDataType(d); else filter.addDataScheme(d);
		}
		shadowOf(packageManager()).addActivityIfNotPresent(component);
		shadowOf(packageManager()).addIntentFilterForActivity(component, filter);
		return component;
	}

	/** Starts the activity through the manifest's MAIN / LAUNCHER entry. */
	static <T extends Activity> ActivityController<T> start(Class<T> activity) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(PACKAGE);
		boolean listed = false;
		for (ResolveInfo ri : packageManager().queryIntentActivities(intent, 0))
			listed |= ri.activityInfo.name.equals(activity.getName());
		assertTrue(activity + " has a launcher entry", listed);
		ActivityController<T> started = Robolectric.buildActivity(activity,
				intent.setClassName(PACKAGE, activity.getName())).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}

	static <T extends Activity> T launch(Class<T> activity) {
		return start(activity).get();
	}

	/** Taps a row of the activity's list. */
	static void tapRow(Activity activity, int listId, int row) {
		ListView list = (ListView) activity.findViewById(listId);
		list.performItemClick(list.getChildAt(row), row, row);
	}

	/** Opens a browsable link with this app: it resolves to the forwarder, which opens the prompt. */
	static MainPromptActivity open(String link, Class<? extends Activity> forwarder) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
				.addCategory(Intent.CATEGORY_BROWSABLE).setPackage(PACKAGE);
		assertEquals(forwarder.getName(), packageManager().resolveActivity(intent, 0).activityInfo.name);
		Activity started = Robolectric.buildActivity(forwarder, intent).setup().get();
		assertTrue(started.isFinishing());
		MainPromptActivity prompt = Robolectric.buildActivity(MainPromptActivity.class,
				shadowOf(started).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return prompt;
	}
}
