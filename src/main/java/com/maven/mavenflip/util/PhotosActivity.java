/*
 * Full-screen picture gallery. It reads a list of image strings and a start index from the
 * launching Intent, hands the list to PhotoAdapter inside a ViewPager, opens at that index and
 * shows an up button in the action bar.
 */
package com.maven.mavenflip.util;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.maven.mavenflip.R;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;
import com.maven.mavenflip.view.adapter.PhotoAdapter;

import java.util.ArrayList;

public class PhotosActivity extends MavenFlipBaseActivity {

    private ViewPager viewPager;
    private ArrayList<String> pics;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        viewBackground = findViewById(R.id.linearLayout);

        viewPager = (ViewPager) findViewById(R.id.pagerGal);
        // Recolhe os valores passados
        Bundle informacao = getIntent().getExtras();
        // The launching Intent must carry extras; getExtras returns null when there are none, and
        // this line would then throw.
        pics = informacao.getStringArrayList("pics");
        // getInt returns 0 when position is absent, so the gallery then opens at the first
        // picture.
        int position = informacao.getInt("position");
        //Passa a informacao(Imagem) para o adapter(PhotoAdapter)

        PhotoAdapter adapto = new PhotoAdapter(getApplicationContext(), pics);
        viewPager.setAdapter(adapto);
        // Faz o slide para o position(POsicao)
        viewPager.setCurrentItem(position);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }
}
