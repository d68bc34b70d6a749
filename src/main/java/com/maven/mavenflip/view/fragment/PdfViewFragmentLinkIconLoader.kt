/*
 * Suspend block that downloads a link's icon from its URL and stores the bitmap in the fragment's
 * iconsLink map under the given name; a null bitmap throws NullPointerException at the store.
 */
package com.maven.mavenflip.view.fragment

import com.maven.mavenflip.model.Link
import com.maven.mavenflip.util.ImageLoader

import kotlinx.coroutines.CoroutineScope

import java.net.URL

internal class PdfViewFragmentLinkIconLoader(
    private val link: Link,
    private val fragment: PdfViewFragment,
    private val name: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val icon = ImageLoader.readBitmapFromNetwork(URL(link.icon))
        fragment.iconsLink[name] = icon!!
    }
}
