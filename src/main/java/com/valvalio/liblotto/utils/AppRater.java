/*
 * Keeps its state in the "apprater" shared preferences. app_launched, called once per launch, adds
 * one to launch_count and opens the dialog from the fifth counted launch on. Rating or "No,
 * thanks" sets dontshowagain, and "Later" resets the count. Once dontshowagain is true, launches
 * are no longer counted.
 */
package com.valvalio.liblotto.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.valvalio.liblotto.R;

/**
 * Counts launches and, after a few, asks the user to rate the app. Rating or "No, thanks" ends
 * the asking; "Later" starts the count again.
 */
public class AppRater {
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        // The count is saved before the check, so a dialog closed without a button leaves it at 5
        // or more and the next launch asks again. For example, launches 1 to 4 only store 1 to 4,
        // and launch 5 stores 5 and asks.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        prefs.edit().putLong("launch_count", launchCount).apply();
        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle("Rate " + context.getString(R.string.app_name))
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", (dialog, which) -> {
                    // This is set before the store is opened, so rating ends the asking even when
                    // no app can open the link and the toast shows instead.
                    prefs.edit().putBoolean("dontshowagain", true).apply();
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, R.string.err_nostore, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNeutralButton("Later", (dialog, which) -> prefs.edit().putLong("launch_count", 0).apply())
                .setNegativeButton("No, thanks", (dialog, which) -> prefs.edit().putBoolean("dontshowagain", true).apply())
                .show();
    }
}
