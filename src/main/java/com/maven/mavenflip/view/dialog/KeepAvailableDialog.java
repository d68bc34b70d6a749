/*
 * Dialog that stores the keep-available choice as an index into OPTIONS. When it opens, the saved
 * index checks its radio button. A new check saves the index to the config and lets the app adjust
 * its automatic issues. It also posts EventKeepAvailableSelected with the same index and closes
 * the dialog half a second later.
 */
package com.maven.mavenflip.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.events.EventKeepAvailableSelected;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks how many editions to keep available (1 to 7, or all); the choice is saved in the config
 * and posted as EventKeepAvailableSelected.
 */
public class KeepAvailableDialog extends DialogFragment {

    /**
     * A button's position in this array is the stored value: 0 to 6 for the first seven buttons
     * and 7 for keepAllRB.
     */
    private static final int[] OPTIONS = {R.id.keep1RB, R.id.keep2RB, R.id.keep3RB, R.id.keep4RB,
            R.id.keep5RB, R.id.keep6RB, R.id.keep7RB, R.id.keepAllRB};

    private RadioGroup radioGroup;

    public KeepAvailableDialog() {}

    @Override
    public Dialog onCreateDialog(Bundle savedinstace) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.keep_available_dialog, null);

        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        builder.setView(view);

        MavenFlipApp app = (MavenFlipApp) getActivity().getApplication();

        int value = app.getConfig().getKeepAvailableValue();
        // A stored value outside 0..7 leaves every button unchecked instead of indexing past the
        // array.
        if (value >= 0 && value < OPTIONS.length) {
            ((RadioButton) view.findViewById(OPTIONS[value])).setChecked(true);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button id back to its index. An id that is not in OPTIONS saves
                // and posts nothing, but the dialog is still dismissed.
                for (int i = 0; i < OPTIONS.length; i++) {
                    if (OPTIONS[i] == checkedId) {
                        app.getConfig().setKeepAvailableValue(i);
                        app.saveConfig();
                        app.adjustAutoIssuesAfterChange();
                        EventBus.getDefault().post(new EventKeepAvailableSelected(i));
                        break;
                    }
                }
                // The dismissal is delayed 500 ms through a handler on the listener's thread.
                // dismissAllowingStateLoss still works if the activity has already saved its
                // state.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissAllowingStateLoss();
                    }
                }, 500);
            }
        });

        return builder.create();
    }
}
