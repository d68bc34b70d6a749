/*
 * Shows a web page whose URL comes from the fragment arguments, with JavaScript turned on, and
 * tells the hosting activity when loading finishes. The fragment holds no state of its own beyond
 * that argument.
 */
package com.maven.mavenflip.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.maven.mavenflip.R;
import com.maven.mavenflip.view.activity.IssueDetailActivity;

/**
 * A page (terms, plans...) shown over the issue details; the details' progress dialog is closed
 * once it has loaded.
 */
public class WebviewFragment extends Fragment {

    private static final String ARG_SRC = "src";

    /**
     * Puts the URL in the arguments bundle rather than a field, so the platform restores it when
     * it recreates the fragment; onCreateView reads it back under the same key.
     */
    public static WebviewFragment newInstance(String src) {
        WebviewFragment fragment = new WebviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SRC, src);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView v, String url) {
                super.onPageFinished(v, url);
                // getActivity() is null once the fragment is detached, and instanceof is then
                // false, so a late callback does nothing. Hosts other than the issue details
                // screen are skipped the same way.
                if (getActivity() instanceof IssueDetailActivity) {
                    ((IssueDetailActivity) getActivity()).stopProgress();
                }
            }
        });
        // Expects the fragment to have been made through newInstance; without an arguments bundle
        // this call fails with a NullPointerException.
        webView.loadUrl(getArguments().getString(ARG_SRC));
        return view;
    }
}
