/*
 * Drives the news list's drawer and the features behind it with Robolectric. Drawer taps are
 * checked by the intents they start, popped one at a time through the next helper. Location is
 * faked on every provider before the list starts, so "my region" can sort by distance. The
 * favourite and avatar tests cross into the detail screen and the session kept by SessionManager,
 * reusing NewsDetailTest's open and login helpers.
 */
package com.maven.mavenflip.flavors.news;

import static com.maven.mavenflip.flavors.news.NewsTestSupport.detailOf;
import static com.maven.mavenflip.flavors.news.NewsTestSupport.start;
import static com.maven.mavenflip.flavors.news.NewsTestSupport.tapDrawer;
import static com.maven.mavenflip.flavors.news.NewsTestSupport.tapNews;
import static com.maven.mavenflip.flavors.news.NewsTestSupport.tapTag;
import static com.maven.mavenflip.flavors.news.NewsTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.TextView;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.util.SessionManager;
import com.maven.mavenflip.view.activity.NewsStandActivity;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Drawer links, my region, the favourites list, the avatar upload. */
@RunWith(RobolectricTestRunner.class)
public class NewsDrawerTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once before any test in the class, so every test talks to a running backend.
        AppTestSupport.startBackend();
    }

    static Intent next(Activity a) {
        // Pops the oldest intent the activity started, or returns null if none is queued. Each
        // drawer tap is therefore checked against its own intent.
        return shadowOf(a).getNextStartedActivity();
    }

    @After
    public void close() {
        // Runs after every test, so activities from one test do not carry into the next.
        NewsTestSupport.closeAll();
    }

    @Test
    public void drawerLinksOpenPagesWhatsAppMailAndTheDigitalEdition() throws Exception {
        NewsActivity a = start();
        String root = a.getString(R.string.rootUrl);
        tapDrawer(a, "Fale conosco");
        Intent page = next(a);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Page links open the in-app WebView activity with a URL built on the rootUrl resource.
        assertEquals(root + "page/contact", page.getStringExtra("url"));
        tapDrawer(a, "Site do jornal");
        assertEquals(root + "page/about", next(a).getStringExtra("url"));

        tapDrawer(a, "Redação");
        assertEquals(Uri.parse("mailto:redacao@demo.example"), next(a).getData());

        // WhatsApp opens only where it is installed
        tapDrawer(a, "WhatsApp");
        // No activity resolves the messaging link yet, so the tap starts nothing.
        assertEquals(null, next(a));
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(whatsapp);
        // Registering an activity with a VIEW filter for the https scheme makes the link
        // resolvable, so the second tap starts it.
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        tapDrawer(a, "WhatsApp");
        assertEquals("https://api.whatsapp.com/send?phone=5511999990000", next(a).getDataString());

        tapDrawer(a, a.getString(R.string.edicao_digital));
        // The digital edition entry leaves the news flavour for the newsstand activity.
        assertEquals(NewsStandActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void myRegionListsTheGeotaggedNewsNearestFirst() throws Exception {
        // Permissions are granted before the list starts, so its location request is allowed from
        // the first call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // All three providers are enabled and given the same fresh fix, so whichever one the app
        // reads returns these coordinates.
        for (String provider : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location rio = new Location(provider);
            rio.setLatitude(-22.95);
            rio.setLongitude(-43.2);
            rio.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(rio);
        }
        NewsActivity a = start();
        tapDrawer(a, "Minha Região");
        // the newest one is in São Paulo: Rio's comes first
        assertTrue(AppTestSupport.waitFor(() -> titles(a).equals(Arrays.asList("Feira livre muda de endereço",
                "Bairro central ganha ciclovia")), 10000));
    }

    @Test
    public void favouriteChosenInTheDetailIsListedUnderFavourites() throws Exception {
        NewsActivity a = start();
        // none chosen yet: the list says it is empty
        tapDrawer(a, a.getString(R.string.favoritos));
        // With nothing chosen, the list is empty and an empty-state text is shown in its place.
        assertTrue(AppTestSupport.waitFor(() -> titles(a).isEmpty(), 5000));
        assertEquals("Nenhuma notícia favorita", ((TextView) a.findViewById(R.id.textview)).getText().toString());
        tapTag(a, "Economia");
        // Filtering by the tag brings the wanted headline into the list, so it can be tapped.
        assertTrue(AppTestSupport.waitFor(() -> titles(a).size() == 2, 10000));
        tapNews(a, "Café sobe pela terceira semana");
        WebViewActivity detail = NewsDetailTest.open(next(a));
        // The favourite is chosen from the detail's menu, and the drawer's list must then show
        // only that item.
        shadowOf(detail).clickMenuItem(R.id.fav);

        tapDrawer(a, a.getString(R.string.favoritos));
        assertTrue(AppTestSupport.waitFor(() -> titles(a).equals(Arrays.asList("Café sobe pela terceira semana")), 5000));
    }

    @Test
    public void avatarChosenByTheUserIsUploaded() throws Exception {
        NewsActivity a = start();
        tapNews(a, "Candidatos apresentam propostas");
        NewsDetailTest.login(a, "leitor", "leitor123");
        // A SessionManager on the same context reads the session the login stored.
        SessionManager session = new SessionManager(a);
        assertTrue(AppTestSupport.waitFor(session::isLoggedIn, 20000));

        a.findViewById(R.id.user_pic).performClick();
        // The avatar tap asks for content with a result, and the test answers that request.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File image = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8×8 PNG written to a temporary file is enough for the upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning RESULT_OK with the file's Uri hands the image to the activity as if it had
        // been picked.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        // the stand-in keeps the upload under the address it answered, which the session keeps
        assertTrue(AppTestSupport.waitFor(() -> session.getUserDetails().getAvatar() != null
                && session.getUserDetails().getAvatar().contains("users/avatar/"), 10000));
        HttpURLConnection c = (HttpURLConnection) new URL(session.getUserDetails().getAvatar()).openConnection();
        // The saved address must serve the upload: status 200 and a length other than zero.
        assertEquals(200, c.getResponseCode());
        assertFalse(c.getContentLength() == 0);
    }
}
