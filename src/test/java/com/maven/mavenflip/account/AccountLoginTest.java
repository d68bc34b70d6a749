/*
 * Covers the account flows from the login dialogs against the test backend. Registration fills its
 * country, state and city lists from the fields service, checks the required fields and matching
 * passwords, and ends with a confirmation dialog, after which the new account logs in and then
 * logs out from the menu. CPF login formats the typed digits, refuses a short CPF without asking
 * the service and an unknown one through the service, and logs a subscriber in. The help links
 * open their web pages, the news login sends a password reset mail, and Facebook and Google
 * sign-in return without a login.
 */
package com.maven.mavenflip.account;

import static com.maven.mavenflip.account.AccountSupport.app;
import static com.maven.mavenflip.account.AccountSupport.url;
import static com.maven.mavenflip.account.AccountSupport.dialog;
import static com.maven.mavenflip.account.AccountSupport.home;
import static com.maven.mavenflip.account.AccountSupport.loaded;
import static com.maven.mavenflip.account.AccountSupport.menu;
import static com.maven.mavenflip.account.AccountSupport.next;
import static com.maven.mavenflip.account.AccountSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.view.activity.GenericWebActivity;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;
import com.maven.mavenflip.view.activity.WebViewActivity;
import com.maven.mavenflip.view.dialog.LoginDialogCPF;
import com.maven.mavenflip.view.dialog.LoginDialogSplash;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, CPF login, forgotten user name and password, the register page, Facebook and Google sign-in, logout from the menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    /**
     * Returns the error text of the TextInputLayout, or null when it shows no error.
     */
    static String error(Dialog form, int inputLayout) {
        CharSequence e = ((TextInputLayout) form.findViewById(inputLayout)).getError();
        return e == null ? null : e.toString();
    }

    /** A new reader in Brazil registers from the login dialog (lists from the fields service), logs in with the new account, then out. */
    @Test
    @Config(qualifiers = "pt-rBR")
    public void registerThenLogInAndOutFromTheMenu() throws Exception {
        Repository db = app().getDatasourceReadonly();
        MavenFlipBaseActivity home = home();
        // Opens the login from the options menu, and dialog() then finds it under the tag "login".
        menu(home, R.id.menuLogin);
        Dialog login = dialog(home, "login");
        login.findViewById(R.id.register).performClick();
        Dialog form = dialog(home, "register");

        Spinner country = form.findViewById(R.id.spinnerCountry), region = form.findViewById(R.id.spinnerRegion), city = form.findViewById(R.id.spinnerCity);
        // Robolectric's AbsSpinner.setSelection fires onItemSelected at once and the layout fires it again, so the
        // states list comes twice; the first cities answer (for no state) comes after both, and then a state is picked
        assertTrue(AppTestSupport.waitFor(() -> region.getCount() == 3 && city.getAdapter() != null, 10000));
        // Brazil is the preselected country under the pt-rBR qualifiers.
        assertEquals("Brasil", country.getSelectedItem().toString());
        // Picking the first state sends a cities request, and its answer replaces the city adapter
        // with three entries.
        region.setSelection(1);
        assertTrue(AppTestSupport.waitFor(() -> city.getAdapter() != null && city.getCount() == 3, 10000));
        assertEquals("Campinas", city.getItemAtPosition(1).toString());
        city.setSelection(1);

        // Name and e-mail are left empty and the two passwords differ, so sending fails on three
        // fields at once.
        type(form, R.id.editPassword, "carla123");
        type(form, R.id.editRePassword, "carla321");
        form.findViewById(R.id.btOk).performClick();
        // The messages are in Portuguese because of the pt-rBR qualifiers.
        assertEquals("Campo obrigatório", error(form, R.id.input_name));
        assertEquals("Informe um e-mail válido", error(form, R.id.emailInput));
        assertEquals("As senhas não combinam", error(form, R.id.rePasswordInput));

        type(form, R.id.editName, "Carla Nova");
        type(form, R.id.editEmail, "carla@nova.example");
        type(form, R.id.editRePassword, "carla123");
        form.findViewById(R.id.btOk).performClick();
        // Waits for a new AlertDialog other than the form, since the form itself is the latest
        // dialog until the answer comes.
        assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != form, 10000));
        AlertDialog reply = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cadastro realizado. Entre com o seu e-mail e a sua senha.", ((TextView) reply.findViewById(android.R.id.message)).getText().toString());
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the answer also closes the register form, which leaves the login dialog to
        // log in with.
        assertTrue(AppTestSupport.waitFor(() -> !form.isShowing(), 5000));

        type(login, R.id.editLogin, "carla@nova.example");
        type(login, R.id.editPassword, "carla123");
        login.findViewById(R.id.login).performClick();
        // Logging in sets both the in-memory flag and the LOGIN config to "TRUE", and stores the
        // e-mail as USER.
        assertTrue(AppTestSupport.waitFor(() -> app().isLogin && "TRUE".equals(db.getConfig("LOGIN")), 10000));
        assertEquals("carla@nova.example", db.getConfig("USER"));

        menu(home, R.id.menuLogout);
        assertTrue(AppTestSupport.waitFor(() -> "FALSE".equals(db.getConfig("LOGIN")), 10000));
        assertFalse(app().isLogin);
        // After logout the logout item is hidden from the options menu.
        assertFalse(AccountSupport.options(home).findItem(R.id.menuLogout).isVisible());
    }

    /** Types a CPF digit by digit, as the mask formats it, and sends it. */
    static String enterCpf(LoginDialogCPF dialog, String digits) {
        EditText cpf = dialog.getView().findViewById(R.id.txtCpf);
        // Clears the last attempt, so the mask formats the new digits from an empty field.
        cpf.setText("");
        for (char c : digits.toCharArray()) {
            // Appending one character at a time makes the mask reformat after each digit, as
            // typing does.
            cpf.append(String.valueOf(c));
        }
        dialog.getView().findViewById(R.id.btnLogin).performClick();
        // Returns the field's formatted text, read after the click.
        return cpf.getText().toString();
    }

    /** LoginDialogCPF (R.bool.loginByCPF): a short CPF is refused before asking, an unknown one by the service, a subscriber's logs in. */
    @Test
    public void cpfLoginTakesAWholeCpfOfASubscriber() throws Exception {
        MavenFlipBaseActivity home = home();
        LoginDialogCPF cpfLogin = new LoginDialogCPF();
        cpfLogin.show(home.getSupportFragmentManager(), "");
        // Runs the show transaction now, so getView() is non-null in enterCpf.
        home.getSupportFragmentManager().executePendingTransactions();

        // Seven digits format as 111.222.3, and the dialog refuses them with a toast.
        assertEquals("111.222.3", enterCpf(cpfLogin, "1112223"));
        assertEquals("Preencha corretamente CPF ou CNPJ", ShadowToast.getTextOfLatestToast());
        // Eleven digits are whole, so this CPF is sent and the service refuses it.
        assertEquals("999.888.777-66", enterCpf(cpfLogin, "99988877766"));
        assertTrue(AppTestSupport.waitFor(() -> "Login inválido".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(app().isLogin);

        assertEquals("111.222.333-44", enterCpf(cpfLogin, "11122233344"));
        // A successful login also removes the dialog.
        assertTrue(AppTestSupport.waitFor(() -> app().isLogin && !cpfLogin.isAdded(), 10000));
        // USER holds the bare digits, without the mask's dots and dash.
        assertEquals("11122233344", app().getDatasourceReadonly().getConfig("USER"));
    }

    /** The login dialogs' forgotten-name and -password links, and the register page when the client has one (config cadastroUrl). */
    @Test
    public void forgottenNameAndPasswordAndTheRegisterPage() throws Exception {
        MavenFlipBaseActivity home = home();
        // Set before the login dialog opens, so its register link goes to this page.
        app().getDatasourceWrite().setConfig("cadastroUrl", url("v3/register"));
        home.openLogin();
        Dialog login = dialog(home, "login");
        login.findViewById(R.id.txtForgetPassword).performClick();
        Activity page = next(home);
        assertEquals(GenericWebActivity.class, page.getClass());
        assertEquals(url("v3/forgot"), loaded(page, R.id.webView));
        login.findViewById(R.id.txtForgetUserName).performClick();
        assertEquals(url("page/forgot-username"), loaded(next(home), R.id.webView));
        // With cadastroUrl set, register opens a WebViewActivity, whose web view has the id
        // R.id.webview rather than R.id.webView.
        login.findViewById(R.id.register).performClick();
        page = next(home);
        assertEquals(WebViewActivity.class, page.getClass());
        assertEquals(url("v3/register"), loaded(page, R.id.webview));

        // the news login (LoginDialogSplash): an empty e-mail is refused, a reader's gets the reset mail
        LoginDialogSplash splash = LoginDialogSplash.newInstance(true);
        // This dialog fragment is added through the framework FragmentManager, not the support
        // one, and executing the transaction makes getDialog() non-null.
        home.getFragmentManager().beginTransaction().add(splash, String.valueOf(R.layout.fragment_login_splash)).commit();
        home.getFragmentManager().executePendingTransactions();
        EditText email = splash.getDialog().findViewById(R.id.login_splash_email);
        // Entering with the e-mail field empty sets the email_valido error on the field.
        splash.getDialog().findViewById(R.id.login_splash_enter).performClick();
        assertEquals(app().getString(R.string.email_valido), email.getError().toString());
        email.setText("ana@leitor.example");
        splash.getDialog().findViewById(R.id.login_splash_forgot).performClick();
        assertTrue(AppTestSupport.waitFor(() -> app().getString(R.string.login_splash_forgot_sent).equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** Facebook and Google can't sign in here: each comes back unsigned and the dialog goes on through its own error path. */
    @Test
    public void facebookAndGoogleSignInComeBackWithoutALogin() throws Exception {
        MavenFlipBaseActivity home = home();
        home.openLogin();
        Dialog login = dialog(home, "login");

        login.findViewById(R.id.login_button).performClick();
        // The Facebook button starts FacebookActivity for a result; that activity is built here
        // and polled until it finishes on its own.
        ShadowActivity.IntentForResult facebook = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        Activity fb = Robolectric.buildActivity(FacebookActivity.class, facebook.intent).setup().get();
        assertTrue(AppTestSupport.waitFor(fb::isFinishing, 10000));
        // Hands the activity's result code and data back to the home activity, which leads the
        // dialog to its Facebook error toast.
        shadowOf(home).receiveResult(facebook.intent, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
        assertEquals("Erro ao conectar com facebook", ShadowToast.getTextOfLatestToast());

        // From here, starting an activity fails for an intent that no installed activity resolves.
        shadowOf(app()).checkActivities(true); // no Play services on this device
        login.findViewById(R.id.google_login_button).performClick();
        ShadowActivity.IntentForResult google = shadowOf(home).getNextStartedActivityForResult();
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, google.intent).setup().get();
        assertTrue(AppTestSupport.waitFor(hub::isFinishing, 10000));
        // The Google sign-in result goes back to the home activity; the reader stays logged out
        // and the login dialog stays open.
        shadowOf(home).receiveResult(google.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        assertFalse(app().isLogin);
        assertTrue(login.isShowing());
    }
}
