/*
 * Clears the library fragment's kept progress indicator, icon and layout when the indicator being
 * recycled is the one it holds. A recycled row then no longer receives download updates through
 * those references, and the recycling of other rows leaves them alone.
 */
package com.maven.mavenflip.view.fragment.neoflip

import com.google.android.material.progressindicator.CircularProgressIndicator

internal class NeoFlipLibraryFragmentRecycledProgressRelease(private val fragment: NeoFlipLibraryFragment) : (CircularProgressIndicator) -> Unit {

    override fun invoke(count: CircularProgressIndicator) {
        if (count==fragment.progressTemp) {
            fragment.progressTemp=null
            fragment.imgTemp=null
            fragment.layoutTemp=null
        }
    }
}
