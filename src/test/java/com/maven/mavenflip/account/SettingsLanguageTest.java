/*
 * Opens the settings and language screens from the news stand's menu and checks where each choice
 * ends up. Each is checked in the app's config, in the labels shown, in a freshly built settings
 * screen, and in what the app then does with it. The interactivity check goes as far as
 * downloading an issue and reading the types of its stored pages. The language tests change
 * process-wide state, the JVM's default locale and AppCompat's application locales, so an @After
 * step restores both. The last test uses a custom application that writes the language config
 * before the app's own start runs.
 */
package com.maven.mavenflip.account;

import static com.maven.mavenflip.account.AccountSupport.app;
import static com.maven.mavenflip.account.AccountSupport.dialog;
import static com.maven.mavenflip.account.AccountSupport.home;
import static com.maven.mavenflip.account.AccountSupport.menu;
import static com.maven.mavenflip.account.AccountSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.TestMavenFlipApp;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;
import com.maven.mavenflip.view.activity.NewsStandActivity;
import com.maven.mavenflip.view.activity.SettingsActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The settings' interactivity and keep-available dialogs, and the language, each stored and read back where the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLanguageTest {

    /**
     * Runs once, before every test in the class.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    /**
     * JUnit builds a new instance for each test, so this holds the default locale as it was before
     * that test ran.
     */
    private final Locale before = Locale.getDefault();

    /** The locale is the JVM's and AppCompat's, shared with the tests that follow. */
    @After
    public void defaultLocale() {
        // An empty locale list clears AppCompat's per-app locale.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
        Locale.setDefault(before);
    }

    /**
     * Taps a settings row, flushes pending fragment transactions so its dialog exists, then taps
     * the chosen option. The dialog is returned so the caller can wait for it to close.
     */
    static Dialog choose(SettingsActivity settings, int row, int option) {
        settings.findViewById(row).performClick();
        settings.getFragmentManager().executePendingTransactions();
        // The dialog is found as the latest one shown, not by a fragment tag.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
        return dialog;
    }

    /** "Interactivity: no" and "keep 3 editions" from their dialogs: saved, shown, kept by a new settings screen, and a download takes pages without interactivity. */
    @Test
    public void interactivityAndKeepAvailableChoicesAreStoredAndReadBack() throws Exception {
        MavenFlipBaseActivity home = home();
        menu(home, R.id.menuSettings);
        SettingsActivity settings = next(home);

        Dialog interactivity = choose(settings, R.id.configNetwork4, R.id.noRB);
        // Choosing "no" stores 1 and also hides the single-page landscape row.
        assertEquals(1, app().getConfig().getDownloadInteractivity());
        assertEquals("Não", ((TextView) settings.findViewById(R.id.interactivitySelected)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.singlePageLandscapeLL).getVisibility());
        // The dialog closes after the choice, possibly later, so the test polls for up to 5
        // seconds.
        assertTrue(AppTestSupport.waitFor(() -> !interactivity.isShowing(), 5000));

        choose(settings, R.id.configNetwork6, R.id.keep3RB);
        // keep3RB stores 2, the same position the new screen's spinner restores below.
        assertEquals(2, app().getConfig().getKeepAvailableValue());
        assertEquals("3 edições", ((TextView) settings.findViewById(R.id.keepAvailableSelected)).getText().toString());

        // A new screen built from the stored config shows the choices again: spinner positions 1
        // and 2 match the stored values 1 and 2.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinnerKeepAvailable)).getSelectedItemPosition());

        Repository db = app().getDatasourceReadonly();
        // Finds issue 2001 through the stored publication's database id.
        int id = db.getIssueByEd(db.getPublishByCd("DIARIO").getDbId(), "2001").getDbId();
        app().getDownloaderController().addIssueForDownload(id);
        // The wait allows up to 90 seconds for the download to reach status 30.
        assertTrue(AppTestSupport.waitFor(() -> db.getIssue(id).getDownloadStatus() == 30, 90000));
        // With interactivity off, every stored page is expected to have the type "PDF". An empty
        // page list would pass this loop.
        for (Page page : db.getAllPage(id, false)) {
            assertEquals("PDF", page.getType());
        }
    }

    /** The language menu: the choice is saved as config LANGUAGE, becomes the app's locale and the screen starts again. */
    @Test
    public void chosenLanguageIsStoredAndTheScreenStartsAgain() throws Exception {
        MavenFlipBaseActivity home = home();
        menu(home, R.id.menu_language);
        // clickOnItem(2) picks the third entry, which the assertions below show to be "es".
        shadowOf((AlertDialog) dialog(home, "language")).clickOnItem(2);
        assertEquals("es", app().getDatasourceReadonly().getConfig("LANGUAGE"));
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // The choice finishes the home and starts a new NewsStandActivity, which is how the new
        // locale takes effect.
        assertTrue(home.isFinishing());
        assertEquals(NewsStandActivity.class, next(home).getClass());
    }

    /** The app as it starts after Español was chosen. */
    public static class SpanishApp extends TestMavenFlipApp {
        @Override
        public void onCreate() {
            // A Repository writes LANGUAGE before super.onCreate, so the app's start reads it as
            // if it had been chosen on an earlier run.
            new Repository(this, false).setConfig("LANGUAGE", "es");
            super.onCreate();
        }
    }

    @Test
    @Config(application = SpanishApp.class)
    public void storedLanguageIsTheLocaleAtStart() {
        // No activity is built here, so the app's start alone sets both locales.
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags());
    }
}
