/*
 * Tests push handling against the test backend, with RequestLog supplying the URIs of the requests
 * the app sent. At start the app registers two installs and the device, and then each push token,
 * whether from a C2DM registration broadcast or from Firebase's onNewToken, is stored in the
 * config and sent out. A news registration with an empty pushURL still stores its token. A push
 * intent given to SplashActivity leads either to an issue's details or to a web page, and the
 * stored push target is cleared afterwards.
 */
package com.maven.mavenflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.maven.common.push.PushGCMUtil;
import com.maven.mavenflip.util.FirebaseService;
import com.maven.mavenflip.util.SessionManager;
import com.maven.mavenflip.view.activity.IssueDetailActivity;
import com.maven.mavenflip.view.activity.SplashActivity;
import com.maven.noticias.WebViewActivity;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Install and push registration at start, a new push token, opening the app from a push. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
        // Installed before the app starts, so the install and device registrations sent at start
        // are recorded.
        RequestLog.install();
    }

    @AfterClass
    public static void requests() {
        RequestLog.uninstall();
    }

    @Test
    public void startRegistersTheInstallAndTheDeviceThenEachPushToken() throws Exception {
        MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        // Read through the same Settings API the app uses; it is the value the install and push
        // requests must carry as their user.
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        LoginTest.home();
        SessionManager session = new SessionManager(app);
        // The two install ids and the session's user id service flag are set only after the
        // registrations return, so the test polls for up to 30 s.
        assertTrue(AppTestSupport.waitFor(() -> !app.getDatasourceReadonly().getConfig("MAVEN_ID").isEmpty()
                && !app.getDatasourceReadonly().getConfig("MAVEN_ID_NEWS").isEmpty() && session.haveUserIdService(), 30000));
        String mavenId = app.getDatasourceReadonly().getConfig("MAVEN_ID");
        String newsId = app.getDatasourceReadonly().getConfig("MAVEN_ID_NEWS");
        // both installs carry the device's name as it is
        assertEquals(app.getDeviceName(), RequestLog.find("/v3/install", "user", androidId).get("device"));
        // RequestLog.find matches the latest request whose path ends with this string and whose
        // "user" query value equals the Android id.
        assertEquals(app.getDeviceName(), RequestLog.find("/maven-api/v1/app", "user", androidId).get("device"));
        assertNotNull(RequestLog.find("/device/registerDevice"));

        // the token of the old C2DM registration, then a new one from Firebase
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName())
                .putExtra("registration_id", "c2dm-token"));
        // The broadcast is handled asynchronously, so the test polls until TOKEN_ID holds the C2DM
        // token.
        assertTrue(AppTestSupport.waitFor(() -> "c2dm-token".equals(app.getDatasourceReadonly().getConfig("TOKEN_ID")), 10000));
        assertEquals(androidId, app.getDatasourceReadonly().getConfig("DEVICE_ID"));
        // Builds the Firebase messaging service and calls onNewToken on it directly, the call a
        // new Firebase token triggers.
        Robolectric.setupService(FirebaseService.class).onNewToken("fcm-token");
        // The news registration for this token goes to a path that ends with the news id; waiting
        // for it comes before checking that TOKEN_ID and REG_ID now hold the new token.
        assertTrue(AppTestSupport.waitFor(() -> RequestLog.find("/maven-api/v1/app/" + newsId, "token", "fcm-token") != null, 10000));
        assertEquals("fcm-token", app.getDatasourceReadonly().getConfig("TOKEN_ID"));
        assertEquals("fcm-token", app.getDatasourceReadonly().getConfig("REG_ID"));
        // The /v3/push request must carry the key, the token and the Android id as username all in
        // the same request.
        assertNotNull(RequestLog.find("/v3/push", "chave", mavenId, "token", "fcm-token", "username", androidId));
    }

    @Test
    public void withoutAPushUrlTheNewsRegistrationKeepsTheToken() {
        MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        assertTrue(AppTestSupport.waitFor(() -> !app.getDatasourceReadonly().getConfig("MAVEN_ID_NEWS").isEmpty(), 30000));
        // With pushURL empty, this test checks that the token is still stored.
        app.getDatasourceWrite().setConfig("pushURL", "");
        app.sendRegistrationIdToBackend("news-token");
        assertTrue(AppTestSupport.waitFor(() -> "news-token".equals(app.getDatasourceReadonly().getConfig("TOKEN_ID")), 10000));
    }

    /** The push-open state of an earlier test's app is dropped, as a new process starts without it. */
    @Before
    public void freshProcess() {
        // Drops the push listener registered on the application, so an earlier test's push-open
        // state can't change where the splash leads.
        PushGCMUtil.unregisterListener(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pushWithAnEditionOpensItsDetails() throws Exception {
        MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        // the catalogue is stored from an earlier start
        assertTrue(AppTestSupport.waitFor(() -> !app.loadingIssues && LoginTest.issue(app, "VIAGEM", "1002") != null, 30000));
        Intent push = new Intent(app, SplashActivity.class).putExtra("message", "Nova edição").putExtra("cd", "VIAGEM").putExtra("ed", "1002");
        // Gets the activity reached from the splash within 5 s.
        Activity opened = AppTestSupport.follow(Robolectric.buildActivity(SplashActivity.class, push).setup().get(), 5000);
        assertEquals(IssueDetailActivity.class, opened.getClass());
        // The -1 default makes a missing id_issue extra fail the comparison, since database ids
        // are compared as they are.
        assertEquals(LoginTest.issue(app, "VIAGEM", "1002").getDbId(), opened.getIntent().getIntExtra("id_issue", -1));
        assertTrue(MavenFlipApp.OPENAPPFROMPUSH);
        // The edition taken from the push must be cleared once it has been opened.
        assertEquals("", app.openEdFromPush);
    }

    @Test
    public void pushWithAUrlOpensIt() throws Exception {
        MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        assertTrue(AppTestSupport.waitFor(() -> !app.loadingIssues && LoginTest.issue(app, "VIAGEM", "1002") != null, 30000));
        // The URL is built from the rootUrl string resource, so the push points under the app's
        // own root address.
        String url = app.getString(R.string.rootUrl) + "page/about";
        Intent push = new Intent(app, SplashActivity.class).putExtra("url", url);
        Activity opened = AppTestSupport.follow(Robolectric.buildActivity(SplashActivity.class, push).setup().get(), 5000);
        assertEquals(WebViewActivity.class, opened.getClass());
        assertEquals(url, opened.getIntent().getStringExtra("url"));
        // The URL taken from the push must be cleared once the page has opened.
        assertEquals("", app.openUrlFromPush);
    }
}
