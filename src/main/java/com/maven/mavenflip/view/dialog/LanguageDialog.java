/*
 * Shows a list of languages and makes the chosen one the app's default locale. Labels come from
 * language_array, and the same index in locale_array gives the locale code, so the two arrays must
 * match by position. In neoFlip builds, any language other than "pt" needs a permission stored by
 * TranslatorUtil. Without it, a yes/no prompt appears first, and yes saves the permission.
 * changeLanguage builds the Locale and stores the language part through the base activity.
 */
package com.maven.mavenflip.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.util.TranslatorUtil;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;

import java.util.Locale;

public class LanguageDialog extends DialogFragment {

    private EditText textUser;
    private EditText textPassword;
    private Context context;

    public LanguageDialog() {
    }

    /**
     * A context passed here is used as is; otherwise onCreateDialog takes the activity.
     */
    public LanguageDialog(Context context) {
        this.context = context;
    }

    /**
     * The code is split on "-": "pt-BR" gives Locale("pt", "BR"), and "en" gives Locale("en").
     * Either way only the language part, "pt" or "en", is passed to saveLanguage, and only when
     * the context is a MavenFlipBaseActivity.
     */
    private void changeLanguage(int which) {
        String locale_array[] = context.getResources().getStringArray(R.array.locale_array);
        String[] lang = locale_array[which].split("-");
        if (lang.length > 1) {
            ((MavenFlipApp) context.getApplicationContext()).setDefaultLocale(context, new Locale(lang[0], lang[1]));
        } else {
            ((MavenFlipApp) context.getApplicationContext()).setDefaultLocale(context, new Locale(locale_array[which]));

        }
        if (context instanceof MavenFlipBaseActivity) {
            ((MavenFlipBaseActivity) context).saveLanguage(lang[0]);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        if (context == null) {
            context = getActivity();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.language_title)
                .setItems(R.array.language_array, (dialog, which) -> {
                    String locale_array[] = context.getResources().getStringArray(R.array.locale_array);
                    // Only the language part is compared, so "pt-BR" gives "pt" and skips the
                    // permission check.
                    String language = locale_array[which].split("-")[0];
                    boolean isNeoflip = context.getResources().getBoolean(R.bool.neoFlip);
                    if (isNeoflip && !language.equals("pt")) {
                        if (TranslatorUtil.Companion.hasPermission(context, language)) {
                            changeLanguage(which);
                        } else {
                            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                            alertDialog.setTitle(context.getString(R.string.neoflip_language_download_title));
                            alertDialog.setMessage(context.getString(R.string.neoflip_language_download));
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.neoflip_yes),
                                    (dialog1, which1) -> {
                                        dialog1.dismiss();
                                        // The permission is saved before the switch, so later
                                        // picks of the same language skip this prompt.
                                        TranslatorUtil.Companion.savePermission(context, language);
                                        changeLanguage(which);
                                    });
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.neoflip_no),
                                    (dialog12, which2) -> {
                                        // Declining only closes the prompt; the locale stays
                                        // unchanged.
                                        dialog12.dismiss();
                                    });
                            alertDialog.show();
                        }
                    } else {
                        changeLanguage(which);
                    }
                });
        return  builder.create();
    }
}
