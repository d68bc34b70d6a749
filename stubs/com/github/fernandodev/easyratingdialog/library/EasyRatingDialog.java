// Stand-in for EasyRatingDialog: counts app launches in SharedPreferences and, after a few, asks once in an AlertDialog to rate the app in the store.
package com.github.fernandodev.easyratingdialog.library;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class EasyRatingDialog {

    private static final String PREFS = "easy_rating_dialog";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_DONE = "done"; // rated or declined for good
    private static final int LAUNCHES_BEFORE_ASKING = 5;
    private static final long DAYS_BEFORE_ASKING = 3;

    private final Context context;
    private final SharedPreferences prefs;

    public EasyRatingDialog(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Counts one launch; call from Activity.onStart. */
    public void onStart() {
        SharedPreferences.Editor editor = prefs.edit().putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1);
        if (!prefs.contains(KEY_FIRST_LAUNCH)) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.apply();
    }

    /** Shows the question when the app has been launched often and long enough and the user has not answered for good. */
    public void showIfNeeded() {
        long sinceFirst = System.currentTimeMillis() - prefs.getLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        if (!prefs.getBoolean(KEY_DONE, false)
                && prefs.getInt(KEY_LAUNCHES, 0) >= LAUNCHES_BEFORE_ASKING
                && sinceFirst >= DAYS_BEFORE_ASKING * 24 * 60 * 60 * 1000) {
            prefs.edit().putInt(KEY_LAUNCHES, 0).apply(); // unless answered for good, ask again after more launches
            new AlertDialog.Builder(context)
                    .setTitle("Avalie o aplicativo")
                    .setMessage("Está gostando do aplicativo? Deixe sua avaliação na loja.")
                    .setPositiveButton("Avaliar", (dialog, which) -> rateNow())
                    .setNeutralButton("Mais tarde", null)
                    .setNegativeButton("Não, obrigado", (dialog, which) -> prefs.edit().putBoolean(KEY_DONE, true).apply())
                    .show();
        }
    }

    /** Opens the app's page in the store and stops asking. */
    public void rateNow() {
        prefs.edit().putBoolean(KEY_DONE, true).apply();
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException noStore) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(intent.getFlags()));
            } catch (ActivityNotFoundException noBrowser) {
                // nothing on this device can open the store page
            }
        }
    }
}
