/*
 * Reaches the classic screens the way a user does, through the shared helpers: start at the
 * splash, tap a menu item or a view, then check the next started intent or the address its web
 * view loaded. The backend starts once for the class. home() waits for the catalogue refresh, so
 * menu items that depend on stored client settings are already set when tapped. The contact form
 * is built directly and needs no backend. The tutorial test runs a splash subclass whose resources
 * report the tutorial slider as enabled, and it covers both the first start and a later start.
 */
package com.maven.mavenflip.account;

import static com.maven.mavenflip.account.AccountSupport.app;
import static com.maven.mavenflip.account.AccountSupport.url;
import static com.maven.mavenflip.account.AccountSupport.home;
import static com.maven.mavenflip.account.AccountSupport.loaded;
import static com.maven.mavenflip.account.AccountSupport.menu;
import static com.maven.mavenflip.account.AccountSupport.next;
import static com.maven.mavenflip.account.AccountSupport.options;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.util.AdvancedWebViewActivity;
import com.maven.mavenflip.view.activity.AboutActivity;
import com.maven.mavenflip.view.activity.ContactActivity;
import com.maven.mavenflip.view.activity.ContactCustomActivity;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;
import com.maven.mavenflip.view.activity.NewsStandActivity;
import com.maven.mavenflip.view.activity.SplashActivity;
import com.maven.mavenflip.view.activity.TutorialActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About, contact, rate, related app, the tutorial and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    /**
     * Runs once before any test in the class, so every home() call and every banner load find the
     * backend already up.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    /** The menu's pages, each loading its address: about, contact (the client's page), chat and more (news browser), and the publication banner's link. */
    @Test
    public void menuPagesAndTheBannerOpenTheirAddresses() throws Exception {
        // home() follows the splash for up to 5 seconds, then waits up to 60 seconds for both
        // loading flags to clear, so the menu built below reflects the stored settings.
        MavenFlipBaseActivity home = home();
        menu(home, R.id.menu_sobre);
        // Each tap is consumed with next() before the following tap, because
        // getNextStartedActivity hands back started intents one at a time; skipping one would pair
        // the wrong page with the assertion.
        Activity page = next(home);
        assertEquals(AboutActivity.class, page.getClass());
        assertEquals(url("page/about"), loaded(page, R.id.webView));
        menu(home, R.id.action_contact);
        page = next(home);
        assertEquals(ContactActivity.class, page.getClass());
        assertEquals(url("page/contact"), loaded(page, R.id.webView));
        menu(home, R.id.menuChat);
        // The chat and more pages hold their web view under the id webview, while the about and
        // contact pages use webView.
        assertEquals(url("page/chat"), loaded(next(home), R.id.webview));
        menu(home, R.id.menuMore);
        assertEquals(url("page/generic"), loaded(next(home), R.id.webview));
        // menu() asserts that an item is visible, so a hidden item has to be checked through
        // options() directly.
        assertFalse(options(home).findItem(R.id.menu_help).isVisible()); // no help page set in this flavor

        // openpublish starts the publication's issue list from the home screen, and next(home)
        // then builds that list from the started intent.
        home.openpublish("DIARIO");
        Activity issues = next(home);
        WebView banner = issues.findViewById(R.id.webViewTopoI);
        // The banner only becomes visible once its content has arrived, which happens
        // asynchronously, so the test polls for up to 10 seconds.
        assertTrue(AppTestSupport.waitFor(() -> banner.getVisibility() == View.VISIBLE, 10000));
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (5, 5), with no up event, is all the test sends; next(issues)
        // expects the web activity to have been started by it.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        page = next(issues);
        assertEquals(AdvancedWebViewActivity.class, page.getClass());
        // The banner's link is the reader page for edition 2001, resolved against the same root
        // address that url() builds.
        assertEquals(url("read?ed=2001"), loaded(page, R.id.webviewadvanced));
    }

    /** Rate opens the app's store page; the related app, not installed here, opens its own. */
    @Test
    public void rateAndRelatedAppGoToTheirStorePages() throws Exception {
        MavenFlipBaseActivity home = home();
        menu(home, R.id.menuRate);
        // The intent is read directly rather than through next(): its target is a store page, not
        // an activity class this test could build.
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + app().getPackageName(), rate.getDataString());

        // The related package comes from the resources, so the expected store page follows
        // whatever value the build sets.
        String related = app().getString(R.string.related_app_package);
        menu(home, R.id.menuAppRelated);
        assertEquals("market://details?id=" + related, shadowOf(home).getNextStartedActivity().getDataString());
    }

    /** The contact form (no contact page set): each field is required, then the message goes to a mail app. */
    @Test
    public void contactFormNeedsItsFieldsThenGoesToAMailApp() {
        // Built on its own, with no home and no backend involved.
        ContactCustomActivity form = Robolectric.buildActivity(ContactCustomActivity.class).setup().get();
        EditText name = form.findViewById(R.id.txtName), email = form.findViewById(R.id.txtEmail), message = form.findViewById(R.id.txtMessage);
        ViewGroup fields = (ViewGroup) message.getParent();
        // The send button is taken to be the last child of the layout that holds the message
        // field; reordering that layout would make this pick a different view.
        Button send = (Button) fields.getChildAt(fields.getChildCount() - 1);
        // The fields are filled one per click, which traces the order of the checks: name first,
        // then the email's format, then the message.
        send.performClick();
        assertEquals("Campo obrigatório", name.getError().toString());
        name.setText("Rui");
        // An address with nothing after the @ gets the format error, not the required-field error.
        email.setText("rui@");
        send.performClick();
        assertEquals("Informe um e-mail válido", email.getError().toString());
        email.setText("rui@leitor.example");
        send.performClick();
        assertEquals("Campo obrigatório", message.getError().toString());
        message.setText("Quero assinar.");
        send.performClick();

        // The mail intent arrives wrapped in a chooser, under EXTRA_INTENT.
        Intent chooser = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:contato@editora.example", mail.getDataString());
        // The body is the message, then a blank line, then the name and the email, each on its own
        // line.
        assertEquals("Quero assinar.\n\nRui\nrui@leitor.example", mail.getStringExtra(Intent.EXTRA_TEXT));
        // Sending also finishes the form.
        assertTrue(form.isFinishing());
    }

    /** The app built with R.string.tutorial_slider_enabled = "true". */
    public static class TutorialSplash extends SplashActivity {
        /**
         * Cached after the first call, so every call returns the same Resources object.
         */
        private Resources values;

        @Override
        public Resources getResources() {
            Resources res = super.getResources();
            if (values == null) {
                // Built over the same assets, display metrics and configuration as the real
                // resources. Only getString(int) is overridden, and only for the tutorial flag;
                // every other id falls through to the real values.
                values = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.tutorial_slider_enabled ? "true" : super.getString(id);
                    }
                };
            }
            // Returned in place of the activity's own resources, so the splash reads the flag as
            // "true".
            return values;
        }
    }

    /** The tutorial comes after the splash until it is read (config TUTORIAL_READ); then the app starts at the news stand. */
    @Test
    public void tutorialShowsAtStartUntilItIsRead() throws Exception {
        // follow() runs on from the splash to whatever activity it starts, waiting up to 5
        // seconds.
        Activity tutorial = AppTestSupport.follow(Robolectric.buildActivity(TutorialSplash.class).setup().get(), 5000);
        assertEquals(TutorialActivity.class, tutorial.getClass());
        ViewPager pages = tutorial.findViewById(R.id.helpPager);
        // The pager has three pages. Tapping the picker tagged "3" selects the zero-based index 2,
        // which is the last page.
        assertEquals(3, pages.getAdapter().getCount());
        tutorial.findViewById(R.id.helpPickers).findViewWithTag("3").performClick();
        assertEquals(2, pages.getCurrentItem());
        Button start = tutorial.findViewById(R.id.btSkip);
        // On the last page the skip button shows the start label.
        assertEquals(app().getString(R.string.tutorial_start), start.getText().toString());
        start.performClick();
        // The start tap stores TUTORIAL_READ before the app moves on; the assertion runs straight
        // after the click.
        assertEquals("true", app().getDatasourceReadonly().getConfig("TUTORIAL_READ"));
        assertEquals(NewsStandActivity.class, AppTestSupport.follow(tutorial, 5000).getClass());

        // A second start, in the same test, goes straight to the stand, because the flag stored
        // above is read at start.
        assertEquals(NewsStandActivity.class, AppTestSupport.follow(Robolectric.buildActivity(TutorialSplash.class).setup().get(), 5000).getClass());
    }
}
