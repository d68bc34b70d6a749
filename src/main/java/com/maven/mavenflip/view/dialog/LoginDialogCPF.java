/*
 * Logs in with a CPF or CNPJ number alone. The input field is masked with the CPF and CNPJ
 * patterns, and login is allowed only when the masked text has exactly 14 or 18 characters. The
 * punctuation is then stripped and the digits are passed to loginAsync as the user, with an empty
 * password. On success the masked number is saved, the hosting activity is notified and the dialog
 * closes. On failure a toast is shown and the dialog stays open.
 */
package com.maven.mavenflip.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.util.LoginUtil;
import com.maven.mavenflip.util.Mask;
import com.maven.mavenflip.util.StorageUtils;
import com.maven.mavenflip.view.activity.IssueDetailActivity;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;
import com.maven.mavenflip.view.activity.PublishActivity;
import com.maven.mavenflip.view.activity.issueList.IssueListActivity;

public class LoginDialogCPF extends DialogFragment {

    private EditText txtCPF;
    private Button btnLogin;
    private Button btnExit;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login_cpf, container);
        txtCPF = (EditText) view.findViewById(R.id.txtCpf);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnExit = (Button) view.findViewById(R.id.btnExit);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lengths checked below match these patterns: "###.###.###-##" has 14 characters and
        // "##.###.###/####-##" has 18.
        txtCPF.addTextChangedListener(Mask.insert("###.###.###-##", "##.###.###/####-##", txtCPF));

        btnLogin.setOnClickListener(view1 -> {
            // Any other length, such as a partly typed number, only shows a toast and starts no
            // login.
            if (txtCPF.getText().toString().length() == 14 || txtCPF.getText().toString().length() == 18) {
                // For example, "111.222.333-44" becomes "11122233344": 11 digits for a CPF, and 14
                // for a full CNPJ.
                String txt = txtCPF.getText().toString()
                        .replace(".", "")
                        .replace("-", "")
                        .replace("/", "");
                loginAsync async = new loginAsync(getContext(), txt);
                async.execute();
            } else {
                Toast.makeText(getContext(), "Preencha corretamente CPF ou CNPJ", Toast.LENGTH_LONG).show();
            }
        });

        btnExit.setOnClickListener(view12 -> {
            dismiss();
        });
    }

    /**
     * A non-static inner class, so it can reach the fragment's getResources, getActivity and
     * dismiss.
     */
    class loginAsync extends AsyncTask<String, Void, Boolean> {

        Context context;
        LoginUtil util;
        ProgressDialog progressDialog;

        public loginAsync(Context context, String user) {
            this.context = context;
            this.util = new LoginUtil(context, ((MavenFlipApp) context.getApplicationContext()));
            // The password is empty; the number alone is the credential.
            this.util.setPassword("");
            this.util.setUser(user);

        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(R.string.processing);
            progressDialog.setMessage(getResources().getString(R.string.pleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // execute() is called with no arguments, so strings is empty here.
            Boolean result = this.util.login(false, strings);
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (!result) {
                Toast.makeText(context, "Login inválido", Toast.LENGTH_LONG).show();
            } else {
                // The field's masked text, punctuation included, is saved rather than the stripped
                // digits sent to login, and it is read when the task finishes.
                StorageUtils.saveUser(getActivity(), txtCPF.getText().toString(), "");
                // The specific activities are tested before the general base activity so they also
                // get update(). An IssueListActivity is a base activity as well, and it also gets
                // its menu refreshed.
                if (context instanceof IssueDetailActivity) {
                    ((MavenFlipBaseActivity) context).Login(result, this.util.getUser(), this.util.getPassword(), this.util.getEmail(), this.util.getUserLogin(), false);
                    ((IssueDetailActivity) context).update();
                } else if (context instanceof PublishActivity) {
                    ((MavenFlipBaseActivity) context).Login(result, this.util.getUser(), this.util.getPassword(), this.util.getEmail(), this.util.getUserLogin(), false);
                    ((PublishActivity) context).update();
                } else if (context instanceof MavenFlipBaseActivity) {
                    ((MavenFlipBaseActivity) context).Login(result, this.util.getUser(), this.util.getPassword(), this.util.getEmail(), this.util.getUserLogin(), false);

                    if (context instanceof IssueListActivity) {
                        ((IssueListActivity) context).updateMenu(true);
                    }
                }
                // Reached only on success; a failed login leaves the dialog open for another try.
                dismiss();
            }
        }
    }
}
