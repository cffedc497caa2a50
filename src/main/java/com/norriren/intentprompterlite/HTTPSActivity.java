/*
 * Forwards HTTPS links by retargeting the incoming intent, with its action and data intact, at
 * MainPromptActivity, then finishes this activity.
 */
package com.norriren.intentprompterlite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HTTPSActivity extends Activity {
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			intent = getIntent();
		} catch (Exception e) {}
		
		intent.setClass(this, MainPromptActivity.class);
		startActivity(intent);
		finish();
	}
}
