package com.maven.mavenflip.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;

public class SSLTolerentWebViewClient extends WebViewClient {

    private MavenFlipBaseActivity base;
    private ProgressBar progressBar;

    public SSLTolerentWebViewClient(MavenFlipBaseActivity base) {
        this.base = base;
    }

    public SSLTolerentWebViewClient(ProgressBar progressBar, MavenFlipBaseActivity base) {
        this.progressBar = progressBar;
        this.base = base;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        // A finished URL starting with facebook.com is loaded again, and the title and visibility
        // updates are skipped for it.
        if (url.startsWith("facebook.com")) {
            view.loadUrl(url);
            return;
        }

        super.onPageFinished(view, url);

        if(!TextUtils.isEmpty(view.getTitle())){
            base.setTitle(view.getTitle());
        }

        // The view becomes visible only once a page finishes, so a WebView hidden while loading
        // appears at that point.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

        // The dialog is the only path that resolves handler: Sim proceeds, while Não or dismissing
        // the dialog cancels the load.
        final AlertDialog.Builder builder = new AlertDialog.Builder(base);
        AlertDialog dialog = builder.create();

        String message = "Erro de certificado SSL.";

        // Error codes not listed here keep the generic message, and every message gets the same
        // question appended.
        switch (error.getPrimaryError()) {
            case SslError.SSL_NOTYETVALID:
                message = "O certificado do site não é mais válido.";
                break;
            case SslError.SSL_EXPIRED:
                message = "O certificado deste site expirou";
                break;
            case SslError.SSL_IDMISMATCH:
                message = "O certificado deste site não confere com o seu endereço.";
                break;
            case SslError.SSL_UNTRUSTED:
                message = "Este certificado não é confiável.";
                break;
        }
        message = message.concat(" Você gostaria de continuar?");

        dialog.setTitle("Erro de certificado SSL");
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.proceed();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }

        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        Log.d("maven debug","shouldOverrideUrlLoading "+url);
        if (url != null && url.startsWith("whatsapp://")) {
            try {
                view.getContext().startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(url)) );
            } catch (ActivityNotFoundException e) {
                Log.d("maven debug","no activity for "+url);
            }
            return true;
        } else {
            view.loadUrl(url);

            // Only activities that implement GenericWebInterface are told of the new address.
            if (base instanceof GenericWebInterface) {
                ((GenericWebInterface)base).onChangeUrl(url);
            }

            return false;
        }

    }


}
