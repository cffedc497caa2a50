/*
 * Shows instructions for making the app the default, in a light theme unless the device is in
 * night mode. From API 24, when the default-apps settings screen can be opened, manual steps two
 * and three are hidden and a button opens that screen.
 */
package com.norriren.intentprompterlite;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.norriren.intentprompterfree.R;

public class UseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate to affect the inflated views; the SDK_INT <
        // 8 test short-circuits, so isNightMode, which needs API 8, never runs on older devices.
        if (Build.VERSION.SDK_INT < 8 || !CompatHelper.isNightMode(getResources().getConfiguration())) {
            setTheme(R.style.AppThemeLight);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use);

        if (Build.VERSION.SDK_INT >= 24) {
            final Intent intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
            if (intent.resolveActivity(getPackageManager()) != null) {
                findViewById(R.id.txtHowToS2).setVisibility(View.GONE);
                findViewById(R.id.txtHowToS3).setVisibility(View.GONE);
                Button btn = (Button) findViewById(R.id.btnDefaultApps);
                btn.setVisibility(View.VISIBLE);
                btn.setText(getString(R.string.defaultBrowser));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
