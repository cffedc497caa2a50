/*
 * Shows an About dialog until the user accepts it, and keeps that acceptance as a boolean in a
 * private preferences file. Each call reads the flag and builds the dialog only when the flag is
 * false: it inflates a layout, wires a website button, fills in the version and shows the dialog.
 * Pressing OK stores true, so later calls return null.
 */
package com.norriren.intentprompterlite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norriren.intentprompterfree.R;

class EulaDialog {

    private final Context context;
    private final SharedPreferences preferences;
    private final String eulaKey = "eula";

    EulaDialog(Context ctx) {
        context = ctx;
        // MODE_PRIVATE limits the "settings" file to this app; the flag under eulaKey is stored
        // there.
        preferences = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    AlertDialog showAboutIfNotAccepted() {
        // The dialog appears on every call until OK is pressed; dismissing it any other way leaves
        // the flag false. It returns the dialog shown, or null when none is.
        boolean eula = preferences.getBoolean(eulaKey, false);
        if (!eula) {
            LayoutInflater inflater = LayoutInflater.from(context);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = inflater.inflate(R.layout.activity_about, null);
            Button btnWebsite = (Button) view.findViewById(R.id.btnWebsite);
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.ojanenSite)));
            // Forces the inverted background only on releases before API 21.
            if (Build.VERSION.SDK_INT < 21) builder.setInverseBackgroundForced(true);
            // With no app able to open the URL, startActivity would throw
            // ActivityNotFoundException, so the button is hidden and the plain text is shown
            // instead.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                btnWebsite.setVisibility(View.GONE);
                view.findViewById(R.id.txtWebsite).setVisibility(View.VISIBLE);
            } else {
                btnWebsite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(intent);
                    }
                });
            }
            TextView version = (TextView) view.findViewById(R.id.txtVersion);
            // Fills the version format string with the fixed value "1.5".
            version.setText(context.getString(R.string.version, "1.5"));
            builder.setView(view);
            builder.setTitle(context.getString(R.string.about));
            builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // commit writes the flag before returning.
                    preferences.edit().putBoolean(eulaKey, true).commit();
                }
            });
            return builder.show();
        }
        return null;
    }
}
