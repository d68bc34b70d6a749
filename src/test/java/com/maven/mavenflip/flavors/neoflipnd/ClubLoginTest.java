/*
 * Robolectric tests for the ND flavour's CPF/CNPJ login, the subscriber club and the plan page,
 * each reached from the main activity's right drawer through the ND helpers. The helpers start
 * main, pick a drawer item and build the activity main started next, so each test moves through
 * the screens in the order a reader would. The backend is started once for the class. A successful
 * login is read from the app's isLogin flag and the stored USER value.
 */
package com.maven.mavenflip.flavors.neoflipnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDChoosePlanActivity;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDClubActivity;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDLoginCpfActivity;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDMainActivity;
import com.maven.noticias.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** CPF/CNPJ login with its check, the subscriber club, the choice of plan. */
@RunWith(RobolectricTestRunner.class)
public class ClubLoginTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    /**
     * Clears the field, then types through ND.type so the input mask formats the digits as they go
     * in; without the clear, the previous attempt's formatted text would still be in the field.
     */
    static void send(Activity login, String typed) {
        EditText cpf = login.findViewById(R.id.txtCpf);
        cpf.setText("");
        ND.type(cpf, typed);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /**
     * Polls until the message view is visible with exactly this text, returning false if the 15000
     * limit passes first, so callers assert on the result.
     */
    static boolean message(Activity login, String text) {
        TextView message = login.findViewById(R.id.txtMessage);
        return AppTestSupport.waitFor(() -> message.getVisibility() == View.VISIBLE && text.equals(message.getText().toString()), 15000);
    }

    @Test
    public void cpfLoginChecksTheNumberAndRefusesNonSubscribers() throws Exception {
        MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        NeoFlipNDMainActivity main = ND.start().get();
        ND.drawer(main, R.id.action_login);
        Activity login = ND.next(main).get();
        assertEquals(NeoFlipNDLoginCpfActivity.class, login.getClass());

        // Seven digits are formatted as a partial CPF, "123.456.7", and refused with the
        // fill-in-correctly message.
        send(login, "1234567");
        assertEquals("123.456.7", ((TextView) login.findViewById(R.id.txtCpf)).getText().toString());
        assertTrue(message(login, "Preencha corretamente o CPF ou CNPJ"));
        // Fourteen digits take the CNPJ mask, "12.345.678/0001-90"; well-formed numbers that
        // belong to no subscriber, CNPJ or CPF, get the invalid-login message and leave the app
        // signed out.
        send(login, "12345678000190");
        assertEquals("12.345.678/0001-90", ((TextView) login.findViewById(R.id.txtCpf)).getText().toString());
        assertTrue(message(login, "Login inválido"));
        send(login, "55566677788");
        assertTrue(message(login, "Login inválido"));
        assertFalse(app.isLogin);

        // A subscriber's CPF closes the login screen and stores the bare digits, without the mask,
        // as USER.
        send(login, "11122233344");
        assertTrue(AppTestSupport.waitFor(login::isFinishing, 15000));
        assertTrue(app.isLogin);
        assertEquals("11122233344", app.getDatasourceReadonly().getConfig("USER"));
    }

    @Test
    public void clubShowsTheSubscriberAndTheOffers() throws Exception {
        ActivityController<NeoFlipNDMainActivity> c = ND.start();
        // ND.login signs in on the controller before the drawer is used, so the club item can be
        // reached.
        ND.login(c, "11122233344");
        ND.drawer(c.get(), R.id.action_card_club);
        Activity club = ND.next(c.get()).get();
        assertEquals(NeoFlipNDClubActivity.class, club.getClass());
        TextView name = club.findViewById(R.id.txtName);
        assertTrue(AppTestSupport.waitFor(() -> "Ana Leitora".equals(name.getText().toString()), 15000));
        assertEquals("31/12/2030", ((TextView) club.findViewById(R.id.txtValidateAt)).getText().toString());
        TextView cpf = club.findViewById(R.id.txtCpf);
        // Tapping the CPF must leave the bare digits shown.
        cpf.performClick();
        assertEquals("11122233344", cpf.getText().toString());

        RecyclerView offers = club.findViewById(R.id.recyclerClub);
        assertTrue(AppTestSupport.waitFor(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 3, 15000));
        // The row at index 1, the second offer, opens the shared WebViewActivity with that offer's
        // address in the "url" extra.
        ND.row(offers, 1).performClick();
        Intent offer = shadowOf(club).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/club/offer/2", offer.getStringExtra("url"));
    }

    @Test
    public void choosePlanShowsThePurchasePageSignedOut() throws Exception {
        NeoFlipNDMainActivity main = ND.start().get();
        ND.drawer(main, R.id.action_buy);
        Activity plan = ND.next(main).get();
        assertEquals(NeoFlipNDChoosePlanActivity.class, plan.getClass());
        // Signed out, buying loads the URL from the neoFlipNDUrlCompra resource into the WebView,
        // and the page's link leads to the CPF login.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.neoFlipNDUrlCompra),
                shadowOf((WebView) plan.findViewById(R.id.webViewBuy)).getLastLoadedUrl());
        plan.findViewById(R.id.txtLink).performClick();
        assertEquals(NeoFlipNDLoginCpfActivity.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
    }
}
