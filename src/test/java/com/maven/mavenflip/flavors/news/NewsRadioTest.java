/*
 * Checks the news flavor's radio list and playback through the app's player. The media info
 * provider records every data source the player opens and reports each one as 60 seconds long, so
 * the test can assert which stream each play opened. The radio shown as selected plays at once,
 * and a second click pauses it. Choosing another radio from the expanded list and pressing play
 * opens that radio's stream.
 */
package com.maven.mavenflip.flavors.news;

import static com.maven.mavenflip.flavors.news.NewsTestSupport.start;
import static com.maven.mavenflip.flavors.news.NewsTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.adapter.RadioAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The radio list, and play / pause through the app's player. */
@RunWith(RobolectricTestRunner.class)
public class NewsRadioTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void close() {
        NewsTestSupport.closeAll();
    }

    @Test
    public void theSelectedRadioPlaysAndPausesAndAnotherOneCanBeChosen() throws Exception {
        List<DataSource> opened = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            // MediaInfo takes a duration of 60000 ms and a preparation delay of 0, so the player
            // can be prepared at once.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        NewsActivity a = start();
        // The expected stream URLs are this root followed by media/radio/<id>.wav.
        String root = a.getString(R.string.rootUrl);
        RecyclerView list = a.findViewById(R.id.radio_recycler);
        TextView chosen = a.findViewById(R.id.tv_radio);
        View play = a.findViewById(R.id.icon_play);
        View loading = a.findViewById(R.id.progress_radio);
        // Waits for the two radios to load and the radio toggle to appear.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && a.findViewById(R.id.radiotoggle).getVisibility() == View.VISIBLE, 10000));
        assertEquals("Selecionada: Rádio Demo FM", chosen.getText().toString());

        // the radio shown as selected plays at once, and the player's ready state ends the loader
        play.performClick();
        assertTrue(AppTestSupport.waitFor(() -> loading.getVisibility() == View.GONE, 10000));
        // Exactly one source is opened by the first play, and it is radio 1's stream.
        assertTrue(opened.toString(), opened.size() == 1 && opened.get(0).equals(DataSource.toDataSource(root + "media/radio/1.wav")));
        play.performClick();
        // The second click pauses playback: the loader stays hidden and the play icon shows again.
        assertTrue(AppTestSupport.waitFor(() -> loading.getVisibility() == View.GONE && play.getVisibility() == View.VISIBLE, 5000));

        // Expands the radio list so its rows can be tapped.
        a.findViewById(R.id.arrow_toggle).performClick();
        RadioAdapter radios = (RadioAdapter) list.getAdapter();
        tapRow(list, i -> radios.getItem(i).getName().equals("Rádio Demo Esportes"));
        assertEquals("Selecionada: Rádio Demo Esportes", chosen.getText().toString());
        play.performClick();
        assertTrue(AppTestSupport.waitFor(() -> loading.getVisibility() == View.GONE, 10000));
        // A second source, radio 2's stream, shows that switching radios opens the new stream
        // instead of reusing the first one.
        assertTrue(opened.toString(), opened.size() == 2 && opened.get(1).equals(DataSource.toDataSource(root + "media/radio/2.wav")));
    }
}
