package com.maven.mavenflip.flavors.neoflipnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.view.activity.SplashActivity;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDLoginCpfActivity;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The host's part for the neoflipND tests: the start, the activities started, typing, list rows. */
final class ND {

    private ND() {
    }

    /** Starts the app at the splash and follows it to the home, with the catalogue's editions shown. */
    @SuppressWarnings("unchecked")
    static ActivityController<NeoFlipNDMainActivity> start() throws Exception {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        while (!(c.get() instanceof NeoFlipNDMainActivity)) {
            c = next(c.get());
            assertNotNull("the start stopped before the neoflipND home", c);
        }
        RecyclerView last = c.get().findViewById(R.id.recyclerLastEditions);
        assertTrue(AppTestSupport.waitFor(() -> last.getAdapter() != null && last.getAdapter().getItemCount() == 4, 30000));
        return (ActivityController<NeoFlipNDMainActivity>) c;
    }

    /** The activity that the given one started (within a few seconds), built and resumed; null if none. */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 5000);
        if (next[0] == null) return null;
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0]).setup();
    }

    /** The drawer's item, as a tap on it. */
    static void drawer(Activity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.navigationView);
        assertTrue(nav.getMenu().findItem(itemId).isVisible());
        nav.getMenu().performIdentifierAction(itemId, 0);
    }

    /** Types the text key by key, as the CPF/CNPJ mask sees it. */
    static void type(EditText field, String text) {
        for (char ch : text.toCharArray()) {
            field.append(String.valueOf(ch));
        }
    }

    /** Signs in by CPF from the home's drawer, as the main activity goes to the back and returns. */
    static void login(ActivityController<NeoFlipNDMainActivity> main, String cpf) throws Exception {
        drawer(main.get(), R.id.action_login);
        ActivityController<? extends Activity> login = next(main.get());
        assertEquals(NeoFlipNDLoginCpfActivity.class, login.get().getClass());
        main.pause();
        type(login.get().findViewById(R.id.txtCpf), cpf);
        login.get().findViewById(R.id.btnLogin).performClick();
        assertTrue(AppTestSupport.waitFor(() -> login.get().isFinishing(), 15000));
        main.resume();
    }

    /** The list's row at the position, laid out. */
    static View row(RecyclerView list, int position) {
        assertTrue(AppTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
