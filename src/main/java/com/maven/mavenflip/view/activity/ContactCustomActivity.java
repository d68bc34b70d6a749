/*
 * Checks a name, an e-mail address and a message, then hands a mailto intent to the system
 * chooser. onCreate must run first, because sendContact reads the three EditText fields that
 * onCreate binds. Each failing check marks only its own field and stops. The activity finishes
 * only once the chooser has started.
 */
package com.maven.mavenflip.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.maven.mavenflip.R;

/**
 * The contact form used when neither the publication nor R.string.urlFaleConosco gives a contact
 * page: name, e-mail and message go out as an e-mail to R.string.contact_email.
 */
public class ContactCustomActivity extends MavenFlipBaseActivity {

    private EditText txtName;
    private EditText txtEmail;
    private EditText txtMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_custom);
        viewBackground = findViewById(R.id.layoutPrimary);

        txtName = (EditText) findViewById(R.id.txtName);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtMessage = (EditText) findViewById(R.id.txtMessage);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public void sendContact(View v) {
        String name = txtName.getText().toString().trim();
        String email = txtEmail.getText().toString().trim();
        String message = txtMessage.getText().toString().trim();

        // Checks run in field order and stop at the first failure, so with an empty name and a bad
        // address only the name field shows an error.
        if (name.isEmpty()) {
            txtName.setError(getString(R.string.campo_obrigatorio));
            return;
        }
        // The text is trimmed before matching, so stray spaces do not make a valid address fail;
        // an empty address fails here with the e-mail message rather than the required-field one.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            txtEmail.setError(getString(R.string.email_valido));
            return;
        }
        if (message.isEmpty()) {
            txtMessage.setError(getString(R.string.campo_obrigatorio));
            return;
        }

        // ACTION_SENDTO with a mailto URI leaves only e-mail apps as handlers. The body puts the
        // message first, then the name and the address on separate lines.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + getString(R.string.contact_title));
        intent.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + name + "\n" + email);
        try {
            // When no app can take the intent, the exception is caught, and the form stays open
            // with the typed text intact.
            startActivity(Intent.createChooser(intent, getString(R.string.contact_title)));
            finish();
        } catch (ActivityNotFoundException e) {
            Log.e("maven", "no e-mail app for the contact form", e);
            Toast.makeText(this, R.string.contact_no_email_app, Toast.LENGTH_LONG).show();
        }
    }
}
