/*
 * Logs a user in by one of two remote routes and checks an auth token. Each method returns
 * LiveData at once, and an asynchronous Retrofit callback fills it in later. login uses a JSON
 * POST when the urlNewLogin resource is non-empty. Otherwise it sends a GET to loginWebservice
 * with the credentials in the query, and the plain-text reply must read "true". Callers observe
 * the result, where null means login failed, including errors and empty responses. authLogin sends
 * a token to the authToken URL and emits true only when the reply text is exactly "true".
 */
package com.maven.mavenflip.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.model.NewLoginPost
import com.maven.mavenflip.model.User
import com.squareup.okhttp.ResponseBody
import java.net.URLEncoder
import retrofit.Callback
import retrofit.Response
import retrofit.Retrofit

// Login
class SecurityViewModel(application: Application) : AndroidViewModel(application) {

    fun login(userName: String, password: String): LiveData<User> {
        val liveData = MutableLiveData<User>()

        // The GET URL is built even when the POST route is taken. UTF-8 encoding stops characters
        // like & or = in credentials from breaking the query, so the user name "a&b" is sent as
        // "username=a%26b".
        val urlGet = getApplication<Application>().getString(R.string.loginWebservice) +
                "username=" + URLEncoder.encode(userName, "UTF-8") +
                "&password=" + URLEncoder.encode(password, "UTF-8")

        val urlPost = getApplication<Application>().resources.getString(R.string.urlNewLogin)

        // An empty urlNewLogin resource selects the GET route in the else branch.
        if (urlPost.isNotEmpty()) {
            MavenFlipApp.getService(0, getApplication()).newLogin(
                urlPost,
                "application/json",
                NewLoginPost(userName, password)
            ).enqueue(object : Callback<User>{
                @Suppress("KotlinConstantConditions")
                override fun onResponse(usuario: Response<User>?, retrofit: Retrofit?) {

                    // A missing response, body or nested usuario all post null and return early,
                    // so the !! below always sees a non-null value.
                    if (usuario?.body()?.usuario == null) {
                        liveData.postValue(null)
                        return
                    }
                    val usuario1 = usuario!!.body().usuario

                    val user = User()
                    user.id = usuario1.id
                    user.name = usuario1.nome
                    user.email = usuario1.email
                    // The nested user's token wins. The top-level body token is used only when the
                    // nested one is null or empty, and if both are empty, user.token keeps
                    // whatever User sets by default.
                    if (!usuario1.token.isNullOrEmpty()) {
                        user.token = usuario1.token
                    } else if (!usuario.body().token.isNullOrEmpty()) {
                        user.token = usuario.body().token
                    }

                    // An empty tipo falls back to "ASSINANTE".
                    user.type = usuario1.tipo.ifEmpty { "ASSINANTE" }
                    user.avatar = usuario1.foto

                    // postValue hands the User to observers on the main thread.
                    liveData.postValue(user)
                }

                override fun onFailure(t: Throwable?) {
                    liveData.postValue(null)
                }

            })
        }else{
            MavenFlipApp.getService(1, getApplication()).getGeneric(urlGet)
                .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(response: Response<ResponseBody>?, retrofit: Retrofit?) {
                    // The comparison ignores case, so "TRUE" succeeds but "true " with trailing
                    // whitespace fails. On success observers get a bare User() with no fields
                    // filled.
                    val success = response?.body()?.string()?.lowercase() == "true"
                    liveData.postValue(if(success) User() else null)
                }

                override fun onFailure(t: Throwable?) {
                    liveData.postValue(null)
                }
            })
        }

        return liveData
    }

    fun authLogin(token: String): LiveData<Boolean> {



        val liveData = MutableLiveData<Boolean>()

        val url = getApplication<Application>().resources.getString(R.string.authToken)

        val retro = MavenFlipApp.getService(1, getApplication())
            retro.newAuthToken(token, url).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(response: Response<ResponseBody>?, retrofit: Retrofit?) {
                    if(response?.body() != null){
                        // Unlike login's GET route, this comparison is exact and case-sensitive,
                        // so "True" posts false.
                        val text = response.body()?.charStream()?.readText()
                        liveData.postValue(text == "true")
                    }else{
                        liveData.postValue(false)
                    }
                }

                override fun onFailure(t: Throwable?) {
                    liveData.postValue(false)
                }

            })

        return liveData
    }
}
