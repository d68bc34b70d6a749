/*
 * Loads the subject list for an edition and date from an XML web service. It also keeps a file
 * cache of subjects and a remembered position in shared preferences. getArticles sends the request
 * asynchronously and returns LiveData that later holds the list, or null when the call fails or
 * any level of the parsed response is missing. setCache and getCache store and read the list as
 * JSON in the file "subjects" in the app cache directory. getCache expects setCache to have run
 * first, because reading a file that was never written throws. editionPageChanged is a separate
 * LiveData that callers set and observe.
 */
package com.maven.mavenflip.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.maven.mavenflip.R
import com.maven.mavenflip.model.neoflipND.AppModel
import com.maven.mavenflip.model.neoflipND.Subject
import com.maven.mavenflip.util.DateUtil
import com.maven.noticias.services.retro.MultiBuilderRetrofit
import java.io.File
import java.util.Date
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import retrofit.Callback
import retrofit.Response
import retrofit.Retrofit

@Suppress("BlockingMethodInNonBlockingContext")
class SubjectViewModel(application: Application) : AndroidViewModel(application) {

    var editionPageChanged = MutableLiveData<Int?>()
        set

    fun setCache(list: List<Subject>){
        val cacheFile = File(getApplication<Application>().applicationContext.cacheDir, "subjects")

        // writeText replaces the whole file on each call, so only the latest list is kept.
        cacheFile.writeText(Json.encodeToString(list))
    }

    fun getCache() : List<Subject> {
        val cacheFile = File(getApplication<Application>().applicationContext.cacheDir, "subjects")

        return Json.decodeFromString(cacheFile.readText())
    }

    fun getPositionCache() : Int{
        // Returns 0 when no position has been saved yet.
        return getApplication<Application>().applicationContext.getSharedPreferences("subject",
            Context.MODE_PRIVATE).getInt("subject_position", 0)
    }

    fun setPositionCache(index : Int){
        // commit writes synchronously, so the calling thread waits until the value is stored.
        getApplication<Application>().applicationContext.getSharedPreferences("subject",
            Context.MODE_PRIVATE).edit().putInt("subject_position", index).commit()
    }

    fun getArticles(
        date: Date, idEdition: String
    ): LiveData<List<Subject>?> {

        val magazines: MutableLiveData<List<Subject>?> = MutableLiveData<List<Subject>?>()

        val cd = getApplication<Application>().resources.getString(R.string.cd)
        // The date is formatted by DateUtil.formatServiceArticle and sent with the cd resource
        // value and the edition id.
        val day = DateUtil.formatServiceArticle(date)

        val urlSubjects: String = getApplication<Application>().resources.getString(R.string.neoFlipNDUrlMaterias)
        MultiBuilderRetrofit.buildXmlConverter(getApplication()).getSubjects(urlSubjects, cd, day, idEdition).enqueue(object : Callback<AppModel?>{
            override fun onResponse(response: Response<AppModel?>?, retrofit: Retrofit?) {
                // If the body, client or magazine is missing, the chain yields null, which
                // observers see the same way as a failed request.
                var article = response?.body()?.client?.magazine?.listSubject
                magazines.postValue(article)
            }

            override fun onFailure(t: Throwable?) {
                magazines.postValue(null)
            }
        })

        return magazines
    }
}
