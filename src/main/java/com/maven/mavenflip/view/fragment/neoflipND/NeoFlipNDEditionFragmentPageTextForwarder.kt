/*
 * Posts page text to a LiveData, replacing null with an empty string; postValue allows calls off
 * the main thread.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import androidx.lifecycle.MutableLiveData

class NeoFlipNDEditionFragmentPageTextForwarder(
    private val liveData: MutableLiveData<String>
) : (String?) -> Unit {
    override fun invoke(text: String?) {
        if (text != null) {
            liveData.postValue(text)
        } else {
            liveData.postValue("")
        }
    }
}
