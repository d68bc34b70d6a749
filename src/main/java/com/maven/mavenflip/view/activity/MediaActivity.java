/*
 * Shows the sound, picture and video media of one issue in three horizontal strips. It loads the
 * issue from the datasource, then its publication and media, and hides any strip whose list is
 * empty. Sounds play from downloaded files through a single shared MediaPlayer that each tap
 * toggles. Pictures open GalleryActivity and videos open VideoActivity, both with the publication
 * cd and issue ed. The player is paused in onPause, stopped in finish when sounds exist, and
 * released in onDestroy.
 */
package com.maven.mavenflip.view.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.devsmart.android.ui.HorizontalListView;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Media;
import com.maven.mavenflip.model.Pic;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.model.Sound;
import com.maven.mavenflip.model.Video;
import com.maven.mavenflip.view.adapter.MediaPicAdapter;
import com.maven.mavenflip.view.adapter.MediaSoundAdapter;
import com.maven.mavenflip.view.adapter.MediaVideoAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MediaActivity extends MavenFlipBaseActivity {

    /**
     * Created at the end of onCreate. The click listeners fire only after onCreate returns, so it
     * is already set when they use it. It is null after onDestroy.
     */
    public MediaPlayer mp;
    private HorizontalListView gridVideos;
    private HorizontalListView gridSounds;
    private HorizontalListView gridPics;
    private ListView listView;
    private int id_issue;
    private Issue issue;
    private Media media;
    private Publish publish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);

        viewBackground = findViewById(R.id.linearLayout);

        Bundle extras = getIntent().getExtras();
        id_issue = extras.getInt("id");

        Repository datasource = App.getDatasourceReadonly();
        issue = datasource.getIssue(id_issue);
        // The issue must exist, because its publication id is read straight away to load the
        // publication.
        publish = datasource.getPublish(issue.getIdPublish());
        media = datasource.getMedias(id_issue);

        gridVideos = (HorizontalListView) findViewById(R.id.gridVideos);
        gridSounds = (HorizontalListView) findViewById(R.id.gridSounds);
        gridPics = (HorizontalListView) findViewById(R.id.gridPics);


        ArrayList<Sound> sounds = (ArrayList<Sound>)media.getSounds();

        if (sounds.size()>0) {
            gridSounds.setAdapter(new MediaSoundAdapter(MediaActivity.this, sounds, publish.getCd(), issue.getEd()));
            gridSounds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Sound sound = (Sound) parent.getItemAtPosition(position);

                    // Built from publication cd, issue ed and the sound's db id. Example: cd "p1",
                    // ed "7", id 42 gives <filesDir>/p1/7/s/42.
                    String filepath = getFilesDir()+"/"+publish.getCd()+"/"+issue.getEd()+"/s/" + sound.getDbId();
                    File file = new File(filepath);
                    // A sound that has not been downloaded is ignored silently; nothing is played
                    // or shown.
                    if (!file.exists()) {
                        return;
                    }

                    // Toggle playback of the downloaded sound file
                    try {
                        // Any tap while audio plays only stops it, even on a different sound.
                        // Otherwise reset clears the old source so a new one can be set, and
                        // prepare loads it synchronously before start.
                        if (!mp.isPlaying()) {
                            mp.reset();
                            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mp.setDataSource(filepath);
                            mp.prepare();
                            mp.start();
                        } else {
                            mp.stop();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            LinearLayout viewSound = (LinearLayout) findViewById(R.id.viewSound);
            viewSound.setVisibility(View.GONE);
        }

        ArrayList<Pic> pics = (ArrayList<Pic>)media.getPics();
        if (pics.size()>0){
            gridPics.setAdapter(new MediaPicAdapter(MediaActivity.this, pics, publish.getCd(), issue.getEd()));
            gridPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Pic pic = (Pic) parent.getItemAtPosition(position);
                    // The gallery id and the tapped picture's db id are both passed, along with cd
                    // and ed.
                    int id_gallery = pic.getIdGallery();

                    Intent intent = new Intent(MediaActivity.this, GalleryActivity.class);
                    Bundle bundle = new Bundle();

                    bundle.putInt("id_gallery", id_gallery);
                    bundle.putString("cd", publish.getCd());
                    bundle.putString("ed", issue.getEd());
                    bundle.putInt("pic_id", pic.getDbId());
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            });
        } else {
            LinearLayout viewPics = (LinearLayout) findViewById(R.id.viewPics);
            viewPics.setVisibility(View.GONE);
        }

        ArrayList<Video> videos = (ArrayList<Video>)media.getVideos();
        if (videos.size()>0){
            gridVideos.setAdapter(new MediaVideoAdapter(MediaActivity.this, videos, publish.getCd(), issue.getEd()));
            gridVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Video video = (Video) parent.getItemAtPosition(position);

                    Intent intent = new Intent(MediaActivity.this, VideoActivity.class);
                    Bundle bundle = new Bundle();

                    bundle.putInt("id_video", video.getDbId());
                    bundle.putString("cd", publish.getCd());
                    bundle.putString("ed", issue.getEd());
                    bundle.putString("video_id", video.getVideo_id());
                    // Besides the ids, the video's online flag and href are forwarded unchanged.
                    bundle.putInt("online", video.getOnline());
                    bundle.putString("href", video.getHref());

                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            });
        } else {
            LinearLayout viewVideos = (LinearLayout) findViewById(R.id.viewVideos);
            viewVideos.setVisibility(View.GONE);
        }


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        mp = new MediaPlayer();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // Stopping and then resetting returns the player to idle, so isPlaying is false on
                // the next tap and the reset and setDataSource path can load a new file.
                mp.stop();
                // then reset() the media player
                mp.reset();
            }
        });
    }

    public void setIndex(long index) {

    }

    @Override
    protected void onPause() {
        // Playback is only paused; nothing resumes it when the activity comes back.
        if (mp.isPlaying()){
            mp.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mp.isPlaying()){
            mp.pause();
        }
        // release frees the player's resources. Setting mp to null afterwards is why finish checks
        // for null.
        mp.release();
        mp = null;
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The player is stopped only when the sound strip has an adapter, which happens only when
        // the issue has sounds.
        if (gridSounds != null && gridSounds.getAdapter()!= null) {
            if (mp!=null && mp.isPlaying()){
                mp.stop();
            }
        }

        super.finish();
    }
}
