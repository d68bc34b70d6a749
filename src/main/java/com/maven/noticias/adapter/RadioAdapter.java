/*
 * Lists Radio stations, highlights the current one and forwards taps. Each row shows the name and
 * description. isSelected drives both the playing icon and the background colour, so selection
 * lives in the Radio objects: callers flip the flag and then notify. Taps travel from each holder
 * to the optional ItemClickListener along with the adapter position.
 */
package com.maven.noticias.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.noticias.model.Radio;
import com.maven.noticias.util.ScalableTextView;

import java.util.ArrayList;
import java.util.List;

public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.RadioHolder>{
    private final Context context;
    private final List<Radio> radios;
    private ItemClickListener mClickListener;

    public Radio getItem(int id) {
        // A negative index falls back to the first station. An index past the end, or an empty
        // list even at the fallback, throws IndexOutOfBoundsException.
        if (id >= 0) {
            return radios.get(id);
        }
        return radios.get(0);
    }

    public RadioAdapter(Context context, List<Radio> radios) {
        this.context = context;
        // The stations are copied so the caller's list stays untouched.
        this.radios = new ArrayList<>();
        this.radios.addAll(radios);
    }

    public void addAll(List<Radio> radios){
        // Appends with no filter and no duplicate check, then does one full refresh.
        for (int i = 0; i < radios.size(); i++) {
            Radio item = radios.get(i);
            this.radios.add(item);
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RadioHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.it_radio_adapter, parent, false);

        return new RadioHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RadioHolder holder, int position) {
        Radio radios = this.radios.get(position);

        // Both the icon and the background are set on every bind, so recycled rows never keep an
        // old highlight.
        holder.ic_playing.setVisibility(radios.isSelected() ? View.VISIBLE : View.GONE);
        holder.player_background.setBackgroundColor(radios.isSelected() ? context.getResources().getColor(R.color.drawer_selected_color ) : context.getResources().getColor(R.color.base_color));
        holder.tv_radioname.setText(radios.getName());
        holder.tv_radionumber.setText(radios.getDescription());
    }

    @Override
    public int getItemCount() {
        return radios.size();
    }

    public class RadioHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView ic_playing;
        private ScalableTextView tv_radioname;
        private ScalableTextView tv_radionumber;
        private LinearLayout player_background;

        public RadioHolder(View itemView) {
            super(itemView);

            this.ic_playing = (ImageView) itemView.findViewById(R.id.ic_playing);
            this.tv_radioname = (ScalableTextView) itemView.findViewById(R.id.tv_radioname);
            this.tv_radionumber = (ScalableTextView) itemView.findViewById(R.id.tv_radionumber);
            this.player_background = (LinearLayout) itemView.findViewById(R.id.player_background);

            MavenFlipApp.addTV(tv_radioname);
            MavenFlipApp.addTV(tv_radionumber);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mClickListener != null){
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the layout is
                // changing. Passed to getItem, that yields the first station.
                mClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * There is a single listener, and setting one replaces the previous one. With null, taps are
     * ignored.
     */
    public void setClickListener(ItemClickListener itemClickListener){
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener{
        void onItemClick(View view, int position);
    }
}
