/*
 * Suspend block that downloads a video's icon from its URL and stores the bitmap in the fragment's
 * iconsVideo map under the given name; a null bitmap throws NullPointerException at the store.
 */
package com.maven.mavenflip.view.fragment

import com.maven.mavenflip.model.Video
import com.maven.mavenflip.util.ImageLoader

import kotlinx.coroutines.CoroutineScope

import java.net.URL

internal class PdfViewFragmentVideoIconLoader(
    private val video: Video,
    private val fragment: PdfViewFragment,
    private val name: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val icon = ImageLoader.readBitmapFromNetwork(URL(video.icon))
        fragment.iconsVideo[name] = icon!!
    }
}
