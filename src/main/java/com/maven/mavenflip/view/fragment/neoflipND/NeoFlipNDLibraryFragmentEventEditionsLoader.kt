/*
 * Loads the editions of a library event by id. It observes the view model's result for the app's
 * cd string resource and the given id, and relays each emitted list into a new LiveData. That
 * LiveData is returned at once, so callers receive it before any data arrives.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.maven.mavenflip.R
import com.maven.mavenflip.model.neoflipND.LibraryEventEditionItem
import com.maven.mavenflip.viewmodel.LibraryViewModel

internal class NeoFlipNDLibraryFragmentEventEditionsLoader(
    private val viewModel: LibraryViewModel,
    private val fragment: NeoFlipNDLibraryFragment
) : Function1<Int, LiveData<List<LibraryEventEditionItem>>> {

    override fun invoke(i: Int): LiveData<List<LibraryEventEditionItem>> {

        // Instancia o LiveData que receberá a lista de edições do evento
        val liveListIssue = MutableLiveData<List<LibraryEventEditionItem>>()

        viewModel.getLibraryEventEdition(fragment.getString(R.string.cd), i)
            .observe(fragment.viewLifecycleOwner) {

                // Repassa a lista recebida para o liveListIssue
                liveListIssue.postValue(it)

            }

        return liveListIssue

    }

}
