/*
 * Exercises an issue's media from two sides: the media screen the reader opens, with its video,
 * sound and picture grids, and the hotspots drawn on the reader's own pages. The media player
 * shadow gives every source a five-second duration, so playback can start in the test. Each screen
 * a tap requests is read from the next started intent and built by hand. The media, gallery and
 * video screens therefore run one after another while the reader stays open. Hotspot taps are
 * given as fractions of the page, worked out from pixel positions on a 600 by 800 page.
 */
package com.maven.mavenflip.reader;

import static com.maven.mavenflip.reader.ReaderSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;

import androidx.viewpager.widget.ViewPager;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.view.activity.GalleryActivity;
import com.maven.mavenflip.view.activity.GenericWebActivity;
import com.maven.mavenflip.view.activity.MediaActivity;
import com.maven.mavenflip.view.activity.VideoActivity;
import com.maven.mavenflip.view.activity.ViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** An issue's media lists, its gallery and video screens, and the hotspots tapped on its pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MediaTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    @Test
    public void mediaListsGalleryVideoAndPageHotspots() throws Exception {
        // the host's media decoder: every downloaded file plays for five seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ViewActivity reader = ReaderSupport.open("VIAGEM", "1001");

        // null stands for the tapped button; the media screen is then built from the intent the
        // reader started.
        reader.openMedia(null);
        MediaActivity media = (MediaActivity) ReaderSupport.start(started(reader));
        AdapterView<?> videos = media.findViewById(R.id.gridVideos);
        AdapterView<?> sounds = media.findViewById(R.id.gridSounds);
        AdapterView<?> pics = media.findViewById(R.id.gridPics);
        // Counts are read from each grid's adapter rather than its laid-out children, so they hold
        // whether or not every row is on screen.
        assertEquals(1, videos.getAdapter().getCount());
        assertEquals(1, sounds.getAdapter().getCount());
        assertEquals(2, pics.getAdapter().getCount());
        // A sound plays inside the media screen's own player, mp, without starting another screen.
        ReaderSupport.click(sounds, 0);
        assertTrue(media.mp.isPlaying());

        // Tapping the second picture opens the gallery at that picture, so its pager starts at
        // item 1; tapping the first thumbnail in the gallery grid then moves it back to item 0.
        ReaderSupport.click(pics, 1);
        GalleryActivity gallery = (GalleryActivity) ReaderSupport.start(started(media));
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.pagerGal)).getCurrentItem());
        ReaderSupport.click((AdapterView<?>) gallery.findViewById(R.id.gridViewGal), 0);
        assertEquals(0, ((ViewPager) gallery.findViewById(R.id.pagerGal)).getCurrentItem());

        ReaderSupport.click(videos, 0);
        // The controller is kept, not just the activity, so the video screen can later be paused
        // and resumed through its lifecycle.
        ActivityController<VideoActivity> videoScreen = Robolectric.buildActivity(VideoActivity.class, started(media)).setup();
        VideoActivity video = videoScreen.get();
        SurfaceView surface = video.findViewById(R.id.surfaceViewFrame);
        // Robolectric's fake surface holder does not report a surface by itself, so each
        // registered callback is told one was created, and the looper is then turned so playback
        // can begin.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        ReaderSupport.idle(100);
        assertTrue(video.isPlaying());
        // The surface is tapped before pause is pressed, the way a user reaches the controller.
        surface.performClick();
        View pause = video.findViewById(R.id.pause);
        pause.performClick();
        assertFalse(video.isPlaying());
        // paused with the controller, left and come back to: the video goes on
        videoScreen.pause().resume();
        assertTrue(video.isPlaying());

        // hotspots on page 1 (600 x 800): video, gallery and sound
        ReaderSupport.tap(reader, 380 / 600f, 720 / 800f);
        // The video hotspot sits at 380/600 ≈ 0.63 across and 720/800 = 0.9 down; its intent names
        // the video screen and carries the publication code as the extra "cd".
        Intent tapped = started(reader);
        assertEquals(VideoActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("VIAGEM", tapped.getStringExtra("cd"));
        // The gallery hotspot sits at 140/600 ≈ 0.23 across and 610/800 ≈ 0.76 down.
        ReaderSupport.tap(reader, 140 / 600f, 610 / 800f);
        assertEquals(GalleryActivity.class.getName(), started(reader).getComponent().getClassName());
        // The sound hotspot at 510/600 = 0.85 across plays in the reader's own mediaPlayer instead
        // of starting a screen, and shows the reader's sound button; pauseMusic then stops it.
        ReaderSupport.tap(reader, 510 / 600f, 705 / 800f);
        assertTrue(reader.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, reader.btPlaySound.getVisibility());
        reader.pauseMusic(null);
        assertFalse(reader.mediaPlayer.isPlaying());

        // page 2's link opens its web page
        ViewActivity.mViewPager.setCurrentItem(1);
        // tap looks up the view for the pager's current item, so after the turn this tap lands on
        // page 2.
        ReaderSupport.tap(reader, 170 / 600f, 705 / 800f);
        Intent web = started(reader);
        assertEquals(GenericWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/read?ed=1001", web.getStringExtra("url"));
    }
}
