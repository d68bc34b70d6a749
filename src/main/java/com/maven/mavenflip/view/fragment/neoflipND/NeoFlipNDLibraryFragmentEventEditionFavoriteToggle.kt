/*
 * Passes a tapped event edition's ed, page id, thumbnail, date time value and title, together with
 * its icon view, to the library fragment's checkFavorite.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import android.widget.ImageView
import com.maven.mavenflip.model.neoflipND.LibraryEventEditionItem

internal class NeoFlipNDLibraryFragmentEventEditionFavoriteToggle(private val fragment: NeoFlipNDLibraryFragment): (ImageView, LibraryEventEditionItem) -> Unit {

    override fun invoke(img: ImageView, issue: LibraryEventEditionItem) {

        fragment.checkFavorite(img, issue.ed, issue.pageId, issue.thumb, issue.date.time, issue.title)

    }

}
