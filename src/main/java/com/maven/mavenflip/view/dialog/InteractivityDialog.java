/*
 * Lets the user pick one of three download-interactivity modes: yes stores 0, no stores 1 and
 * mixed stores 2. On opening, the radio button matching the stored config value is checked. On
 * each change the new value is written to the config and saved, an EventInteractivitySelected
 * carrying it is posted on the default EventBus, and the dialog closes 500 ms later.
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
import com.maven.mavenflip.events.EventInteractivitySelected;

import org.greenrobot.eventbus.EventBus;

public class InteractivityDialog extends DialogFragment {
    private RadioButton noRB;
    private RadioButton yesRB;
    private RadioButton mixedRB;

    private RadioGroup radioGroup;


    public InteractivityDialog(){}

    @Override
    public Dialog onCreateDialog(Bundle savedinstace)  {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.interactivity_dialog, null);

        yesRB = (RadioButton) view.findViewById(R.id.yesRB);
        noRB = (RadioButton) view.findViewById(R.id.noRB);
        mixedRB = (RadioButton) view.findViewById(R.id.mixedRB);
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        builder.setView(view);

        MavenFlipApp app = (MavenFlipApp) getActivity().getApplication();

        // This runs before the listener is attached, so setting the initial check saves nothing
        // and posts no event. A stored value outside 0 to 2 leaves no button checked.
        if(app.getConfig().getDownloadInteractivity() == 0) yesRB.setChecked(true);
        else if(app.getConfig().getDownloadInteractivity() == 1) noRB.setChecked(true);
        else if(app.getConfig().getDownloadInteractivity() == 2) mixedRB.setChecked(true);


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id matching none of the cases changes no setting, but the dialog is still
                // dismissed below.
                switch (checkedId) {
                    case R.id.yesRB:
                        app.getConfig().setDownloadInteractivity(0);
                        app.saveConfig();
                        EventBus.getDefault().post(new EventInteractivitySelected(0));
                        break;
                    case R.id.noRB:
                        app.getConfig().setDownloadInteractivity(1);
                        app.saveConfig();
                        EventBus.getDefault().post(new EventInteractivitySelected(1));
                        break;
                    case R.id.mixedRB:
                        app.getConfig().setDownloadInteractivity(2);
                        app.saveConfig();
                        EventBus.getDefault().post(new EventInteractivitySelected(2));
                        break;
                }
                // The Handler posts to the thread creating it, here the UI thread. The chosen
                // button stays visible for 500 ms before closing, and dismissAllowingStateLoss
                // still closes the dialog if the activity's state has already been saved.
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

    @Override
    public void onResume(){
        super.onResume();
    }


}
