/*
 * Declares the HTTP endpoints the app calls through Retrofit. Each method turns its annotated
 * arguments into a request and returns a Call, which the caller runs with execute or enqueue. Most
 * endpoints send an API key in a header named by KEY, and some name it key in lowercase; header
 * names are case-insensitive, so the server sees the same header either way. Methods with a @Url
 * argument take their address from the caller, absolute or resolved against the base URL, so one
 * interface can reach several hosts. Replies are mapped to the model types by the converter the
 * Retrofit instance was built with.
 */
package com.maven.noticias.services;

import com.maven.mavenflip.model.NewLoginPost;
import com.maven.mavenflip.model.User;
import com.maven.mavenflip.model.Videoteca;
import com.maven.mavenflip.model.VideotecaCategory;
import com.maven.mavenflip.model.neoflipND.AppModel;
import com.maven.mavenflip.model.neoflipND.CardClub;
import com.maven.mavenflip.model.neoflipND.CardClubUserData;
import com.maven.mavenflip.model.neoflipND.LibraryBook;
import com.maven.mavenflip.model.neoflipND.LibraryEvent;
import com.maven.mavenflip.model.neoflipND.LibraryEventEdition;
import com.maven.mavenflip.model.neoflipND.LibraryEventEditionItem;
import com.maven.mavenflip.model.neoflipND.LibrarySearch;
import com.maven.mavenflip.view.dialog.LoginDialogSplash;
import com.maven.noticias.model.AppPushData;
import com.maven.noticias.model.Content;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.model.Labels;
import com.maven.noticias.model.Metadata;
import com.maven.noticias.model.News;
import com.maven.noticias.model.PredictionResponse;
import com.maven.noticias.model.Radio;
import com.maven.noticias.model.RegisterDevice;
import com.maven.noticias.model.RegisterDeviceResponse;
import com.maven.noticias.model.RegisterLocation;
import com.squareup.okhttp.ResponseBody;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.Url;

public interface TDService {

    String MENU_ID = "MENUID";
    /**
     * Header name under which most endpoints below send the API key.
     */
    String KEY = "KEY";

    @GET("labels")
    Call<ArrayList<Labels>> labels(@Header(KEY) String key);


    @GET("menu")
    Call<List<DrawerItem>> menuItems(@Header(KEY) String key, @Header("debug") Boolean debug);

    /**
     * Page size is fixed at 30 in the path. The second argument fills menuId and the third fills
     * page, so articles(key, 5, 2) requests articles?pageSize=30&menuId=5&page=2.
     */
    @GET("articles?pageSize=30")
    Call<Content> articles(@Header(KEY) String key, @Query("menuId") int page, @Query("page") int num);

    /**
     * Same endpoint as articles, but the argument order is reversed: the page number comes second
     * and the menu id third.
     */
    @GET("articles?pageSize=30")
    Call<Content> taggedArticles(@Header(KEY) String key, @Query("page") int num, @Query("menuId") int pageId, @Header("debug") Boolean debug);

    /**
     * Sends no menuId, only the page number and the optional debug header.
     */
    @GET("articles?pageSize=30")
    Call<Content> articles(@Header(KEY) String key, @Query("page") int num, @Header("debug") Boolean debug);

    /**
     * Adds the device position, as lat and lng strings, alongside menuId and page.
     */
    @GET("articles?pageSize=30")
    Call<Content> articlesReg(@Header(KEY) String key,  @Query("menuId") int page, @Query("page") int num, @Query("lat") String lat, @Query("lng") String lng, @Header("debug") Boolean debug);

    /**
     * Has no fixed page size and sends a timestamp query together with the menu id.
     */
    @GET("articles")
    Call<Content> newArticles(@Header(KEY) String key,  @Query("timestamp") long time, @Query("menuId") int page, @Header("debug") Boolean debug);


  //login Novo neo
    @POST
    Call<ResponseBody> newAuthToken(@Header("authorization") String authorization, @Url String url);


    @POST
    Call<User> newLogin(@Url String url, @Header("Content-Type") String contentType,
                        @Body NewLoginPost request);


    /**
     * The numeric id is substituted into the path segment.
     */
    @GET("articles/{id}")
    Call<News> article(@Header(KEY) String key, @Path("id") int articleID);

    /**
     * Overload that loads an article from an address given by the caller instead of from an id.
     */
    @GET
    Call<News> article(@Header(KEY) String key, @Url String url);


    /**
     * Form-encoded, so token, avatar and fileName travel in the request body as fields, and the
     * avatar must already be a string.
     */
    @FormUrlEncoded
    @POST("users/avatar")
    Call<Object> uploadImage(@Header("key") String key,@Field("token") String token,@Field("avatar") String file,@Field("fileName") String fileName);


    /**
     * The credentials travel as query parameters of the POST rather than in a body, and the reply
     * is parsed as a User.
     */
    @POST("auth")
    Call<User> auth(@Header(KEY) String key, @Header("Content-Type") String contentType,
                    @Query("username") String email,
                    @Query("password") String password);


    /**
     * Signs in with an existing token instead of a username and password.
     */
    @POST("auth/token")
    Call<User> authToken(@Header(KEY) String key, @Header("Content-Type") String contentType,
                    @Query("token") String token
                    );



    @POST("auth/forgotPassword")
    Call<User> authForgotPassword(@Header(KEY) String key, @Header("Content-Type") String contentType,
                    @Query("email") String email
    );


    /**
     * Sends the social profile fields as query parameters and parses the reply into the login
     * dialog's response type.
     */
    @POST("auth/socialLogin")
    Call<LoginDialogSplash.MavenSocialResponse> authSocialLogin(@Header(KEY) String key, @Query("name") String name,
                                                                @Query("email") String email,
                                                                @Query("device") String device,
                                                                @Query("avatar") String avatar
    );

    /**
     * chave fills the path segment, while token, status and user go as query parameters.
     * PushRegistrationUtil.submitAuthorize calls this.
     */
    @GET("app/{chave}")
    Call<AppPushData> authorizeApp(@Header(KEY) String key, @Path ("chave")  String chave, @Query("token")  String token, @Query("status") String status, @Query("user") String user);

    /**
     * Every install detail goes as a query parameter. PushRegistrationUtil.submitInstall calls
     * this.
     */
    @GET("app")
    Call<AppPushData> installApp(@Header(KEY) String key, @Query("user")  String user, @Query("device")  String device, @Query("tipo") String tipo, @Query("versao") String versao, @Query("chave") String chave);

    @GET("radio")
    Call<ArrayList<Radio>> getRadios(@Header("key") String header);

    /**
     * Same search path as searchResults, but with basicFields=true fixed in the path and the reply
     * parsed as a PredictionResponse.
     */
    @GET("articles/search?basicFields=true")
    Call<PredictionResponse> predictionResults(@Header(KEY) String key, @Query("keywords") String keyword);

    @GET("articles/search")
    Call<Content> searchResults(@Header(KEY) String key, @Query("keywords") String keyword);


    /**
     * Posts the ep and status form fields to an address given by the caller.
     */
    @FormUrlEncoded
    @POST
    Call<List<VideotecaCategory>> getVideotecaCategory(@Url String url, @Field("ep") String cd, @Field("status") String data);


    /**
     * pg and categoria are sent as strings, so the caller converts page numbers to text first.
     */
    @FormUrlEncoded
    @POST
    Call<List<Videoteca>> getVideoteca(@Url String url, @Field("ep") String ep, @Field("status") String status, @Field("pg") String pg, @Field("categoria") String category);

    /**
     * Returns the raw body without parsing, so decoding is left to the caller.
     */
    @GET
    Call<ResponseBody>getGeneric(@Url String url);
    @GET
    Call<List<LibraryEventEditionItem>>getLibraryCover(@Header("key") String key,  @Url String url);

    @GET
    Call<LibraryEvent>getLibraryEvent(@Header("key") String key,  @Url String url);

    @GET
    Call<LibraryBook>getBooks(@Header("key") String key,  @Url String url);

    /**
     * Sends the event id as an idEvento header, and Retrofit writes the int as its decimal text.
     */
    @GET
    Call<LibraryEventEdition>getLibraryEventEdition(@Header("key") String key, @Header("idEvento") int idEvento, @Url String url);

    @GET
    Call<AppModel> getSubjects(@Url String url, @Query("cd") String cd,
                               @Query("data") String data, @Query("idEdicao") String idEdicao);

    /**
     * Here titulo and cpf travel as headers, whereas getCardClubUserData sends cpf as a query
     * parameter.
     */
    @GET
    Call<CardClub> getCardClub(@Header("key") String key, @Header("titulo") String titulo,
                               @Header("cpf") String cpf, @Url String url);

    @GET
    Call<CardClubUserData> getCardClubUserData (@Header("key") String key, @Url String url, @Query("cpf") String cpf);

    @FormUrlEncoded
    @POST
    Call<LibrarySearch> getLibraryFreeSearch(@Header("ep") String codEnt, @Header("key") String apiKey,
                                             @Field("pgNumber") int pgNumber, @Field("ordem") String ordem, @Field("cadernos") String cadernos,
                                             @Field("startDate") String startDate, @Field("endDate") String endDate, @Url String url,
                                             @Field("keyword") String keyword, @Field("exactKeyword") String exactKeyword,
                                             @Field("exactKeywords") String exactKeywords, @Field("removeKeyword") String rmWord,
                                             @Field("editionEd") String editionEd, @Field("agrupar") String agruparData);

    /**
     * The leading slash makes the path resolve from the host root, dropping any path in the base
     * URL. The Metadata object is converted into the body.
     */
    @POST("/user-metadata")
    Call<Object> metaData(@Header("Authorization") String authorization,  @Body Metadata metadata);

    @POST("/device/registerDevice")
    Call<RegisterDeviceResponse> registerDevice(@Header("Authorization") String authorization,  @Body RegisterDevice metadata);

    /**
     * Posts to the same path as registerDevice, but with a RegisterLocation body and an untyped
     * reply.
     */
    @POST("/device/registerDevice")
    Call<Object> registerLocation(@Header("Authorization") String authorization,  @Body RegisterLocation metadata);
}
