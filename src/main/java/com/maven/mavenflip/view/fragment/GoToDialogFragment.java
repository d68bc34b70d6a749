package com.maven.mavenflip.view.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.view.activity.ViewActivity;

/**
 * Asks the reader for a page number and turns the reader to it. Arguments: "count", the number of
 * pager positions, and "landscape", where each position after the cover holds two pages (there the
 * bound is the reader's page count).
 */
public class GoToDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int count = getArguments().getInt("count");
        final boolean landscape = getArguments().getBoolean("landscape");
        final int pages = landscape ? ((MavenFlipApp) getActivity().getApplication()).pages.size() : count;

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_goto_page, null);
        final EditText pageNumber = (EditText) view.findViewById(R.id.pageNumber);
        pageNumber.setHint("1 - " + pages);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.goto_page)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int number;
                        try {
                            number = Integer.parseInt(pageNumber.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            number = 0;
                        }
                        if (number < 1 || number > pages) {
                            Toast.makeText(getActivity(), getString(R.string.goto_page_invalid, pages), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // in landscape the cover is alone and then pages (2,3), (4,5)... share a position
                        ((ViewActivity) getActivity()).gotoPageNumber(landscape ? number / 2 + 1 : number);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
