/*
 * Shows the about screen, using the light theme unless CompatHelper.isNightMode reports night
 * mode. It then wires the website button and fills in the version text. The theme is set before
 * super.onCreate so that it applies to the inflated layout.
 */
package com.norriren.intentprompterlite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norriren.intentprompterfree.R;

public class AboutActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The night-mode check runs only on API 8 and later, so older devices always get the light
		// theme.
		if (Build.VERSION.SDK_INT >= 8) {
			if (!CompatHelper.isNightMode(getResources().getConfiguration())) 
				setTheme(R.style.AppThemeLight);
		} else {
			setTheme(R.style.AppThemeLight);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		//Open the website if an app can view it, else show the address as text
		Button urlButton = (Button) findViewById(R.id.btnWebsite);
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ojanenSite)));
		
		// A null result means no installed app can view the site, so the button is hidden and the
		// plain text view is shown in its place.
		if (intent.resolveActivity(getPackageManager()) != null) {
			urlButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(intent);
				}
			});
		} else {
			urlButton.setVisibility(Button.GONE);
			findViewById(R.id.txtWebsite).setVisibility(TextView.VISIBLE);
		}
		
		//Set the version number
		TextView version = (TextView) findViewById(R.id.txtVersion);
		version.setText(getString(R.string.version, "1.5"));
	}
}
