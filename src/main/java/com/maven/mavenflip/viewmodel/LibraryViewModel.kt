/*
 * Loads library data from a remote service: edition covers, events, the editions of one event,
 * free-text search results and books. Each method reads the neoFlip boolean resource to choose
 * between two endpoint URL strings. It then starts an asynchronous call and returns a new LiveData
 * right away, which the callback fills later with postValue. The cover, event and event-edition
 * methods post an empty list when the body is missing or the call fails. Search and books post
 * null in those cases, so observers must handle both. No state is kept between calls, and each
 * call returns its own LiveData.
 */
package com.maven.mavenflip.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.model.neoflipND.LibraryBook
import com.maven.mavenflip.model.neoflipND.LibraryBookItem
import com.maven.mavenflip.model.neoflipND.LibraryEvent
import com.maven.mavenflip.model.neoflipND.LibraryEventEdition
import com.maven.mavenflip.model.neoflipND.LibraryEventEditionItem
import com.maven.mavenflip.model.neoflipND.LibraryEventItem
import com.maven.mavenflip.model.neoflipND.LibrarySearch
import com.maven.mavenflip.util.DateUtil
import retrofit.Retrofit
import java.util.Date

class LibraryViewModel(application: Application) : AndroidViewModel(application) {

    fun getLibraryCover(cd: String): LiveData<List<LibraryEventEditionItem>> {

        val result = MutableLiveData<List<LibraryEventEditionItem>>()
        val resource = getApplication<Application>().resources
        val urlLibraryCover =
            if(resource.getBoolean(R.bool.neoFlip)) resource.getString(R.string.neoFlipUrlAcervoCapa)
            else resource.getString(R.string.neoFlipNDUrlAcervoCapa)

        // enqueue returns at once, so result is still empty when returned, and observers get a
        // value only once this callback posts one.
        MavenFlipApp.getService(1, getApplication()).getLibraryCover(cd, urlLibraryCover).enqueue(object: retrofit.Callback<List<LibraryEventEditionItem>> {
            override fun onResponse(response: retrofit.Response<List<LibraryEventEditionItem>>?, retrofit: Retrofit) {
                // A null response and a response with a null body are treated alike and both
                // become an empty list.
                val editions = response?.body()
                if (editions != null)
                    result.postValue(editions)
                else
                    result.postValue(ArrayList())
            }

            override fun onFailure(t: Throwable) {
                // Observers cannot tell a failed call from a result with no editions, because both
                // arrive as an empty list.
                result.postValue(ArrayList())
            }
        })

        return result
    }

    fun getLibraryEvent(cd: String): LiveData<List<LibraryEventItem>> {

        val result = MutableLiveData<List<LibraryEventItem>>()
        val resource = getApplication<Application>().resources
        val urlLibraryEvent =
            if(resource.getBoolean(R.bool.neoFlip)) resource.getString(R.string.neoFlipUrlAcervoEventos)
            else resource.getString(R.string.neoFlipNDUrlAcervoEventos)

        MavenFlipApp.getService(1, getApplication()).getLibraryEvent(cd, urlLibraryEvent).enqueue(object: retrofit.Callback<LibraryEvent> {
            override fun onResponse(response: retrofit.Response<LibraryEvent>?, retrofit: Retrofit) {
                val editions = response?.body()
                if (editions != null)
                    // Only the event list inside the body is posted, not the wrapper object.
                    result.postValue(editions.listEvent)
                else
                    result.postValue(ArrayList())
            }

            override fun onFailure(t: Throwable) {
                result.postValue(ArrayList())
            }
        })

        return result
    }

    fun getLibraryEventEdition(cd: String, idEvent: Int): LiveData<List<LibraryEventEditionItem>> {

        val result = MutableLiveData<List<LibraryEventEditionItem>>()
        val resource = getApplication<Application>().resources
        val urlLibraryEventEdition =
            if(resource.getBoolean(R.bool.neoFlip)) resource.getString(R.string.neoFlipUrlAcervoEventosEdicoes)
            else resource.getString(R.string.neoFlipNDUrlAcervoEventosEdicoes)

        MavenFlipApp.getService(1, getApplication()).getLibraryEventEdition(cd, idEvent, urlLibraryEventEdition).enqueue(object: retrofit.Callback<LibraryEventEdition> {
            override fun onResponse(response: retrofit.Response<LibraryEventEdition>?, retrofit: Retrofit) {
                val editions = response?.body()
                if (editions != null)
                    // As with events, only the issue list inside the body is posted.
                    result.postValue(editions.listIssue)
                else
                    result.postValue(ArrayList())
            }

            override fun onFailure(t: Throwable) {
                result.postValue(ArrayList())
            }
        })

        return result
    }

    /**
     * Arguments are passed straight through to the service; group defaults to null, and most
     * filters may be null while keyWord may not.
     */
    fun getLibraryFreeSearch(
            ep: String?,
            cd: String?,
            keyWord: String,
            exactKeyword: String?,
            exactKeywords: String?,
            removeKeyword: String?,
            page: Int,
            order: String?,
            books: String?,
            startDate: Date?,
            endDate: Date?,
            ed: String?,
            group: String? = null
    ): LiveData<LibrarySearch> {

        val result = MutableLiveData<LibrarySearch>()
        val resource = getApplication<Application>().resources
        val urlLibraryFreeSearch =
            if(resource.getBoolean(R.bool.neoFlip)) resource.getString(R.string.neoFlipUrlAcervoPesquisa)
            else resource.getString((R.string.neoFlipNDUrlAcervoPesquisa))

        // The date range is widened to whole days: the start gets 00:00 and the end 23:59. For
        // example, passing the same day as startDate and endDate yields "<day> 00:00" and "<day>
        // 23:59", which covers that whole day. A null date stays null.
        val dateStart = if (startDate != null) "${DateUtil.formatServiceDefault(startDate)} 00:00" else null
        val dateEnd = if (endDate != null) "${DateUtil.formatServiceDefault(endDate)} 23:59" else null


        // The argument order here differs from this method's parameter order: page, order, books,
        // the dates and the URL come before the keyword arguments. It must match the service
        // method's signature, because several of these are same-typed strings that would be
        // swapped silently.
        MavenFlipApp.getService(1, getApplication())
        .getLibraryFreeSearch(ep, cd, page, order, books, dateStart, dateEnd, urlLibraryFreeSearch
                , keyWord, exactKeyword, exactKeywords, removeKeyword, ed, group)
        .enqueue(object: retrofit.Callback<LibrarySearch> {
            override fun onResponse(response: retrofit.Response<LibrarySearch>?, retrofit: Retrofit) {
                val search = response?.body()
                if (search != null)
                    result.postValue(search)
                else
                    result.postValue(null)
            }

            override fun onFailure(t: Throwable) {
                result.postValue(null)
            }
        })

        return result
    }

    fun getBooks(cd: String): LiveData<List<LibraryBookItem>>{

        val result = MutableLiveData<List<LibraryBookItem>>()
        val resource = getApplication<Application>().resources
        // Holds the books endpoint URL, chosen by the same neoFlip flag.
        val urlLibraryFreeSearch =
            if(resource.getBoolean(R.bool.neoFlip)) resource.getString(R.string.neoFlipUrlAcervoCadernos)
            else resource.getString(R.string.neoFlipNDUrlAcervoCadernos)

        MavenFlipApp.getService(1, getApplication()).getBooks(cd, urlLibraryFreeSearch)
        .enqueue(object: retrofit.Callback<LibraryBook> {
            override fun onResponse(response: retrofit.Response<LibraryBook>?, retrofit: Retrofit) {
                val search = response?.body()
                if (search != null)
                    // Only the book item list is posted; on a missing body or failure null is
                    // posted instead of an empty list.
                    result.postValue(search.listBookItem)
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
