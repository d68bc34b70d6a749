/*
 * Subscription screen whose list and buy button follow a BillingUtil subscription query, started
 * when the view is created. The query refills the subs list that SubscriptionAdapter reads, and
 * buying is enabled only when that list is not empty. Every callback moves to the UI thread and
 * stops if the fragment has lost its activity. The selected row is kept in a static index that is
 * reset to 0 for each new view. A successful purchase refreshes an IssueDetailActivity host and
 * pops the back stack, and the billing connection is released in onDestroy.
 */
package com.maven.mavenflip.view.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.maven.mavenflip.R;
import com.maven.mavenflip.util.BillingError;
import com.maven.mavenflip.util.BillingUtil;
import com.maven.mavenflip.view.activity.IssueDetailActivity;
import com.maven.mavenflip.view.adapter.SubscriptionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the store's subscriptions (R.array.products_array) over the issue details and buys the
 * chosen one through Google Play; its link shows the plans page over the details (WebviewFragment).
 */
public class SubscribeFragment extends Fragment {

    /**
     * This index is static and exposed through getSubsSelected, so it is shared by all instances;
     * each new view resets it to the first row.
     */
    private static int subsSelected = 0;

    /**
     * The same list object is handed to the adapter, so it is refilled in place rather than
     * replaced.
     */
    private final List<SkuDetails> subs = new ArrayList<>();
    private SubscriptionAdapter adapter;
    private BillingUtil billingUtil;
    private TextView message;
    private Button btSubscribe;

    public static SubscribeFragment newInstance() {
        return new SubscribeFragment();
    }

    public static int getSubsSelected() {
        return subsSelected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscribe, container, false);
        subsSelected = 0;

        message = (TextView) view.findViewById(R.id.subsMessage);
        btSubscribe = (Button) view.findViewById(R.id.btSubscribe);
        // Stays disabled until the query returns at least one subscription.
        btSubscribe.setEnabled(false);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.subsList);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SubscriptionAdapter(this, subs);
        adapter.setClickListener(new SubscriptionAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Only the index changes here; notifyDataSetChanged redraws every row against the
                // new selection.
                subsSelected = position;
                adapter.notifyDataSetChanged();
            }
        });
        list.setAdapter(adapter);

        btSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribe();
            }
        });
        view.findViewById(R.id.subsPlans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plans link and the progress display act only when the host is an
                // IssueDetailActivity; in any other host they do nothing.
                if (getActivity() instanceof IssueDetailActivity) {
                    ((IssueDetailActivity) getActivity()).openWv(getString(R.string.urlWebserviceAssine));
                }
            }
        });
        view.findViewById(R.id.btClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        loadSubscriptions();
        return view;
    }

    private void loadSubscriptions() {
        showProgress(true);
        // Kept in a field so that subscribe and onDestroy use the same billing connection.
        billingUtil = new BillingUtil(getActivity());
        billingUtil.querySubscription(new BillingUtil.OnQueryProductsListener() {
            @Override
            public void onQuerySuccess(final List<? extends SkuDetails> products) {
                // A result that arrives after the fragment has lost its activity is dropped,
                // because there is no activity to post to.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                        // Replaces the contents instead of appending, so a repeated query does not
                        // duplicate rows. For example, 3 products give 3 rows and an enabled
                        // button, while 0 products give the unavailable message and a disabled
                        // button.
                        subs.clear();
                        subs.addAll(products);
                        adapter.notifyDataSetChanged();
                        btSubscribe.setEnabled(!subs.isEmpty());
                        message.setText(subs.isEmpty() ? R.string.subs_unavailable : R.string.subs_choose);
                    }
                });
            }

            @Override
            public void onQueryFailure(BillingError billingError) {
                // A failed query leaves the list and the button as they were and only shows the
                // unavailable message.
                Log.i("SubscribeFragment", "onQueryFailure " + billingError.getDebugMessage());
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                        message.setText(R.string.subs_unavailable);
                    }
                });
            }
        });
    }

    private void subscribe() {
        // Guards an index that is outside the current list. For example, with 2 subscriptions an
        // index of 2 buys nothing.
        if (subsSelected < 0 || subsSelected >= subs.size()) {
            return;
        }
        billingUtil.purchase(getActivity(), subs.get(subsSelected), new BillingUtil.OnPurchaseListener() {
            @Override
            public void onPurchaseSuccess(Purchase purchase) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a purchase the host refreshes before this screen is popped.
                        if (getActivity() instanceof IssueDetailActivity) {
                            ((IssueDetailActivity) getActivity()).update();
                        }
                        close();
                    }
                });
            }

            @Override
            public void onPurchaseFailure(final BillingError error) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every purchase failure gets the same toast, whatever its BillingError,
                        // and the screen stays open.
                        Toast.makeText(getActivity(), R.string.subs_failed, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private void showProgress(boolean show) {
        if (getActivity() instanceof IssueDetailActivity) {
            if (show) {
                ((IssueDetailActivity) getActivity()).showProgress();
            } else {
                ((IssueDetailActivity) getActivity()).stopProgress();
            }
        }
    }

    private void close() {
        if (getActivity() != null) {
            // Does nothing once detached; otherwise it pops the activity's top back-stack entry.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroy() {
        // billingUtil is null when no view was ever created, because only loadSubscriptions sets
        // it.
        if (billingUtil != null) {
            billingUtil.disconnect();
        }
        super.onDestroy();
    }
}
