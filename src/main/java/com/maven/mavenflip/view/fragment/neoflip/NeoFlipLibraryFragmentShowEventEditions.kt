/*
 * Opens the editions of a tapped library event. It stores the event, switches the fragment to its
 * Events view and reloads.
 */
package com.maven.mavenflip.view.fragment.neoflip

import com.maven.mavenflip.model.neoflipND.LibraryEventItem

class NeoFlipLibraryFragmentShowEventEditions(
    private val fragment: NeoFlipLibraryFragment
) : (LibraryEventItem) -> Unit {
    override fun invoke(issueItem: LibraryEventItem) {
        fragment.libraryEvent = issueItem

        // Back navigation from the events view returns to the dashboard.
        fragment.returnTypeView = NeoFlipLibraryFragment.NeoFlipLibraryTypeView.DashBoard
        fragment.typeView = NeoFlipLibraryFragment.NeoFlipLibraryTypeView.Events

        // Called after the event and view type are set, because loading reads them.
        fragment.loadManager()
    }
}
