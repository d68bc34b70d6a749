/*
 * Checks the home's text mode for the cover edition. A first tap without a session starts the CPF
 * login, and after the drawer login a second tap opens the subject list. One subject is opened,
 * its text size is raised, and its edition button starts the flip reader at its page index. Back
 * then returns to the list. Each step waits on fragments or adapters because the content arrives
 * from the backend asynchronously.
 */
package com.maven.mavenflip.flavors.neoflipnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDEditionActivity;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDLoginCpfActivity;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDMainActivity;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDSubjectActivity;
import com.maven.mavenflip.view.fragment.neoflipND.NeoFlipNDSubjectFragment;
import com.maven.mavenflip.view.fragment.neoflipND.NeoFlipNDSubjectListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Text mode from the home, the cover edition's subjects, one read, then back to the flip view. */
@RunWith(RobolectricTestRunner.class)
public class SubjectsTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once before any test in the class, so the scenario talks to a running backend.
        AppTestSupport.startBackend();
    }

    @Test
    public void textModeListsTheSubjectsAndGoesBackToThePage() throws Exception {
        ActivityController<NeoFlipNDMainActivity> c = ND.start();
        NeoFlipNDMainActivity main = c.get();
        main.findViewById(R.id.btnTextMode).performClick();
        // getNextStartedActivity removes the intent it returns. Without this call, the ND.next
        // inside ND.login could pick up this text-mode login intent instead of the drawer's one.
        assertEquals(NeoFlipNDLoginCpfActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ND.login(c, "11122233344");

        main.findViewById(R.id.btnTextMode).performClick();
        Activity subjects = ND.next(main).get();
        assertEquals(NeoFlipNDSubjectActivity.class, subjects.getClass());
        RecyclerView list = subjects.findViewById(R.id.recyclerSubject);
        // The cover edition is expected to have exactly two subjects.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 15000));
        assertEquals("O que levar no pedal", ((TextView) ND.row(list, 1).findViewById(R.id.txtTitle)).getText().toString());

        ND.row(list, 1).performClick();
        // The subject activity swaps the list and the detail in and out under the tag "Frag".
        // Opening a row is finished once the detail fragment holds that tag.
        assertTrue(AppTestSupport.waitFor(() -> ((AppCompatActivity) subjects).getSupportFragmentManager().findFragmentByTag("Frag") instanceof NeoFlipNDSubjectFragment, 5000));
        TextView text = subjects.findViewById(R.id.txtText);
        assertTrue(text.getText().toString().startsWith("Capacete, água, câmara reserva"));
        // The size is read in pixels before and after the tap. Any increase passes; the step size
        // is not checked.
        float size = text.getTextSize();
        subjects.findViewById(R.id.imgMoreSize).performClick();
        assertTrue(text.getTextSize() > size);

        // back to the flip view at the subject's page
        subjects.findViewById(R.id.imgEdition).performClick();
        Activity reader = ND.next(subjects).get();
        assertEquals(NeoFlipNDEditionActivity.class, reader.getClass());
        // The reader must be asked for page index 1, the page of the subject that was opened.
        assertEquals(1, reader.getIntent().getIntExtra("index", -1));

        subjects.findViewById(R.id.imgBack).performClick();
        // After back, the list fragment is a new instance, so the RecyclerView is looked up again
        // on each poll instead of reusing the earlier reference to the old list.
        assertTrue(AppTestSupport.waitFor(() -> ((AppCompatActivity) subjects).getSupportFragmentManager().findFragmentByTag("Frag") instanceof NeoFlipNDSubjectListFragment
                && subjects.findViewById(R.id.recyclerSubject) != null
                && ((RecyclerView) subjects.findViewById(R.id.recyclerSubject)).getAdapter() != null
                && ((RecyclerView) subjects.findViewById(R.id.recyclerSubject)).getAdapter().getItemCount() == 2, 5000));
    }
}
