/*
 * Robolectric tests of login and logout against the local backend. They cover the home screen's
 * login dialog, the news login dialog, LoginUtil's JSON login, a saved token accepted or refused
 * at start, and the permission parser. RequestLog records the class's HTTP requests between
 * @BeforeClass and @AfterClass. home() starts SplashActivity and follows it to the screen it ends
 * on, and login() fills and submits the dialog that openLogin() shows. issue() returns null until
 * both publication and edition are stored, so waits can poll it from the start.
 */
package com.maven.mavenflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.widget.EditText;
import android.widget.TextView;

import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.LoginUser;
import com.maven.mavenflip.model.Permission;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.parser.PermissionXmlParser;
import com.maven.mavenflip.util.LoginUtil;
import com.maven.mavenflip.util.SessionManager;
import com.maven.mavenflip.view.dialog.LoginDialogSplash;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;
import com.maven.mavenflip.view.activity.SplashActivity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Login from the home screen, the permission feed, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
        // Records requests for the whole class, so a test can look one up with RequestLog.find. It
        // is removed in @AfterClass.
        RequestLog.install();
    }

    @AfterClass
    public static void requests() {
        RequestLog.uninstall();
    }

    static Issue issue(MavenFlipApp app, String cd, String ed) {
        Repository repo = app.getDatasourceReadonly();
        Publish pub = repo.getPublishByCd(cd);
        // Null until the publication is stored, so waits can poll this before the catalogue
        // arrives.
        return pub == null ? null : repo.getIssueByEd(pub.getDbId(), ed);
    }

    static Activity home() throws Exception {
        // Follows SplashActivity until no activity is started for 5 s, and returns the screen
        // reached.
        return AppTestSupport.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 5000);
    }

    /** Fills and sends the login dialog that the activity's openLogin() shows. */
    static void login(MavenFlipBaseActivity home, String user, String password) {
        home.openLogin();
        // Runs the show transaction now, so the fragment tagged "login" exists when it is looked
        // up.
        home.getFragmentManager().executePendingTransactions();
        Dialog dialog = ((DialogFragment) home.getFragmentManager().findFragmentByTag("login")).getDialog();
        ((EditText) dialog.findViewById(R.id.editLogin)).setText(user);
        ((EditText) dialog.findViewById(R.id.editPassword)).setText(password);
        dialog.findViewById(R.id.login).performClick();
    }

    @Test
    public void refusedThenAcceptedLoginMarksPermittedEditionsUntilLogout() throws Exception {
        MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        MavenFlipBaseActivity home = (MavenFlipBaseActivity) home();
        // The login must wait for the catalogue: permissions are marked on stored editions.
        assertTrue(AppTestSupport.waitFor(() -> issue(app, "VIAGEM", "1003") != null, 30000));

        login(home, "visitante", "errada");
        // The refusal appears as an appcompat AlertDialog that must also be showing, not just
        // created.
        assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 15000));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Usuário ou senha inválidos", message.getText().toString());
        assertFalse(app.isLogin);
        // A refused login leaves LOGIN unset to "TRUE" as well as isLogin false.
        assertNotEquals("TRUE", app.getDatasourceReadonly().getConfig("LOGIN"));

        login(home, "visitante", "visitante123");
        // Waits for VIAGEM 1002's buy value to become 2 after the accepted login.
        assertTrue(AppTestSupport.waitFor(() -> issue(app, "VIAGEM", "1002").getBuy() == 2, 20000));
        assertTrue(app.isLogin);
        assertEquals("TRUE", app.getDatasourceReadonly().getConfig("LOGIN"));
        assertEquals("bruno@visitante.example", app.getDatasourceReadonly().getConfig("EMAIL"));
        assertFalse(app.getLoginUser().getToken().isEmpty());
        // Editions the permission feed doesn't list keep a buy value other than 2.
        assertNotEquals(2, issue(app, "VIAGEM", "1003").getBuy());
        assertNotEquals(2, issue(app, "DIARIO", "2002").getBuy());

        // After logout the buy value leaves 2, LOGIN becomes "FALSE" and the token is null.
        home.openLogout(null);
        assertTrue(AppTestSupport.waitFor(() -> issue(app, "VIAGEM", "1002").getBuy() != 2, 10000));
        assertFalse(app.isLogin);
        assertEquals("FALSE", app.getDatasourceReadonly().getConfig("LOGIN"));
        assertEquals(null, app.getLoginUser().getToken());
    }

    @Test
    public void newsLoginDialogLogsInFromTheHomeScreen() throws Exception {
        MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        Activity home = home();
        SessionManager session = new SessionManager(app);
        // Also waits for the session's user service id to be set, before the dialog is used.
        assertTrue(AppTestSupport.waitFor(() -> issue(app, "DIARIO", "2002") != null && !session.getUserService().getId().isEmpty(), 30000));

        LoginDialogSplash dialog = LoginDialogSplash.newInstance(true);
        // The dialog is added under the layout id as a string, then shown at once by
        // executePendingTransactions.
        home.getFragmentManager().beginTransaction().add(dialog, String.valueOf(R.layout.fragment_login_splash)).commit();
        home.getFragmentManager().executePendingTransactions();
        ((EditText) dialog.getDialog().findViewById(R.id.login_splash_email)).setText("leitor");
        ((EditText) dialog.getDialog().findViewById(R.id.login_splash_password)).setText("leitor123");
        dialog.getDialog().findViewById(R.id.login_splash_enter).performClick();

        // Success both dismisses the dialog and marks DIARIO 2002.
        assertTrue(AppTestSupport.waitFor(() -> !dialog.isAdded() && issue(app, "DIARIO", "2002").getBuy() == 2, 20000));
        assertTrue(app.isLogin);
        assertTrue(session.isLoggedIn());
        assertEquals("Ana Leitora", session.getUserDetails().getName());
        assertTrue(app.getLoginUser().isGaz());
        assertEquals(2, issue(app, "VIAGEM", "1003").getBuy());
        // After login a request to /user-metadata is sent, found in RequestLog.
        assertTrue(AppTestSupport.waitFor(() -> RequestLog.find("/user-metadata") != null, 5000));
    }

    @Test
    public void jsonLoginRefusesPlanZeroAndTakesTheSubscriber() throws Exception {
        MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        // the app built with urlNewLogin set
        Context withJsonLogin = new ContextWrapper(app) {
            // Resources sharing the app's assets, with urlNewLogin pointing at rootUrl +
            // "auth/login". LoginUtil built with this context takes its JSON login path.
            final Resources values = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.urlNewLogin ? app.getString(R.string.rootUrl) + "auth/login" : super.getString(id);
                }
            };

            @Override
            public Resources getResources() {
                return values;
            }
        };
        LoginUtil util = new LoginUtil(withJsonLogin, app);
        util.setUser("inativo");
        util.setPassword("inativo123");
        // The "inativo" account is refused, as is a wrong password for it.
        assertFalse(util.login(false));
        util.setPassword("errada");
        assertFalse(util.login(false));

        util.setUser("leitor");
        util.setPassword("leitor123");
        assertTrue(util.login(false));
        assertEquals("ana@leitor.example", util.getEmail());
        assertEquals("Ana Leitora", app.getLoginUser().getNome());
        assertTrue(app.getLoginUser().isGaz());
        assertFalse(app.getLoginUser().getToken().isEmpty());
    }

    /** The app as it starts for a reader who logged in before: LOGIN set and the login service's token saved. */
    public static class SavedTokenApp extends TestMavenFlipApp {
        @Override
        public void onCreate() {
            // Before the app starts, fetches a token from the login service with the reader's
            // credentials. A failure stops the application from starting.
            try (java.io.InputStream in = new java.net.URL(getString(R.string.loginWebservice)
                    + "username=leitor&password=leitor123&deviceId=x").openStream()) {
                LoginUser saved = LoginUser.getFromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                // Saves a logged reader holding only that token, and with LOGIN "TRUE" set, so
                // onCreate finds a previous login to renew.
                saveLoginUser(new LoginUser(true, "leitor", saved.getToken(), null, null, null, false, false));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            new Repository(this, false).setConfig("LOGIN", "TRUE");
            super.onCreate();
        }
    }

    @Test
    @Config(application = SavedTokenApp.class)
    public void savedTokenLogsInAgainAtStart() {
        MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        // The name arrives only from the login service, so its value shows the saved token was
        // used again.
        assertTrue(AppTestSupport.waitFor(() -> "Ana Leitora".equals(app.getLoginUser().getNome()), 20000));
        assertTrue(app.isLogin);
        assertTrue(app.getLoginUser().getLogged());
        assertTrue(app.getLoginUser().isGaz());
    }

    /** The app as it starts for a reader whose saved token the login service no longer takes. */
    public static class ExpiredTokenApp extends TestMavenFlipApp {
        @Override
        public void onCreate() {
            // Saves a token the login service refuses, with LOGIN "TRUE".
            saveLoginUser(new LoginUser(true, "leitor", "expirado", null, null, null, false, false));
            new Repository(this, false).setConfig("LOGIN", "TRUE");
            super.onCreate();
        }
    }

    @Test
    @Config(application = ExpiredTokenApp.class)
    public void refusedTokenAtStartStaysLoggedOutAtTheNextStart() throws Exception {
        MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        // Right after start isLogin is still true, before the service's refusal comes back.
        assertTrue(app.isLogin);
        home();
        assertTrue(AppTestSupport.waitFor(() -> !app.isLogin && app.getLoginUser().getToken() == null, 20000));
        // what MavenFlipApp.onCreate reads at the next start
        assertEquals("FALSE", app.getDatasourceReadonly().getConfig("LOGIN"));
    }

    @Test
    @Config(application = ExpiredTokenApp.class)
    public void refusedTokenLogsOutWithNoScreenOpen() {
        MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        // the app started by the keep-available alarm or a push: no activity takes the refusal
        assertTrue(AppTestSupport.waitFor(() -> "FALSE".equals(app.getDatasourceReadonly().getConfig("LOGIN")), 20000));
        // The refusal is handled without any activity: isLogin is false and the token is null.
        assertFalse(app.isLogin);
        assertEquals(null, app.getLoginUser().getToken());
    }

    @Test
    public void permissionFeedListsEachEditionWithItsProduct() {
        // VAZIO has no editions, so the parser gives 2 + 1 + 0 = 3 permissions in document order.
        String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<p><product cd=\"DIARIO\"><edition ed=\"2003\"/>"
                + "<edition ed=\"2002\"/></product><product cd=\"VIAGEM\"><edition ed=\"1002\"/></product><product cd=\"VAZIO\"/></p>";
        // The bytes use ISO-8859-1 to match the encoding the XML declares.
        List<Permission> list = new PermissionXmlParser().parseXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals(3, list.size());
        StringBuilder s = new StringBuilder();
        for (Permission p : list) s.append(p.getCd()).append(':').append(p.getEd()).append(' ');
        assertEquals("DIARIO:2003 DIARIO:2002 VIAGEM:1002 ", s.toString());
    }
}
