/*
 * Lets the user switch the HTTP, HTTPS and geo forwarding activities on or off by setting their
 * component state in the package manager. That state decides whether the system offers this app
 * for those links. The checkboxes first show each component's stored state, and each later change
 * is applied at once.
 */
package com.norriren.intentprompterlite;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norriren.intentprompterfree.R;

public class SettingsActivity extends Activity {
	/**
	 * Assigned in onCreate before any listener can call setActivityEnabled.
	 */
	private PackageManager packageManager;
	
	/**
	 * Maps the checkbox state to an explicit ENABLED or DISABLED state, so this path never returns
	 * a component to its manifest default. DONT_KILL_APP keeps the running process alive through
	 * the change.
	 */
	private void setActivityEnabled(Context packageContext, Class<? extends Activity> clas, boolean enabled) {
		int state;
		if (enabled)
			state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		else
			state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		
		ComponentName componentName = new ComponentName(packageContext, clas);
		packageManager.setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= 8) {
			if (!CompatHelper.isNightMode(getResources().getConfiguration())) 
				setTheme(R.style.AppThemeLight);
		} else {
			setTheme(R.style.AppThemeLight);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		//Show the current enabled state of the HTTP(S) and GEO handlers
		packageManager = getPackageManager();
		CheckBox httpChk = (CheckBox) findViewById(R.id.chkHTTP);
		CheckBox httpsChk = (CheckBox) findViewById(R.id.chkHTTPS);
		CheckBox geoChk = (CheckBox) findViewById(R.id.chkGEO);
		
		// Only an explicit DISABLED state unchecks HTTP or HTTPS, and only an explicit ENABLED
		// state checks geo. The DEFAULT state leaves each box as the layout set it.
		int state = packageManager.getComponentEnabledSetting(new ComponentName(SettingsActivity.this, HTTPActivity.class));
		if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
			httpChk.setChecked(false);
		} 
		
		state = packageManager.getComponentEnabledSetting(new ComponentName(SettingsActivity.this, HTTPSActivity.class));
		if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
			httpsChk.setChecked(false);
		}
		
		state = packageManager.getComponentEnabledSetting(new ComponentName(SettingsActivity.this, GEOActivity.class));
		if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
			geoChk.setChecked(true);
		}
		
		// The listeners are attached after the initial setChecked calls, so showing the stored
		// state does not write it back to the package manager.
		httpChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setActivityEnabled(SettingsActivity.this, HTTPActivity.class, isChecked);
			}
		});
		
		httpsChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setActivityEnabled(SettingsActivity.this, HTTPSActivity.class, isChecked);
			}
		});
		
		geoChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setActivityEnabled(SettingsActivity.this, GEOActivity.class, isChecked);
			}
		});
		
	}
}
