/*
 * Shows News titles as suggestion rows: each row inflates it_prediction, and the holder's bind
 * writes the title. The list is kept by reference, not copied, so changes made by the caller
 * appear after a notify. getItemCount caps the rows at the pesqMax integer resource.
 */
package com.maven.noticias.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.noticias.model.News;
import com.maven.noticias.util.ScalableTextView;

import java.util.ArrayList;

public class PredictionAdapter extends RecyclerView.Adapter<PredictionAdapter.PredictionHolder> {

    private final Context context;
    private final ArrayList<News> news;

    public ArrayList<News> getNews() {
        // Returns the same list the adapter binds from.
        return news;
    }

    public PredictionAdapter(Context context, ArrayList<News> news) {
        this.context = context;
        this.news = news;
    }

    @NonNull
    @Override
    public PredictionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.it_prediction, parent, false);

        return new PredictionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PredictionHolder holder, int position) {
        News newsItem = news.get(position);
        holder.bind(newsItem);
    }

    @Override
    public int getItemCount() {
        int maxSize = context.getResources().getInteger(R.integer.pesqMax);
        // The smaller of list size and cap wins. For example, 12 news with pesqMax 5 gives 5 rows
        // and 3 news gives 3; items past the cap are never bound.
        return (news.size() < maxSize) ? news.size() : maxSize;
    }

    class PredictionHolder extends RecyclerView.ViewHolder {
        private ScalableTextView title;

        PredictionHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.prediction);
            MavenFlipApp.addTV(title);
        }

        void bind(News news){
            title.setText(news.getTitle());
        }
    }
}
