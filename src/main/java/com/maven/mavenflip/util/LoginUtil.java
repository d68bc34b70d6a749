/*
 * Signs a user in against a web service and stores the resulting session through the app object.
 * Callers set user, password and the facebook or google flags with the setters, then call login.
 * login takes one of four routes: token renewal using the current userLogin, a social-engine GET,
 * a JSON post through the Retrofit service when the new-login URL resource is non-empty, or a
 * plain username/password GET. The GET routes append device data, read the whole body as text and
 * turn it into a LoginUser. A successful login is saved with App.saveLoginUser, and a non-empty
 * token from a GET route is also stored as a cookie.
 */
package com.maven.mavenflip.util;

import android.content.Context;
import android.util.Log;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.LoginUser;
import com.maven.mavenflip.model.NewLoginPost;
import com.maven.mavenflip.model.NewUser;
import com.maven.mavenflip.model.User;
import com.maven.noticias.services.TDService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class LoginUtil{

    private MavenFlipApp App;
    private String user;
    private String email;
    private String password;
    private String tipo;
    /**
     * Checked before google in login, so if both flags are set the facebook engine is used.
     */
    private boolean facebook;
    private boolean google;
    /**
     * Must hold a user with a token before login(true) is called, since that token builds the
     * renewal URL; each successful route replaces it.
     */
    private LoginUser userLogin;
    /**
     * Set only when a reply contains "logged" but does not mark the user as logged in; other
     * failures leave the previous value.
     */
    public String message;

    private Context context;

    public LoginUtil(Context context, MavenFlipApp mavenFlipApp) {
        this.context = context;
        App = mavenFlipApp;
    }

    /**
     * Does blocking network I/O through Retrofit execute and HttpURLConnection, so Android
     * requires it to run off the main thread. Any exception, unmatched body or empty token reply
     * yields false.
     */
    public boolean login(boolean byToken,String... params) {

        String wsLogin = "";

        try {

            // Spaces are stripped from the device id and name because both go into the query
            // string without encoding.
            String deviceId = DeviceUtil.getDeviceId(context).replace(" ", "");
            String deviceModel = DeviceUtil.getDeviceName().replace(" ","");
            if(byToken) {
                wsLogin = context.getResources().getString(R.string.loginWebservice) + "token=" + userLogin.getToken();
            }
            else if(facebook) {
                // URLEncoder turns spaces into '+', so they are rewritten as %20; for example "ana
                // maria" becomes ana%20maria.
                String username = URLEncoder.encode(this.user, "utf-8").replaceAll("\\+", "%20");
                String Password = URLEncoder.encode(this.password, "utf-8").replaceAll("\\+", "%20");
                wsLogin = context.getResources().getString(R.string.loginWebservice) + "username=" + username + "&password=" + Password+"&engine=facebook";
            }else if(google) {


                String username = URLEncoder.encode(this.user, "utf-8").replaceAll("\\+", "%20");
                String Password = URLEncoder.encode(this.password, "utf-8").replaceAll("\\+", "%20");
                wsLogin = context.getResources().getString(R.string.loginWebservice) + "username=" + username + "&password=" + Password+"&engine=google";
            }else {

                String urlNewLogin = context.getResources().getString(R.string.urlNewLogin);

                // An empty urlNewLogin resource falls back to the plain GET service in the else
                // branch.
                if(urlNewLogin!=null && !urlNewLogin.isEmpty()){

                    TDService td = MavenFlipApp.getService(0, context);
                    Response<User> response = td.newLogin( urlNewLogin
                            ,"application/json"
                            ,new NewLoginPost(user,password)
                    ).execute();
                    // read as SessionManager.autenticateUser reads it: plan 0 is refused, plans 31 and 32 subscribe
                    NewUser usuario = response.code() == 200 && response.body() != null ? response.body().getUsuario() : null;
                    if (usuario == null || "0".equals(usuario.getPlanoId())) {
                        return false;
                    }
                    // Prefers the token inside usuario and falls back to the token at the top
                    // level of the response body.
                    String token = usuario.getToken() != null && !usuario.getToken().isEmpty() ? usuario.getToken() : response.body().getToken();
                    userLogin = new LoginUser(true, this.user, token, usuario.getEmail(), usuario.getNome(), usuario.getTipo(),
                            "31".equals(usuario.getPlanoId()), "31".equals(usuario.getPlanoId()) || "32".equals(usuario.getPlanoId()));
                    this.email = userLogin.getEmail();
                    this.tipo = userLogin.getTipo();
                    this.userLogin.setFlip(true);
                    this.userLogin.setGaz(true);
                    App.saveLoginUser(userLogin);
                    // This route returns here, so it skips the device parameters, the cookie
                    // storage and the GET request below.
                    return true;


                }
                else {

                    String username = URLEncoder.encode(this.user, "utf-8").replaceAll("\\+", "%20");

                    String Password = URLEncoder.encode(this.password, "utf-8").replaceAll("\\+", "%20");

                    wsLogin = context.getResources().getString(R.string.loginWebservice) + "username=" + username + "&password=" + Password;
                }

            }
            // Every GET route ends with these device parameters, appended after whatever query its
            // branch built.
            wsLogin+="&deviceId="+deviceId+"&model="+deviceModel;
            if(this.App.mavenID != null && !this.App.mavenID.isEmpty()) {
                wsLogin += "&mavenidinstall="+this.App.mavenID;
            }
            // The full URL carries credentials, so only the service address is logged
            Log.d("MAVEN", "Login em " + context.getResources().getString(R.string.loginWebservice));
            URL url = new URL(wsLogin);

            HttpURLConnection huc = (HttpURLConnection) url.openConnection();
            // Reads time out after 10 s and connects after 15 s; either timeout throws, and login
            // then returns false.
            huc.setReadTimeout(10000);
            huc.setConnectTimeout(15000);

            huc.setRequestMethod("GET");
            huc.connect();
            // The status code is only logged; for an error status getInputStream throws, and the
            // inner catch turns that into false.
            int code = huc.getResponseCode();
            Log.d("MAVEN", "resposta" + code);

            StringBuilder sb = new StringBuilder();
            InputStream is = null;
            try {
                is = huc.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line+"\n");
                }

            } catch(IOException ioe) {
                ioe.printStackTrace();
                return false;
            }
            finally {
                // The stream and connection are released on every exit from the read, including
                // the early return false.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch(IOException ioe) {
                    ioe.printStackTrace();
                }
                huc.disconnect();
            }
            String logado = sb.toString().trim();

            if(byToken) {
                // An empty body or the literal text null means no renewed session was returned.
                if (logado.isEmpty() || logado.equalsIgnoreCase("null")) {
                    Log.d("1291","By token retornou null");
                    return false;
                }
                else {
                    Log.d("1291","By token retornou novo token");
                    userLogin = LoginUser.getFromJson(logado);
                    // The parsed user is saved before getLogged is checked, so a reply that is not
                    // logged in still replaces the stored user.
                    App.saveLoginUser(userLogin);
                    if (userLogin.getToken()!=null && !userLogin.getToken().isEmpty()) {
                        App.storeCookie(userLogin.getToken());
                    }
                    return userLogin.getLogged();
                }
            }
            else {
                // A JSON reply is recognised by the text "logged"; otherwise the plain replies
                // handled below are tried.
                if (logado.contains("logged")) {

                    // The response carries the session token, so it is not logged
                    Log.d("maven", "Resposta de login recebida");

                    userLogin = LoginUser.getFromJson(logado);
                    if (userLogin != null && userLogin.getLogged() != null && userLogin.getLogged()){
                        this.email = userLogin.getEmail();
                        this.tipo = userLogin.getTipo();
                        this.userLogin.setFlip(true);
                        this.userLogin.setGaz(true);
                        App.saveLoginUser(userLogin);
                        if (userLogin.getToken()!=null && !userLogin.getToken().isEmpty()) {
                            App.storeCookie(userLogin.getToken());
                        }
                        return true;
                    }
                    else{
                        if (userLogin!=null) {
                            message = userLogin.getMessage();
                        }
                        else{
                            message = "Login inválido";
                        }
                        return false;
                    }

                } else if (logado.contains("1") || logado.contains("True") || logado.toLowerCase().contains("true")) {
                    userLogin = new LoginUser(true, this.user, "", this.user, "Assinante", "", true, true);
                    App.saveLoginUser(userLogin);
                    return true;
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

            Log.e("maven login", e.getMessage(), e);

            return false;

        }
        // Reached when a credential reply matches neither form, for example an empty body.
        return false;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isFacebook() {
        return facebook;
    }

    public void setFacebook(boolean facebook) {
        this.facebook = facebook;
    }

    public boolean isGoogle() {
        return google;
    }

    public void setGoogle(boolean google) {
        this.google = google;
    }

    public LoginUser getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(LoginUser userLogin) {
        this.userLogin = userLogin;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
