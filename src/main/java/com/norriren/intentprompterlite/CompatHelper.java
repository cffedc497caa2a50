/*
 * Forwards platform calls that need the API level named on each method, so callers keep them
 * behind their own SDK_INT checks.
 */
package com.norriren.intentprompterlite;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;

class CompatHelper {

    @TargetApi(11)
    static void recreateActivity(Activity activity) {
        activity.recreate();
    }

    @TargetApi(16)
    static void markImportantForAccessibility(View view) {
        // Marks the view as not important, so accessibility services skip it.
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @TargetApi(8)
    static void smoothScrollToPosition(ListView listView, int position) {
        listView.smoothScrollToPosition(position);
    }

    @TargetApi(8)
    static boolean isNightMode(Configuration configuration) {
        // The mask keeps only the night bits of uiMode, so NO or UNDEFINED both give false.
        switch (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                return true;
            default:
                return false;
        }
    }
}
