/*
 * Supplies news content to the UI through remote calls for one article, paged article lists, the
 * drawer menu and search. Each of these returns a LiveData that its callback fills later with the
 * body or null. It also keeps a local copy of the list in the "news-list" file in the cache
 * directory. setCache converts each News into the neoflipHarpers News model and writes it as JSON,
 * and getCache reads it back and converts it in reverse. A saved list position under "listnewstop"
 * in "news_preferences" goes with that cache, and clearCache resets both together.
 */
package com.maven.mavenflip.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.maven.mavenflip.MavenFlipApp
import com.maven.noticias.model.Content
import com.maven.noticias.model.DrawerItem
import com.maven.noticias.model.News
import com.maven.noticias.model.NewsThumb
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import retrofit.Retrofit
import java.io.File

class NewsViewModel(application: Application) : AndroidViewModel(application) {

    fun clearCache(){
        // The boolean returned by delete is ignored, so a missing file is not an error.
        File(getApplication<Application>().applicationContext.cacheDir,"news-list").delete()
        getApplication<Application>().getSharedPreferences("news_preferences", Context.MODE_PRIVATE).edit().run {
            // The stored position is reset along with the file, so a saved position is never
            // restored against a list that is gone.
            putInt("listnewstop", 0)
            apply()
        }
    }

    fun setListTop(top: Int){
        getApplication<Application>().getSharedPreferences("news_preferences", Context.MODE_PRIVATE).edit().run {
            putInt("listnewstop", top)
            apply()
        }
    }

    /**
     * Returns 0 when no position has been saved yet.
     */
    fun getListTop(): Int{
        return getApplication<Application>().getSharedPreferences("news_preferences", Context.MODE_PRIVATE).getInt("listnewstop", 0)
    }

    /**
     * Each call replaces the whole cached list, not appending to it.
     */
    fun setCache(list: List<News>){
        val file = File(getApplication<Application>().applicationContext.cacheDir,"news-list")

        val newsAux = list.map { news ->
            com.maven.mavenflip.model.neoflipHarpers.News().apply {
                title = news.title
                id = news.id.toInt()
                imgCover = news.thumb.pathThumb //without thumb->url
                text = news.summary
                // A null url is stored as an empty string, so after a round trip getCache returns
                // "" where the original had null.
                url = news.url ?: ""
            }
        }
        file.writeText(Json.encodeToString(newsAux))
    }

    fun getCache(): List<News>{
        val file = File(getApplication<Application>().applicationContext.cacheDir,"news-list")

        // A missing file yields an empty list, while unreadable JSON makes decodeFromString throw,
        // and this method does not catch it.
        val cache = if(file.exists())
            Json.decodeFromString<List<com.maven.mavenflip.model.neoflipHarpers.News>>(file.readText()) else emptyList()

        val list = cache.map { news ->
            News().apply {
                title = news.title
                id = news.id.toDouble()
                thumb = NewsThumb().apply {
                    pathThumb = news.imgCover
                }
                summary = news.text
                url = news.url
            }
        }
        return list
    }

    fun getNews(url: String): LiveData<News> {
        val result = MutableLiveData<News>()
        // The url argument is joined directly after this base with no separator added, so it must
        // supply its own leading slash.
        val mavenURLGlobal = MavenFlipApp.ROOT_URL + "maven-api/v1"

        MavenFlipApp.getService(0, getApplication()).article(MavenFlipApp.API_KEY, "$mavenURLGlobal$url").enqueue(object: retrofit.Callback<News> {
            override fun onResponse(response: retrofit.Response<News>?, retrofit: Retrofit) {
                if (response?.body() != null)
                    result.postValue(response.body() as News?)
                else
                    result.postValue(null)
            }

            override fun onFailure(t: Throwable) {
                result.postValue(null)
            }
        })

        return result
    }

    /**
     * Uses menu id 0 for the unfiltered list.
     */
    fun getListNews(page: Int): LiveData<List<News>>{
        return getListNews(0, page)
    }

    fun getListNews(menuId: Int, page: Int): LiveData<List<News>> {
        val result = MutableLiveData<List<News>>()
        MavenFlipApp.getService(0, getApplication()).articles(MavenFlipApp.API_KEY, menuId, page).enqueue(object: retrofit.Callback<Content> {
            override fun onResponse(response: retrofit.Response<Content>?, retrofit: Retrofit) {
                if (response?.body() != null)
                    // Only the news list inside the Content body is posted, and a missing body or
                    // failure posts null.
                    result.postValue(response.body().news)
                else
                    result.postValue(null)
            }

            override fun onFailure(t: Throwable) {
                result.postValue(null)
            }
        })

        return result
    }

    fun getMenu(): LiveData<List<DrawerItem>> {
        val result = MutableLiveData<List<DrawerItem>>()
        MavenFlipApp.getService(0, getApplication()).menuItems(MavenFlipApp.API_KEY, false).enqueue(object: retrofit.Callback<List<DrawerItem>>{
            override fun onResponse(response: retrofit.Response<List<DrawerItem>>?, retrofit: Retrofit) {
                if (response?.body() != null)
                    result.postValue(response.body())
                else
                    result.postValue(null)
            }

            override fun onFailure(t: Throwable) {
                result.postValue(null)
            }
        })

        return result
    }

    fun search(text: String): LiveData<List<News>> {
        val result = MutableLiveData<List<News>>()

        // The search text is sent as given, and results arrive as a Content body whose news list
        // is posted, or null on failure.
        MavenFlipApp.getService(0, getApplication()).searchResults(MavenFlipApp.API_KEY, text).enqueue(object: retrofit.Callback<Content> {
            override fun onResponse(response: retrofit.Response<Content>?, retrofit: Retrofit) {
                if (response?.body() != null)
                    result.postValue(response.body().news)
                else
                    result.postValue(null)
            }

            override fun onFailure(t: Throwable) {
                result.postValue(null)
            }
        })

        return result
    }
}
