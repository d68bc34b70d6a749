/*
 * Settings screen that mirrors App.getConfig() into checkboxes, spinners and summary labels, then
 * writes each user change back and persists it with App.saveConfig(). Most handlers only save. The
 * Wi-Fi box also restarts the downloader, and the auto-download box and keep-available spinner
 * call App.adjustAutoIssuesAfterChange() after saving. The interactivity and keep-available rows
 * open dialogs instead. The activity registers with EventBus in onResume and unregisters in
 * onDestroy, and its two onEvent handlers refresh the summary labels by rereading the config.
 * findviews() must run before anything touches the view fields.
 */
package com.maven.mavenflip.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.maven.mavenflip.BuildConfig;
import com.maven.mavenflip.R;
import com.maven.mavenflip.events.EventInteractivitySelected;
import com.maven.mavenflip.events.EventKeepAvailableSelected;
import com.maven.mavenflip.model.Config;
import com.maven.mavenflip.view.dialog.InteractivityDialog;
import com.maven.mavenflip.view.dialog.KeepAvailableDialog;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends MavenFlipBaseActivity {
    private TextView txtVersion;
    private CheckBox checkBoxWIFI;
    private CheckBox checkBoxThumb;
    private CheckBox checkBoxReceiveNotifications;
    private CheckBox checkBoxSinglePageLandscape;
    private CheckBox checkBoxAutoDownload;
    private TextView privacyItem;

    private Spinner spinner;
    private Spinner spinnerKeepAvailable;

    private Context context;
    private TextView txtInteractivityExplanation;
    private ImageView interactivityHelpIM;
    private LinearLayout singlePageLandscapeLL;
    /**
     * Set by the help icon's click handler to decide whether the next click fades the explanation
     * out or in.
     */
    private boolean interactivityHelpIsDisplayed = false;
    private TextView txtPolice;

    /**
     * The six rows and the view1..view4 dividers are hidden together when R.bool.configNetwork is
     * false. Row 4 opens the interactivity dialog and row 6 opens the keep-available dialog.
     */
    private LinearLayout configNetwork1;
    private LinearLayout configNetwork2;
    private LinearLayout configNetwork3;
    private LinearLayout configNetwork4;
    private LinearLayout configNetwork5;
    private LinearLayout configNetwork6;
    private View view1;
    private View view2;
    private View view3;
    private View view4;
    private View view5;

    /**
     * Summary labels for the current interactivity and keep-available values, written in onCreate
     * and again by the EventBus handlers.
     */
    private TextView interactivitySelected;
    private TextView keepAvailableSelected;

    /**
     * Created on first use by the show methods and reused afterwards, so only one instance of each
     * is shown at a time.
     */
    private InteractivityDialog interactivityDialog;
    private KeepAvailableDialog keepAvailableDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        // Kept for the privacy click listener, which builds its Intent from it.
        context = this;

        // Must come first: every later step dereferences fields that are only assigned here.
        findviews();

        updateDate();

        // getSupportActionBar() can return null when the theme has no action bar. The catch lets
        // the screen open without the up button in that case.
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The underlined text forwards its click to privacyItem, so both open the same privacy
        // page.
        txtPolice.setPaintFlags(txtPolice.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtPolice.setOnClickListener(v -> privacyItem.performClick());

        // The adapter position is the stored interactivity code: 0 is "Sim", 1 is "Não", 2 is
        // "Misto". The config value is passed straight to setSelection as an index, so it must
        // stay within 0–2.
        String[] objects = {"Sim", "Não", "Misto"};
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, objects);
        spinner.setAdapter(spinnerArrayAdapter);

        Config config = App.getConfig();
        spinner.setSelection(config.getDownloadInteractivity());

        // Position n stores keep-available value n. Positions 0–6 stand for 1–7 editions and 7 for
        // all. For example, a stored 2 selects "3".
        String[] objectsKeepAvailable = {"1", "2", "3", "4", "5", "6", "7", "Todas"};
        ArrayAdapter<String> spinnerArrayAdapterKeepAvailable = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, objectsKeepAvailable);
        spinnerKeepAvailable.setAdapter(spinnerArrayAdapterKeepAvailable);
        spinnerKeepAvailable.setSelection(config.getKeepAvailableValue());

        // The boxes are restored before their listeners are attached, so restoring the saved state
        // does not trigger a save or a download restart.
        checkBoxThumb.setChecked(config.isDownloadThumbs());
        checkBoxWIFI.setChecked(config.isOnlyWifi());
        checkBoxSinglePageLandscape.setChecked(config.isSinglePageLandscape());
        checkBoxReceiveNotifications.setChecked(config.isReceiveNotifications());
        checkBoxAutoDownload.setChecked(config.isAutoDownload());
        // Only code 0 shows the single-page-landscape row; codes 1 and 2 hide it. The same rule is
        // repeated in the spinner listener and in onEvent.
        if (config.getDownloadInteractivity() == 1 || config.getDownloadInteractivity() == 2) {
            singlePageLandscapeLL.setVisibility(View.GONE);
        } else {
            singlePageLandscapeLL.setVisibility(View.VISIBLE);
        }

        Html.fromHtml(getResources().getString(R.string.explicacao_interatividade));
        // getText returns the resource as styled text, so formatting in the string resource is
        // kept.
        txtInteractivityExplanation.setText(getText(R.string.explicacao_interatividade));

        checkBoxWIFI.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is saved before restartDownload(), so the restarted downloader reads
                // the new Wi-Fi setting from the config.
                App.getConfig().setOnlyWifi(isChecked);
                App.saveConfig();
                Log.d("SETTINGS", "WIFI " + isChecked);

                App.getDownloaderController().restartDownload();

            }
        });

        checkBoxThumb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.getConfig().setDownloadThumbs(isChecked);
                App.saveConfig();
                Log.d("SETTINGS", "thumb " + isChecked);
            }
        });

        checkBoxReceiveNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.getConfig().setReceiveNotifications(isChecked);
                App.saveConfig();
                Log.d("SETTINGS", "thumb " + isChecked);
            }
        });

        checkBoxSinglePageLandscape.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.getConfig().setSinglePageLandscape(isChecked);
                App.saveConfig();
                Log.d("SETTINGS", "thumb " + isChecked);
            }
        });

        checkBoxAutoDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box always clears "storageDialog". The first time it is checked
                // ("autoFirstTime" still false), a confirmation dialog is shown and the config is
                // not changed yet. Ok saves true, sets "autoFirstTime" so later checks skip the
                // dialog, and adjusts issues. Cancel unchecks the box, which re-enters this
                // listener with false and goes through the else branch, saving false. Unchecking
                // never shows the dialog.
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(SettingsActivity.this);
                if (isChecked) {
                    sharedPreferences.edit().putBoolean("storageDialog", false).apply();
                }
                if (!sharedPreferences.getBoolean("autoFirstTime", false) && isChecked) {
                    // Not cancelable, so the user has to press Ok or Cancelar. Otherwise the box
                    // would stay checked while the config is never updated.
                    new AlertDialog.Builder(SettingsActivity.this)
                            .setTitle("Atenção")
                            .setMessage("Ao ativar esta opção, o seu dispositivo passará a armazenar toda nova edição a partir de hoje e apagará as antigas conforme as configurações, exceto as baixadas manualmente e as baixadas marcadas como favoritas.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    App.getConfig().setAutoDownload(isChecked);
                                    App.saveConfig();
                                    Log.d("SETTINGS", "auto " + isChecked);
                                    sharedPreferences.edit().putBoolean("autoFirstTime", true).apply();
                                    App.adjustAutoIssuesAfterChange();
                                }
                            }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkBoxAutoDownload.setChecked(false);
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    App.getConfig().setAutoDownload(isChecked);
                    App.saveConfig();
                    Log.d("SETTINGS", "auto " + isChecked);
                    App.adjustAutoIssuesAfterChange();
                }
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is saved as-is as the interactivity code, using the 0/1/2 meaning
                // set up by the adapter above.
                App.getConfig().setDownloadInteractivity(position);
                App.saveConfig();
                Log.d("SETTINGS", "interatividade " + position);
                if (position == 1 || position == 2) {
                    singlePageLandscapeLL.setVisibility(View.GONE);
                } else {
                    singlePageLandscapeLL.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerKeepAvailable.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // After saving, adjustAutoIssuesAfterChange() is called so the stored editions are
                // reapplied under the new limit.
                App.getConfig().setKeepAvailableValue(position);
                App.saveConfig();
                Log.d("SETTINGS", "keep available " + position);
                App.adjustAutoIssuesAfterChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        privacyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GenericWebActivity receives the privacy-policy URL under the "url" extra.
                Intent intent = new Intent(context, GenericWebActivity.class);
                intent.putExtra("url", getString(R.string.privacy_policy_url));
                context.startActivity(intent);
            }
        });


        interactivityHelpIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding fades alpha to 0 over 700 ms and, after the same 700 ms delay, sets GONE.
                // This way the layout collapses only once the fade has finished.
                if (interactivityHelpIsDisplayed) {
                    interactivityHelpIsDisplayed = false;

                    txtInteractivityExplanation
                            .animate()
                            .alpha(0f)
                            .setDuration(700)
                            .start();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!interactivityHelpIsDisplayed) {
                                    txtInteractivityExplanation.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }, 700);
                } else {
                    interactivityHelpIsDisplayed = true;
                    txtInteractivityExplanation.setVisibility(View.VISIBLE);
                    // Alpha is reset to 0 with zero duration before fading to 1, so the fade-in
                    // starts from transparent even after an earlier fade-out.
                    txtInteractivityExplanation.animate().alpha(0f).setDuration(0L).start();
                    txtInteractivityExplanation.animate().alpha(1f).setDuration(700L).start();
                }
            }
        });

        // A resource flag chosen per build. When it is false, the network-related rows and their
        // dividers are removed from the layout.
        if (!getResources().getBoolean(R.bool.configNetwork)) {
            configNetwork1.setVisibility(View.GONE);
            configNetwork2.setVisibility(View.GONE);
            configNetwork3.setVisibility(View.GONE);
            configNetwork4.setVisibility(View.GONE);
            configNetwork5.setVisibility(View.GONE);
            configNetwork6.setVisibility(View.GONE);

            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
            view4.setVisibility(View.GONE);
        }

        // This row does not change the config itself. The dialog it opens is followed by an
        // EventInteractivitySelected handler that refreshes the label.
        configNetwork4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInteractivityDialog();

            }
        });

        configNetwork6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeepAvailableDialog();
            }
        });

        // Codes outside 0–2 leave the label at its layout default.
        if (App.getConfig().getDownloadInteractivity() == 0) {
            interactivitySelected.setText(R.string.sim);
        } else if (App.getConfig().getDownloadInteractivity() == 1) {
            interactivitySelected.setText(R.string.nao);
        }

        if (App.getConfig().getDownloadInteractivity() == 2) {
            interactivitySelected.setText(R.string.misto);
        }

        // Values below 7 are shown as value + 1 editions, so a stored 4 shows "5 edições". A value
        // of 7 or more shows the all-editions text, matching the spinner's "Todas" at position 7.
        if (App.getConfig().getKeepAvailableValue() < 7) {
            keepAvailableSelected.setText((App.getConfig().getKeepAvailableValue() + 1) + " edições");
        } else {
            keepAvailableSelected.setText(R.string.todas_edicoes);
        }
    }

    /**
     * onResume runs on every return to the foreground. The isRegistered check avoids registering
     * twice, which EventBus rejects with an exception.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The finally block makes super.onDestroy() run even if unregister throws. Because
     * unregistering happens only here, events still arrive while the screen is paused.
     */
    @Override
    public void onDestroy() {
        try {
            EventBus.getDefault().unregister(this);
        } finally {
            super.onDestroy();
        }
    }

    /**
     * Runs on the main thread so it can update views. It ignores the event's contents and reads
     * the config, so it relies on the config already holding the new value when the event is
     * posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventInteractivitySelected eventInteractivitySelected) {
        if (App.getConfig().getDownloadInteractivity() == 0) {
            interactivitySelected.setText(getString(R.string.sim));
        } else if (App.getConfig().getDownloadInteractivity() == 1) {
            interactivitySelected.setText(getString(R.string.nao));
        }
        if (App.getConfig().getDownloadInteractivity() == 2) {
            interactivitySelected.setText(getString(R.string.misto));
        }

        // Same visibility rule as in onCreate: only code 0 keeps the single-page-landscape row.
        if (App.getConfig().getDownloadInteractivity() != 1 && App.getConfig().getDownloadInteractivity() != 2) {
            singlePageLandscapeLL.setVisibility(View.VISIBLE);
        } else {
            singlePageLandscapeLL.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same label formatting as the end of onCreate: values below 7 show value + 1
     * editions, anything else shows all editions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventKeepAvailableSelected eventKeepAvailableSelected) {

        if (App.getConfig().getKeepAvailableValue() < 7) {
            keepAvailableSelected.setText((App.getConfig().getKeepAvailableValue() + 1) + " edições");
        } else {
            keepAvailableSelected.setText(R.string.todas_edicoes);
        }
    }

    /**
     * Builds the version label from the version prefix, versionName, the "created at" string and
     * the build time formatted as dd/MM/yy. If the package lookup fails, str stays empty and only
     * the date part is appended. If formatting fails, the version part is still shown.
     */
    private void updateDate() {

        String str = "";
        try {
            str = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            str = getString(R.string.version) + str;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
            String buildTimeS = format.format(BuildConfig.buildTime);
            str += getString(R.string.createat) + buildTimeS;
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtVersion.setText(str);
    }

    /**
     * Binds every field to its layout id. It must run after setContentView, or findViewById
     * returns null.
     */
    private void findviews() {
        txtVersion = findViewById(R.id.txtVersion);
        checkBoxWIFI = findViewById(R.id.checkboxWIFI);
        checkBoxThumb = findViewById(R.id.checkboxThumb);
        privacyItem = findViewById(R.id.privacyItem);
        spinner = findViewById(R.id.spinner);
        checkBoxReceiveNotifications = findViewById(R.id.checkboxReceiveNotifications);
        checkBoxSinglePageLandscape = findViewById(R.id.checkboxSinglePageLandscape);
        txtInteractivityExplanation = findViewById(R.id.txtInteractivityExplanation);
        interactivityHelpIM = findViewById(R.id.interactivityHelpIV);
        singlePageLandscapeLL = findViewById(R.id.singlePageLandscapeLL);
        txtPolice = findViewById(R.id.txtPolice);
        configNetwork1 = findViewById(R.id.configNetwork1);
        configNetwork2 = findViewById(R.id.configNetwork2);
        configNetwork3 = findViewById(R.id.configNetwork3);
        configNetwork4 = findViewById(R.id.configNetwork4);
        configNetwork5 = findViewById(R.id.configNetwork5);
        configNetwork6 = findViewById(R.id.configNetwork6);
        checkBoxAutoDownload = findViewById(R.id.checkboxAutoDownload);
        spinnerKeepAvailable = findViewById(R.id.spinnerKeepAvailable);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        view4 = findViewById(R.id.view4);
        view5 = findViewById(R.id.view5);
        interactivitySelected = findViewById(R.id.interactivitySelected);
        keepAvailableSelected = findViewById(R.id.keepAvailableSelected);
    }

    /**
     * Creates the dialog once and shows it only when it is neither visible nor already added,
     * since adding the same fragment instance twice throws. An IllegalStateException, such as one
     * from showing after the activity state is saved, is handled by leaving the screen through
     * onBackPressed().
     */
    public void showInteractivityDialog() {
        try {
            if (interactivityDialog == null || !interactivityDialog.isVisible()) {
                if (interactivityDialog == null)
                    interactivityDialog = new InteractivityDialog();

                // Skip if this dialog instance is already added
                if (!interactivityDialog.isAdded()) {
                    interactivityDialog.show(getFragmentManager(), "");
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            onBackPressed();
        }
    }

    /**
     * Same guard and fallback as showInteractivityDialog, applied to the keep-available dialog;
     * its result is picked up by the EventKeepAvailableSelected handler.
     */
    public void showKeepAvailableDialog() {
        try {
            if (keepAvailableDialog == null || !keepAvailableDialog.isVisible()) {
                if (keepAvailableDialog == null)
                    keepAvailableDialog = new KeepAvailableDialog();

                // Skip if this dialog instance is already added
                if (!keepAvailableDialog.isAdded()) {
                    keepAvailableDialog.show(getFragmentManager(), "");
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            onBackPressed();
        }
    }
}
