/*
 * Static helpers shared by the neoflip tests. They reach NeoFlipMainActivity from the splash
 * screen, read the app's repository, find the fragment shown under the tag Frag, wait for lists to
 * fill and rows to be bound, read editions from either cover adapter, check started intents, and
 * fill the login form. Most helpers poll with waitFor and fail through JUnit assertions.
 * noCredentialOnDevice swaps the credential manager's service by reflection and must be called
 * before the login it affects.
 */
package com.maven.mavenflip.flavors.neoflip;

import static com.maven.mavenflip.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.view.activity.SplashActivity;
import com.maven.mavenflip.view.activity.neoflip.NeoFlipLoginActivity;
import com.maven.mavenflip.view.activity.neoflip.NeoFlipMainActivity;
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersHorizontalAdapter;
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersListEditionAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The neoflip flavor's test helpers: the start, the screens' lists and the login form. */
final class NeoFlip {

    /**
     * The class holds only static helpers, so the private constructor keeps it from being
     * instantiated.
     */
    private NeoFlip() {
    }

    /** The app from its launcher to the neoflip home, with the latest edition shown. */
    static NeoFlipMainActivity home() throws Exception {
        Activity home = AppTestSupport.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 5000);
        assertEquals(NeoFlipMainActivity.class, home.getClass());
        // Waits until btnOpen exists in the activity's views, which means the home layout has been
        // added, before handing the activity to a test.
        assertTrue(waitFor(() -> home.findViewById(R.id.btnOpen) != null, 10000));
        return (NeoFlipMainActivity) home;
    }

    static Repository db(Activity a) {
        return ((MavenFlipApp) a.getApplication()).getDatasourceReadonly();
    }

    static Fragment shown(NeoFlipMainActivity main) {
        // Idles the main looper first so that pending fragment transactions and posted work run.
        // Without this, a fragment that was just committed would not yet be found under the tag
        // Frag.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("Frag");
    }

    static RecyclerView list(View root, int id, int min) {
        RecyclerView list = root.findViewById(id);
        // Polls for up to 20 seconds until the adapter is attached and holds at least min items;
        // the list is returned even if it holds more.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= min, 20000));
        return list;
    }

    static RecyclerView list(Activity a, int id, int min) {
        // Searches the window's whole view tree, so ids inside fragments are found as well.
        return list(a.getWindow().getDecorView(), id, min);
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The editions of a row of covers or of a results grid. */
    static List<String> eds(RecyclerView list) {
        // Only these two adapter types are handled; any other adapter makes the second cast throw.
        List<Issue> issues = list.getAdapter() instanceof NeoFlipHarpersHorizontalAdapter
                ? ((NeoFlipHarpersHorizontalAdapter) list.getAdapter()).getLstIssue()
                : ((NeoFlipHarpersListEditionAdapter) list.getAdapter()).getLstIssue();
        return issues.stream().map(Issue::getEd).collect(Collectors.toList());
    }

    static Intent started(Activity a, Class<?> cls) {
        // Consumes the next intent queued on the shadow. If no intent was started, next is null
        // and getComponent throws.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts an activity that the caller started for a result, as the system does (it knows its caller). */
    static <T extends Activity> T startedForResult(Activity caller, Intent intent, Class<T> cls) {
        // The caller is attached before setup() runs create, start and resume. This way the
        // started activity can read getCallingActivity from its first callback.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        return controller.setup().get();
    }

    /**
     * The system's credential service on a device with no Google account: it answers a credential
     * request with "no credential" (Robolectric's service answers nothing).
     */
    static void noCredentialOnDevice(Activity a) throws Exception {
        // Gets the CredentialManager and replaces its mService field with a dynamic proxy that
        // implements the hidden ICredentialManager interface.
        Object manager = a.getSystemService(android.credentials.CredentialManager.class);
        Class<?> service = Class.forName("android.credentials.ICredentialManager");
        Object answer = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, (proxy, method, args) -> {
            // Only executeGetCredential acts: it calls onError on its second argument, the
            // callback, with the no-credential type. Every other method of the proxy returns null
            // and does nothing.
            if (method.getName().equals("executeGetCredential")) {
                Class.forName("android.credentials.IGetCredentialCallback").getMethod("onError", String.class, String.class)
                        .invoke(args[1], "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL", "No credentials available");
            }
            return null;
        });
        // getDeclaredField looks on the manager's own class, and setAccessible lifts the access
        // check so that set() can replace the field.
        Field field = manager.getClass().getDeclaredField("mService");
        field.setAccessible(true);
        field.set(manager, answer);
    }

    /** Fills the login form and sends it; waits until the screen closes or answers. */
    static void login(NeoFlipLoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        // The result of the wait is ignored, so when it times out the caller's own assertions
        // decide the outcome. The wait ends when the screen finishes or the progress bar is no
        // longer visible.
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> login.isFinishing() || login.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE, 20000);
    }
}
