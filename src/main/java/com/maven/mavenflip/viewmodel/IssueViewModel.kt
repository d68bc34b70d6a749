/*
 * Exposes remote lookups for issues, page text, video library entries and card club data, plus one
 * local issue list, to the UI. Each remote method builds its own MutableLiveData, enqueues an
 * asynchronous call on the service from MavenFlipApp.getService and returns the LiveData at once,
 * so the value arrives later through postValue. XML responses go through IssuesXmlParser and
 * PagesXmlParser, while the video and card club calls receive typed bodies. Every onFailure posts
 * null, as do missing bodies and error bodies, so observers must read null as nothing available.
 * No state is shared between calls.
 */
package com.maven.mavenflip.viewmodel

import android.app.Application
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.model.Videoteca
import com.maven.mavenflip.model.VideotecaCategory
import com.maven.mavenflip.model.neoflipND.CardClub
import com.maven.mavenflip.model.neoflipND.CardClubUserData
import com.maven.mavenflip.parser.IssuesXmlParser
import com.maven.mavenflip.parser.PagesXmlParser
import com.squareup.okhttp.ResponseBody

import retrofit.Callback
import retrofit.Response
import retrofit.Retrofit

class IssueViewModel(application: Application) : AndroidViewModel(application)  {

    /**
     * Returns the whole response body as one string; the LiveData stays unset until the call
     * completes, then holds the text or null.
     */
    public fun getPageText(url : String) : LiveData<String>{
        var data : MutableLiveData<String> = MutableLiveData<String>()

        val service = MavenFlipApp.getService(1, getApplication())

        val call = service.getGeneric(url)
        // enqueue returns immediately, and postValue works from whichever thread the callback runs
        // on, so the caller only sees the result by observing the LiveData.
        call.enqueue(object : Callback<ResponseBody> {
            public override fun onResponse(response: Response<ResponseBody?>?, retrofit: Retrofit) {
                var body = response?.body()

                if (body != null) {
                    // readText drains the stream to its end, so the body cannot be read a second
                    // time afterwards.
                    var b = body.charStream().readText()
                    data.postValue(b)
                }else{
                    data.postValue(null)
                }
            }

            override fun onFailure(t: Throwable?) {
                data.postValue(null)
            }
        })

        return data
    }

    /**
     * An empty parsed list is posted as null rather than as an empty list, so observers cannot
     * tell an issue-less response from a failed request.
     */
    public fun getIssuesByUrl(url : String) : LiveData<List<Issue>>{
        var data : MutableLiveData<List<Issue>> = MutableLiveData<List<Issue>>()

        val service = MavenFlipApp.getService(1, getApplication())

        val call = service.getGeneric(url)
        call.enqueue(object : Callback<ResponseBody> {
            public override fun onResponse(response: Response<ResponseBody?>?, retrofit: Retrofit) {
                var body = response?.body()

                if (body != null) {
                    var issueParser  = IssuesXmlParser()

                    var issues = issueParser.parseXml(body.byteStream()) as ArrayList<Issue>

                    if(issues.size > 0) {
                        data.postValue(issues)
                    }else{
                        data.postValue(null)
                    }
                }else{
                    data.postValue(null)
                }
            }

            override fun onFailure(t: Throwable?) {
                data.postValue(null)
            }
        })

        return data
    }


    /**
     * Unlike the other methods this one is synchronous: it returns allIssue from the read-only
     * datasource directly on the caller's thread instead of through LiveData.
     */
    public fun getIssues(): List<Issue> {
        var l = (getApplication() as MavenFlipApp).getDatasourceReadonly().allIssue
        return l
    }

    /**
     * Combines two parses of one response: the issue list supplies the issue, and the pages parse
     * of the same XML supplies its indexes and pages. Example: cd "A" and ed "5" give the
     * urlWebservicePublish value followed by "?cd=A&ed=5".
     */
    public fun getIssueFull(cd: String, ed: String): LiveData<Issue> {
        var data = MutableLiveData<Issue>()

        val url = getApplication<Application>().getResources().getString(R.string.urlWebservicePublish) + "?cd=" + cd + "&ed=" + ed + ""

        val service = MavenFlipApp.getService(1, this.getApplication())
        val call = service.getGeneric(url)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(response: Response<ResponseBody?>?, retrofit: Retrofit) {
                var body = response?.body()

                if (body != null) {
                    var issueParser  = IssuesXmlParser()
                    val bytes = body.bytes() // read once: both parsers need the whole XML
                    var issues = issueParser.parseXml(bytes.inputStream()) as ArrayList<Issue>

                    if(issues.size > 0) {
                        // Only the first parsed issue is used; any further entries in the response
                        // are ignored.
                        var issue = issues.get(0)

                        var pagesParser = PagesXmlParser()
                        // A fresh stream over the same byte array is needed here because the first
                        // parser has already consumed its own stream.
                        var issueFull = pagesParser.parseXml(bytes.inputStream())
                        // Only indexes and pages are copied over; every other field of the posted
                        // issue comes from IssuesXmlParser.
                        issue.indexes = issueFull.indexes
                        issue.pages = issueFull.pages

                        data.postValue(issue)
                    }else{
                        data.postValue(null)
                    }

                }else{
                    data.postValue(null)
                }
            }

            override fun onFailure(t: Throwable?) {
                data.postValue(null)
            }
        })

        return data
    }

    /**
     * Same request shape as getIssueFull, but cd comes from the R.string.cd resource and only the
     * issue list is parsed, so indexes and pages are not filled in from PagesXmlParser.
     */
    public fun getIssue(ed: String): LiveData<Issue> {
        var data : MutableLiveData<Issue> = MutableLiveData<Issue>()//Load single Issue

        val cd: String = getApplication<Application>().getResources().getString(R.string.cd)
        val url = getApplication<Application>().getResources().getString(R.string.urlWebservicePublish) + "?cd=" + cd + "&ed=" + ed + ""

        val service = MavenFlipApp.getService(1, this.getApplication())
        val call = service.getGeneric(url)

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(response: Response<ResponseBody?>?, retrofit: Retrofit) {
                var body = response?.body()

                if (body != null) {
                    var issueParser: IssuesXmlParser = IssuesXmlParser()
                    var issues = issueParser.parseXml(body.byteStream()) as ArrayList<Issue>
                    if (issues.size > 0) {
                        data.postValue(issues.get(0));
                    } else {
                        data.postValue(null);
                    }

                } else {
                    data.postValue(null);
                }
            }

            override fun onFailure(t: Throwable?) {
                data.postValue(null)
            }
        })

        return data
    }

    /**
     * Queries with "&ano=" instead of "&ed=" and posts every parsed issue of the response, with an
     * empty list posted as null.
     */
    public fun getIssueYear(ano: String): LiveData<List<Issue>> {
        var data = MutableLiveData<List<Issue>>()

        val cd = getApplication<Application>().getResources().getString(R.string.cd)
        val url = getApplication<Application>().getResources().getString(R.string.urlWebservicePublish) + "?cd=" + cd + "&ano=" + ano + ""

        val service = MavenFlipApp.getService(1, this.getApplication())

        val call = service.getGeneric(url)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(response: Response<ResponseBody?>?, retrofit: Retrofit) {
                var body = response?.body()

                if (body != null) {
                    var issueParser  = IssuesXmlParser()
                    var issues = issueParser.parseXml(body.byteStream()) as ArrayList<Issue>

                    if(issues.size > 0) {
                        data.postValue(issues)
                    }else{
                        data.postValue(null)
                    }
                }else{
                    data.postValue(null)
                }
            }

            override fun onFailure(t: Throwable?) {
                data.postValue(null)
            }
        })

        return data
    }

    /**
     * Parses only the pages XML and posts whatever PagesXmlParser returns, with no empty-result
     * check, unlike the issue list methods.
     */
    public fun getPages(cd: String, ed: String): LiveData<Issue> {
        var data = MutableLiveData<Issue>()

        var url: String = getApplication<Application>().getResources().getString(R.string.urlWebservicePublish) + "?cd=" + cd + "&ed=" + ed;

        val sendUsername = getApplication<Application>().getResources().getString(R.string.send_username_to_service);
        // The flag is a string resource compared as text, so only the exact value "true" adds the
        // username; "TRUE" or anything else leaves it out.
        if("true".equals(sendUsername)){
            var config = (getApplication() as MavenFlipApp).getDatasourceReadonly().getConfig("USER");
            // An empty stored USER config adds nothing. Uri.encode escapes the value for the query
            // string, e.g. "a b" is appended as "&username=a%20b".
            if (config.length > 0 ) {
                url+="&username=" + Uri.encode(config);
            }
        }

        val service = MavenFlipApp.getService(1, this.getApplication())
        val call = service.getGeneric(url)

        call.enqueue(object : Callback<ResponseBody> {
            public override fun onResponse(response: Response<ResponseBody?>?, retrofit: Retrofit) {
                var body = response?.body()

                if (body != null) {
                    var pagesParser = PagesXmlParser()
                    var issue = pagesParser.parseXml(body.byteStream())

                    data.postValue(issue)
                }else{
                    data.postValue(null)
                }
            }

            override fun onFailure(t: Throwable?) {
                data.postValue(null)
            }
        })

        return data
    }

    /**
     * Receives a typed List<Videoteca> body instead of XML. A null idCategory is sent as "0"; e.g.
     * page 2 with no category passes "2" and "0" along with uri, newLayoutIssueEP and "S".
     */
    fun getVideoteca(page: Int, idCategory: Int?, uri: String): LiveData<List<Videoteca>> {
        var context = getApplication<Application>()

        var data = MutableLiveData<List<Videoteca>>()
        val newLayoutIssueEP = context.resources.getString(R.string.newLayoutIssueEP)

        var idC = idCategory?.toString() ?: "0"

        val call = MavenFlipApp.getService(1, context).getVideoteca(uri, newLayoutIssueEP, "S", page.toString(), idC);
        call.enqueue(object : Callback<List<Videoteca>> {
            override fun onResponse(response: Response<List<Videoteca>>?, retrofit: Retrofit) {
                // A non-null errorBody marks an unsuccessful HTTP response, which is posted as
                // null; otherwise the converted body is posted as is.
                if (response?.errorBody() != null) {
                    data.postValue(null)
                } else {
                    data.postValue(response!!.body())
                }
            }

            override fun onFailure(t: Throwable?) {
                data.postValue(null)
            }
        })

        return data
    }

    /**
     * Same request and error handling as getVideoteca, without the page and category arguments.
     */
    fun getVideotecaCategory(uri: String): LiveData<List<VideotecaCategory>> {
        var context = getApplication<Application>()

        var data = MutableLiveData<List<VideotecaCategory>>()
        val newLayoutIssueEP = context.resources.getString(R.string.newLayoutIssueEP)

        val call = MavenFlipApp.getService(1, context).getVideotecaCategory(uri, newLayoutIssueEP, "S");
        call.enqueue(object : Callback<List<VideotecaCategory>> {
            override fun onResponse(response: Response<List<VideotecaCategory>>?, retrofit: Retrofit) {
                if (response?.errorBody() != null) {
                    data.postValue(null)
                } else {
                    data.postValue(response!!.body())
                }
            }

            override fun onFailure(t: Throwable?) {
                data.postValue(null)
            }
        })

        return data
    }

    /**
     * The club URL is read from the neoFlipNDUrlClubeAssinante resource and passed to the service
     * with cd, title and cpf; a null title is passed on unchanged.
     */
    fun getCardClub(cd: String, cpf: String, title: String?) : LiveData<CardClub> {
        var context = getApplication<Application>()
        val url = getApplication<Application>().getResources().getString(R.string.neoFlipNDUrlClubeAssinante)

        var data = MutableLiveData<CardClub>()

        val call = MavenFlipApp.getService(1, context).getCardClub(cd, title, cpf, url);
        call.enqueue(object : Callback<CardClub> {
            override fun onResponse(response: Response<CardClub>?, retrofit: Retrofit) {
                if (response?.errorBody() != null) {
                    data.postValue(null)
                } else {
                    data.postValue(response!!.body())
                }
            }

            override fun onFailure(t: Throwable?) {
                data.postValue(null)
            }
        })

        return data
    }

    /**
     * Same error handling as getCardClub, with the URL taken from the neoFlipNDUrlCPFDados
     * resource; a null cpf is passed on unchanged.
     */
    fun getCardClubUserData(cd: String, cpf: String?) : LiveData<CardClubUserData> {
        var context = getApplication<Application>()
        val url = getApplication<Application>().getResources().getString(R.string.neoFlipNDUrlCPFDados)

        var data = MutableLiveData<CardClubUserData>()

        val call = MavenFlipApp.getService(1, context).getCardClubUserData(cd, url, cpf);
        call.enqueue(object : Callback<CardClubUserData> {
            override fun onResponse(response: Response<CardClubUserData>?, retrofit: Retrofit) {
                if (response?.errorBody() != null) {
                    data.postValue(null)
                } else {
                    data.postValue(response!!.body())
                }
            }

            override fun onFailure(t: Throwable?) {
                data.postValue(null)
            }
        })

        return data
    }

}
