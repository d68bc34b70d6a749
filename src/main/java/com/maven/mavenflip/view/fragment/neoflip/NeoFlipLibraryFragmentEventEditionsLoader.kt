/*
 * Loads one page of a library event's editions for the fragment's cd and relays them to a new
 * LiveData that the caller can observe.
 */
package com.maven.mavenflip.view.fragment.neoflip

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.maven.mavenflip.model.neoflipND.LibraryEventEditionItem
import com.maven.mavenflip.viewmodel.LibraryViewModel

class NeoFlipLibraryFragmentEventEditionsLoader(
    private val viewModel: LibraryViewModel,
    private val fragment: NeoFlipLibraryFragment
) : (Int) -> LiveData<List<LibraryEventEditionItem>> {
    override fun invoke(idPage: Int): LiveData<List<LibraryEventEditionItem>> {
        // A new LiveData is made on each call, so each page request has its own stream.
        val liveListIssue = MutableLiveData<List<LibraryEventEditionItem>>()
        viewModel.getLibraryEventEdition(
            fragment.cd,
            idPage
        ).observe(
            fragment.viewLifecycleOwner
        ) { lst ->
            liveListIssue.postValue(lst)
        }
        // Returned at once and empty; it receives the list when the view model emits. Relaying
        // stops when the fragment's view is destroyed.
        return liveListIssue
    }
}
