package com.maven.mavenflip.view.activity

import android.content.Context
import android.util.Log
import com.maven.mavenflip.downloader.pdf.PdfFileExecute
import java.io.File
import java.net.URL

/**
 * Downloads a file of the PDF reader (a page thumbnail) to the temporary path
 * PdfFileExecute.getPdfPathTemporary, where the reader looks for it. The file is written under
 * another name and renamed when complete, so the reader never shows a partial file.
 * Returns true when the file is there.
 */
fun downloadFile(context: Context, url: String): Boolean {
    val file = File(PdfFileExecute.getPdfPathTemporary(context, url))
    if (file.exists()) return true
    val part = File(file.path + ".part")
    return try {
        URL(url).openStream().use { input -> part.outputStream().use { input.copyTo(it) } }
        part.renameTo(file)
    } catch (e: Exception) {
        Log.e("Debug", "downloadFile::error::" + e.message + " url=$url")
        part.delete()
        false
    }
}
