/*
 * Downloads zipped edition bundles over HTTP and extracts them either into a per-edition folder
 * under the app's external Downloads directory or into the cache directory. It also builds the
 * matching paths to each bundle's index.html or PDF. unzip and unzipCache share one flow.
 * downloadBytes reads the whole response into memory, the bytes are written as a .zip beside the
 * target, and unzipLocal extracts them into a folder named after the file without ".zip". The
 * archive file is then deleted. The path methods rebuild those same folders, so they must stay in
 * step with the unzip methods. Failures are logged rather than thrown.
 */
package com.maven.mavenflip.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import android.util.Log
import com.maven.mavenflip.downloader.pdf.PdfFileExecute
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.util.zip.ZipInputStream

class ZipUtil {

    fun delete(context: Context, url: String, ed: String) {

        // The !! below throws NullPointerException when no name is extracted from the url.
        val pdf = PdfFileExecute.extractFileName(url)
        // This is the same folder unzip writes to. For example, edition "12" and "abc.zip" give
        // Downloads/12/abc/. replace removes every ".zip" occurrence, not only the suffix.
        val targetDirectory =
            "${context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)}${File.separator}${ed}${File.separator}${
                pdf!!.replace(
                    ".zip", ""
                )
            }${File.separator}"

        val file = File(targetDirectory)
        // Removes the extracted folder and everything in it. The edition folder itself is left in
        // place.
        file.deleteRecursively()

    }


    /**
     * Must match the output folder built in unzip, plus index.html.
     */
    fun getPathHtml(context: Context, url: String, ed: String): String {

        val pdf = PdfFileExecute.extractFileName(url)

        return "${context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)}${File.separator}${ed}${File.separator}${
            pdf!!.replace(
                ".zip", ""
            )
        }${File.separator}index.html"
    }

    /**
     * Must match the output folder built in unzipCache.
     */
    fun getPathHtmlCache(context: Context, url: String): String {

        val pdf = PdfFileExecute.extractFileName(url)

        return "${context.cacheDir}${File.separator}${
            pdf!!.replace(
                ".zip", ""
            )
        }${File.separator}index.html"
    }

    fun unzipCache(context: Context,  url: String) {

        // A failed download returns without telling the caller and leaves existing files
        // untouched.
        val array = downloadBytes(url) ?: return

        val pdf = PdfFileExecute.extractFileName(url)
        val path = "${context.cacheDir}${File.separator}"

        val zip = "${path}${pdf}"

        val output =
            "$path${
                pdf!!.replace(
                    ".zip",
                    ""
                )
            }${File.separator}"


        val file = File(zip)
        // The whole archive is held in memory before writing. writeBytes overwrites any earlier
        // file with the same name.
        file.writeBytes(array)

        unzipLocal(zip, output)

        // The archive is deleted even when extraction failed, since unzipLocal swallows its
        // errors.
        file.delete()
    }

    fun unzip(context: Context, url: String, ed: String) {

        val array = downloadBytes(url) ?: return

        val pdf = PdfFileExecute.extractFileName(url)
        val path =
            "${context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)}${File.separator}${ed}${File.separator}"

        val zip = "${path}${pdf}"

        val output =
            "$path${
                pdf!!.replace(
                    ".zip",
                    ""
                )
            }${File.separator}"


        // The edition folder may not exist before the first download into it.
        File(path).mkdirs()
        val file = File(zip)
        file.writeBytes(array)

        unzipLocal(zip, output)

        file.delete()

    }

    /**
     * Extracts entries one at a time in stream order, copying each file body through a small
     * buffer. Directory entries and missing parent folders are created on demand. Any I/O error
     * stops extraction and is only logged, leaving the files written so far in place.
     */
    private fun unzipLocal(zipFile: String, targetDirectory: String) {
        var count: Int
        val buffer = ByteArray(1024)
        try {
            val fis = FileInputStream(zipFile)
            val zis = ZipInputStream(fis)
            zis.use {
            // The trailing separator keeps a sibling folder such as "abc2" from passing the prefix
            // check for "abc".
            val canonicalTarget = File(targetDirectory).canonicalPath + File.separator
            while (true) {
                val ze = zis.nextEntry ?: break
                Log.v(
                    "Decompress", "Unzipping " + ze.name + " is directory? " + ze
                        .isDirectory
                )
                // Skip entries that would be written outside the target directory
                if (!File(targetDirectory + ze.name).canonicalPath.startsWith(canonicalTarget)) continue
                if (ze.isDirectory) {
                    dirChecker(targetDirectory + ze.name)
                } else {
                    val file = File(targetDirectory + ze.name)

                    // Archives may list files without separate directory entries, so the parent
                    // folders are created here.
                    if (file.parentFile.exists().not())
                        file.parentFile.mkdirs()

                    val fout = FileOutputStream(targetDirectory + ze.name)
                    // zis.read returns -1 at the end of the current entry, not of the whole
                    // archive, so each loop copies exactly one file.
                    fout.use { while (zis.read(buffer).also { count = it } != -1) fout.write(buffer, 0, count) }
                    fout.close()
                }
            }
            zis.close()
            }
        } catch (e: java.lang.Exception) {
            Log.e("Decompress", "unzip", e)
        }
    }

    private fun dirChecker(dir: String) {
        val f = File(dir)
        if (!f.isDirectory) {
            f.mkdirs()
        }
    }

    /**
     * Builds the local path for a downloaded PDF, creating Downloads/<edition> when missing. The
     * PDF file itself is neither created nor checked.
     */
    @SuppressLint("SdCardPath")
    fun getPdfPath(
        context: Context,
        uri: String?,
        edition: String
    ): String {

        val name = PdfFileExecute.extractFileName(uri)
        val parent = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString()

        val file = File("$parent/${edition}")

        if (file.parentFile.exists().not())
            file.parentFile.mkdirs()

        if (file.exists().not())
            file.mkdirs()

        return "${file.absolutePath}${File.separator}$name"
    }


    private fun downloadBytes(uri: String?): ByteArray? {
        return try {
            val url = URL(uri)
            val connection = url.openConnection()
            // These are 30-second connect and read timeouts. The read timeout applies to each
            // read, not to the whole download.
            connection.connectTimeout = 30000
            connection.readTimeout = 30000

            val dataIS = DataInputStream(connection.getInputStream())
            val array: ByteArray = dataIS.use { getBytesFromInputStream(it) }
            dataIS.close()
            array

        } catch (e: Exception) {
            // Returns null for any failure, including a malformed or null uri.
            Log.e("Debug", "FileUtil::downloadImage::URL: $uri message: ${e.message}")
            null
        }
    }

    private fun getBytesFromInputStream(inputStream: InputStream): ByteArray {

        val byteBuffer = ByteArrayOutputStream()
        val buffer = ByteArray(0xFFFF)

        var len: Int
        // Appends only the len bytes actually read on each pass until read reports -1 at the end
        // of the stream.
        while (inputStream.read(buffer).also { len = it } != -1) {
            byteBuffer.write(buffer, 0, len)
        }

        return byteBuffer.toByteArray()
    }
}
