/*
 * Robolectric tests that drive the NeoFlip flavour's main activity through its "more" menu and
 * check each screen it opens, with the backend started once for the class before any test runs. A
 * menu action starts another activity without running it, so the tests read the intent that main
 * (or the login screen) started. They then either build that activity themselves or hand its
 * result back through receiveResult. Login state is checked in two places: the app's isLogin flag
 * and the LOGIN value in the repository returned by NeoFlip.db. The tests reselect the menu tab
 * through menu before each button, and after a login result the menu is asserted hidden.
 */
package com.maven.mavenflip.flavors.neoflip;

import static com.maven.mavenflip.AppTestSupport.waitFor;
import static com.maven.mavenflip.flavors.neoflip.NeoFlip.db;
import static com.maven.mavenflip.flavors.neoflip.NeoFlip.started;
import static com.maven.mavenflip.flavors.neoflip.NeoFlip.startedForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.credentials.exceptions.NoCredentialException;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.view.activity.neoflip.NeoFlipChoosePlanActivity;
import com.maven.mavenflip.view.activity.neoflip.NeoFlipClubActivity;
import com.maven.mavenflip.view.activity.neoflip.NeoFlipForgotPasswordActivity;
import com.maven.mavenflip.view.activity.neoflip.NeoFlipLoginActivity;
import com.maven.mavenflip.view.activity.neoflip.NeoFlipMainActivity;
import com.maven.mavenflip.view.activity.neoflip.NeoFlipSettingsActivity;
import com.maven.mavenflip.view.activity.neoflip.NeoFlipWebActivity;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The "more" menu (NeoFlipMenu) of NeoFlipMainActivity and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class NeoFlipMenuTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    /**
     * Selects the bottom bar's more item and asserts the menu layout became visible, returning the
     * same activity so a call can chain straight into findViewById.
     */
    static NeoFlipMainActivity menu(NeoFlipMainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.nav_more);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutMenu).getVisibility());
        return main;
    }

    /** A wrong password is refused; the right one logs in and names the user; the subscriber's club; logout. */
    @Test
    public void loginIsRefusedThenAcceptedOpensTheClubAndLogsOut() throws Exception {
        // The app object is kept to read isLogin after each step.
        NeoFlipMainActivity main = menu(NeoFlip.home());
        MavenFlipApp app = (MavenFlipApp) main.getApplication();
        Button user = main.findViewById(R.id.btnUser);
        // The signed-out label; the same button later shows the user's address and goes back to
        // this label on logout.
        assertEquals("Entrar", user.getText().toString());
        user.performClick();
        // The click only records the started intent; startedForResult builds the login activity
        // from it, and the intent is kept so the result can be delivered against it later.
        Intent intent = shadowOf(main).getNextStartedActivity();
        NeoFlipLoginActivity login = startedForResult(main, intent, NeoFlipLoginActivity.class);
        // With a wrong password the login screen must stay open, no login is recorded, and the
        // failure shows as a toast.
        NeoFlip.login(login, "ana@leitor.example", "errada");
        assertFalse(login.isFinishing());
        assertFalse(app.isLogin);
        assertEquals("Houve um erro ao fazer o login", ShadowToast.getTextOfLatestToast());

        // The same address with the right password finishes the login screen and sets isLogin.
        NeoFlip.login(login, "ana@leitor.example", "leitor123");
        assertTrue(login.isFinishing());
        assertTrue(app.isLogin);
        // Hands the login screen's result code back to main with no data, as returning from it
        // would; main then hides the menu and puts the address on the user button.
        shadowOf(main).receiveResult(intent, shadowOf(login).getResultCode(), null);
        assertEquals(View.GONE, main.findViewById(R.id.layoutMenu).getVisibility());
        assertEquals("ana@leitor.example", user.getText().toString());

        // The menu is hidden at this point, so menu opens it again before the club button; the
        // club fills in the subscriber's name and offers later, hence the waits.
        menu(main).findViewById(R.id.btnClub).performClick();
        Activity club = startedForResult(main, shadowOf(main).getNextStartedActivity(), NeoFlipClubActivity.class);
        TextView name = club.findViewById(R.id.txtName);
        assertTrue(waitFor(() -> name.getText().toString().equals("Ana Leitora"), 20000));
        RecyclerView offers = club.findViewById(R.id.recyclerClub);
        assertTrue(waitFor(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 3, 20000));
        // Once signed in, the club hides its login link.
        assertEquals(View.GONE, club.findViewById(R.id.txtLoginLink).getVisibility());

        // isLogin drops at once on exit, but the stored LOGIN value becomes "FALSE" only later, so
        // it is polled.
        menu(main).findViewById(R.id.btnExit).performClick();
        assertFalse(app.isLogin);
        assertTrue(waitFor(() -> "FALSE".equals(db(main).getConfig("LOGIN")), 10000));
        assertEquals("Entrar", user.getText().toString());
    }

    /** Google (Credential Manager) and Facebook can't sign in here: their errors end in the login's error paths (a log, a message) and it stays. */
    @Test
    public void googleAndFacebookSignInEndInTheirErrorPaths() throws Exception {
        // Built directly rather than from the menu, since only the login screen's own handlers are
        // under test here.
        NeoFlipLoginActivity login = Robolectric.buildActivity(NeoFlipLoginActivity.class).setup().get();
        // Sets the login up so the credential request finds nothing; the Google click must then
        // end in a NoCredentialException logged under the tag spelled exactly
        // "NeoFLipLoginActivity", which the filter has to match.
        NeoFlip.noCredentialOnDevice(login);
        login.findViewById(R.id.imgGoogle).performClick();
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("NeoFLipLoginActivity").stream().anyMatch(l -> l.throwable instanceof NoCredentialException), 10000));

        login.findViewById(R.id.imgFacebook).performClick();
        // Facebook sign-in runs in its own activity; it is built from the started intent and left
        // to finish by itself before its result code and intent are passed back to the login.
        Intent intent = shadowOf(login).getNextStartedActivity();
        Activity facebook = startedForResult(login, intent, FacebookActivity.class);
        assertTrue(waitFor(facebook::isFinishing, 10000));
        shadowOf(login).receiveResult(intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        // The error toast can appear after the result is delivered, so the test waits for any
        // toast before reading its text.
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals("Não foi possível entrar", ShadowToast.getTextOfLatestToast());
        // Both failures leave the login screen open and the app signed out.
        assertFalse(login.isFinishing());
        assertFalse(((MavenFlipApp) login.getApplication()).isLogin);
    }

    /** The login screen's links: forgot password (checks the address), the plans to sign up, the terms. */
    @Test
    public void loginLinksOpenForgotPasswordPlansAndTerms() throws Exception {
        NeoFlipLoginActivity login = Robolectric.buildActivity(NeoFlipLoginActivity.class).setup().get();
        login.findViewById(R.id.lblForgotPassword).performClick();
        // started returns the intent the login started for the given class, which is then used to
        // build that screen.
        Activity forgot = Robolectric.buildActivity(NeoFlipForgotPasswordActivity.class, started(login, NeoFlipForgotPasswordActivity.class)).setup().get();
        ((EditText) forgot.findViewById(R.id.txtEmail)).setText("ana");
        // An address without an at sign must show the inline error and open no dialog; Robolectric
        // resets its shadow state between tests, so a null latest dialog means this send showed
        // none.
        forgot.findViewById(R.id.btnSend).performClick();
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.txtError).getVisibility());
        assertEquals(null, ShadowDialog.getLatestDialog());
        ((EditText) forgot.findViewById(R.id.txtEmail)).setText("ana@leitor.example");
        // A full address passes the check and leads to a dialog once the request completes.
        forgot.findViewById(R.id.btnSend).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));

        login.findViewById(R.id.lblSignUp).performClick();
        Activity plans = Robolectric.buildActivity(NeoFlipChoosePlanActivity.class, started(login, NeoFlipChoosePlanActivity.class)).setup().get();
        // The plans screen is built and its WebView's last URL read, whereas the terms link is
        // checked only through the "uri" extra of the intent for the web activity, which is never
        // built.
        assertEquals("http://127.0.0.1:8089/plans", shadowOf((WebView) plans.findViewById(R.id.webViewBuy)).getLastLoadedUrl());
        login.findViewById(R.id.lblUseTerm).performClick();
        assertEquals("http://127.0.0.1:8089/page/terms", started(login, NeoFlipWebActivity.class).getStringExtra("uri"));
    }

    /** Settings, the talk-to-us and about pages, rate, language; the dark mode kept on the next screens. */
    @Test
    public void settingsPagesRateLanguageAndDarkMode() throws Exception {
        NeoFlipMainActivity main = menu(NeoFlip.home());
        MavenFlipApp app = (MavenFlipApp) main.getApplication();
        main.findViewById(R.id.btnConfig).performClick();
        Activity settings = Robolectric.buildActivity(NeoFlipSettingsActivity.class, started(main, NeoFlipSettingsActivity.class)).setup().get();
        CheckBox wifi = settings.findViewById(R.id.chkBoxDownloadOnWifi);
        // The current setting is read first, so the test holds whichever value the checkbox starts
        // from; one click must invert the stored setting.
        boolean onlyWifi = app.config.isOnlyWifi();
        assertEquals(onlyWifi, wifi.isChecked());
        wifi.performClick();
        assertEquals(!onlyWifi, app.config.isOnlyWifi());

        menu(main).findViewById(R.id.btnTalkUs).performClick();
        // The talk-to-us page is checked in the built web activity's WebView, the about page only
        // through its "uri" extra, as with the terms.
        Activity page = Robolectric.buildActivity(NeoFlipWebActivity.class, started(main, NeoFlipWebActivity.class)).setup().get();
        assertEquals("http://127.0.0.1:8089/page/contact", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        menu(main).findViewById(R.id.btnAbout).performClick();
        assertEquals("http://127.0.0.1:8089/page/about", started(main, NeoFlipWebActivity.class).getStringExtra("uri"));
        menu(main).findViewById(R.id.btnRate).performClick();
        // Rate starts an intent whose data is the store details URI for this app's own package.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        menu(main).findViewById(R.id.btnIdiom).performClick();
        // Flushes pending fragment transactions so the language dialog exists before the latest
        // dialog is read.
        main.getFragmentManager().executePendingTransactions();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // After position 2 is picked and the neutral button pressed, the main looper is idled so
        // posted work runs; the choice must then be stored as "es" in LANGUAGE, set as the default
        // locale, and finish main.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("es", db(main).getConfig("LANGUAGE"));
        assertEquals("es", Locale.getDefault().getLanguage());
        assertTrue(main.isFinishing());
        // The relaunched main is built from the intent the finishing main started, and waits for
        // the last edition's title to load.
        NeoFlipMainActivity again = Robolectric.buildActivity(NeoFlipMainActivity.class, started(main, NeoFlipMainActivity.class)).setup().get();
        TextView title = again.findViewById(R.id.txtLastEdition);
        assertTrue(waitFor(() -> title.getText().toString().equals("Edição de terça-feira"), 10000));

        // Dark mode, switched on in the relaunched main, must carry into activities built
        // afterwards: a fresh login's toolbar and a fresh main's top bar both take the dark
        // toolbar colour.
        again.findViewById(R.id.imgDarkMode).performClick();
        int dark = ContextCompat.getColor(again, R.color.neoFlipBackColorDarkToolbar);
        Activity login = Robolectric.buildActivity(NeoFlipLoginActivity.class).setup().get();
        assertEquals(dark, ((ColorDrawable) login.findViewById(R.id.toolbar).getBackground()).getColor());
        NeoFlipMainActivity recreated = Robolectric.buildActivity(NeoFlipMainActivity.class).setup().get();
        assertEquals(dark, ((ColorDrawable) recreated.findViewById(R.id.layoutTopBar).getBackground()).getColor());
    }
}
