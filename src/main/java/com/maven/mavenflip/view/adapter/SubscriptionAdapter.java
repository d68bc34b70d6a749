/*
 * Binds billing SkuDetails to rows showing title, price, a period label and a checkbox. The
 * checked row is whichever position SubscribeFragment's static selected index names; tapping a row
 * flips its own checkbox and passes the position to the registered listener. Period values from
 * the billing library become text by looking them up as string resource names, so the fragment
 * must be attached to an activity whenever rows bind.
 */
package com.maven.mavenflip.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.maven.mavenflip.R;
import com.maven.mavenflip.view.fragment.SubscribeFragment;

import java.util.List;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubsHolder>{

    public List<SkuDetails> subs;
    private ItemClickListener mClickListener;

    public SubscribeFragment frag;


    public SubscriptionAdapter(SubscribeFragment frag, List<SkuDetails> listSkuDetails) {
        this.frag = frag;
        subs = listSkuDetails;
    }

    @NonNull
    @Override
    public SubsHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v =  LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.subs_adapter,viewGroup, false);
        return new SubsHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SubsHolder subsHolder, int position) {
        SkuDetails skuDetails = subs.get(position);

        // Keeps only the text before the first "(", so "Monthly (Magazine)" becomes "Monthly "
        // with its trailing space, and a title without "(" is kept whole.
        String stringTitle = skuDetails.getTitle().split("\\(")[0];

        subsHolder.title.setText(stringTitle);
        subsHolder.price.setText(skuDetails.getPrice());
        // The leading space separates the period from the price shown next to it.
        subsHolder.duration.setText(" "+getStringResourceByName(skuDetails.getSubscriptionPeriod()));
        // Recomputed on every bind so a recycled holder does not keep a stale check mark.
        subsHolder.checkBox.setChecked(position == SubscribeFragment.getSubsSelected());

    }

    /**
     * getIdentifier returns 0 when no string resource has that exact name; getString(0) then
     * throws, the exception is caught and the label is left empty.
     */
    private String getStringResourceByName(String aString)
    {
        String packageName = frag.getActivity().getPackageName();
        int resId = frag.getActivity().getResources().getIdentifier(aString, "string", packageName);
        String output = "";

        try {

            output = frag.getActivity().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;

    }

    @Override
    public int getItemCount() {
        return subs.size();
    }

    public class SubsHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{

        private TextView title;
        private TextView price;
        private TextView duration;

        private CheckBox checkBox;

        public SubsHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            price = itemView.findViewById(R.id.price);
            duration = itemView.findViewById(R.id.duration);

            checkBox = itemView.findViewById(R.id.checkbox);
            // Not clickable, so taps fall through to the row and every toggle goes through
            // onClick.
            checkBox.setClickable(false);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Only the checkbox is flipped here; the fragment's selected index is untouched, so
            // the next bind sets the mark again from getSubsSelected.
            checkBox.setChecked(!checkBox.isChecked());

            // getAdapterPosition can be NO_POSITION (-1) while the holder is being removed, and
            // that value is passed on as is.
            if (mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Until this is called, or after passing null, clicks still flip the checkbox but nobody is
     * told.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // notified when a subscription row is clicked
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
