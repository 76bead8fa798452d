/*
 * Uses a private preferences file to count launches and record the time of the first one.
 * trackLaunch updates both values, and showIfDue reads them to decide whether to show the rating
 * dialog. The positive button sets "rated", which stops all later dialogs, and then opens the
 * store page. The negative button deletes the count and the start time, so the 10-launch or 7-day
 * wait begins again.
 */
package lib.common.prompt;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import lib.common.dialog.MessageDialog;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;

/**
 * Counts launches and, after 10 launches or 7 days, offers to rate the app on the store. Rating ends the
 * offers; Later starts the count again.
 */
public class LaunchPrompt {

    private static final String PREFS = "LaunchPrompt";
    private static final int LAUNCHES = 10;
    /**
     * 7 days in milliseconds is 604,800,000. The L suffix keeps the product in long arithmetic.
     */
    private static final long WAIT_MS = 7 * 24 * 60 * 60 * 1000L;

    public static void trackLaunch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Zero means no start time has been stored. It is set only once, until Later removes it.
        if (prefs.getLong("first_launch", 0) == 0) {
            edit.putLong("first_launch", System.currentTimeMillis());
        }
        edit.putInt("launches", prefs.getInt("launches", 0) + 1);
        // commit writes synchronously, so a showIfDue call straight after sees the new count.
        edit.commit();
    }

    public static void showIfDue(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // When no start time is stored, the default makes waited 0. A missing record then counts
        // as a fresh start.
        long waited = System.currentTimeMillis() - prefs.getLong("first_launch", System.currentTimeMillis());
        // The dialog is skipped if rated is set, or if both thresholds are still unmet. For
        // example, 3 launches after 8 days shows it, and 10 launches on day 1 also shows it.
        if (prefs.getBoolean("rated", false) || (prefs.getInt("launches", 0) < LAUNCHES && waited < WAIT_MS)) {
            return;
        }
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(R.string.rate_prompt_message);
        dialog.setPositiveButton(R.string.menu_rate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rated is saved before the store is opened, so the offer stops even if the user
                // never rates.
                prefs.edit().putBoolean("rated", true).commit();
                try {
                    // Tries the store app's market scheme first. If no app handles it, the same
                    // page opens as a web link.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
            }
        });
        dialog.setNegativeButton(R.string.later, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With both keys removed, the next trackLaunch records a new start time and a
                // count of 1.
                prefs.edit().remove("first_launch").remove("launches").commit();
            }
        });
        dialog.show();
    }
}
