/*
 * Forwards geo links: it points the incoming intent, with its action and data unchanged, at
 * MainPromptActivity, starts it, and finishes itself.
 */
package com.norriren.intentprompterlite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GEOActivity extends Activity {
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
