/*
 * Extracts a zip file into a target directory, recreating the entries' folder tree. The
 * constructor creates the target directory; unzip then streams each entry and copies file entries
 * in 1 KB chunks.
 */
package com.maven.mavenflip.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
    /**
     * Entry names are appended directly to _location, so it needs a trailing separator.
     */
    private String _zipFile;
    private String _location;

    public Decompress(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;

        // An empty name makes the check create the base directory itself.
        _dirChecker("");
    }

    public void unzip() {
        try  {
            FileInputStream fin = null;
            ZipInputStream zin = null;
            try {
                fin = new FileInputStream(_zipFile);
                zin = new ZipInputStream(fin);

                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                    Log.v("Decompress", "Unzipping " + ze.getName() + " is directory? " + ze.isDirectory());

                    if(ze.isDirectory()) {
                        // Directory entries only create folders; no data is read from them.
                        _dirChecker(ze.getName());
                    } else {
                        FileOutputStream fout = null;
                        try{
                            String pathExtr =  _location + ze.getName();
                            File file = new File(pathExtr);
                            if (!file.getParentFile().exists())
                                file.getParentFile().mkdirs();

                            // An entry whose canonical path falls outside _location throws; the
                            // catch below logs it and moves on to the next entry.
                            if (!file.getCanonicalPath().startsWith(_location)) {
                                throw new Exception("Zip Path Traversal Vulnerability");
                            }

                            fout = new FileOutputStream(pathExtr);
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = zin.read(buffer)) != -1) {
                                fout.write(buffer, 0, len);
                            }

                        }catch (Exception e){
                            // Errors on one entry are logged and extraction continues with the
                            // next entry.
                            Log.e("maven debug", "Erro ao descompactar " + ze.getName() + " : " + e.getMessage());
                        }finally{
                            // The entry is closed and its output released even when writing fails,
                            // so the next getNextEntry starts cleanly.
                            zin.closeEntry();
                            if (fout != null) {
                                fout.close();
                            }
                        }
                    }

                }

            } finally {
                if (zin != null) {
                    zin.close();
                }

                if (fin != null) {
                    fin.close();
                }
            }

        } catch(Exception e) {
            // Failure to open or read the archive itself ends extraction; files written so far
            // remain.
            Log.e("Decompress", "unzip", e);
        }

    }

    private void _dirChecker(String dir) {
        File f = new File(_location + dir);

        // mkdirs also creates missing parents; an existing directory is left as is.
        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }

    private void ensureZipPathSafety(final File outputFile, final String destDirectory) throws Exception {

        File destinationDir = new File(destDirectory);
        String destinationDirCanonicalPath = destinationDir.getCanonicalPath();
        String outputFilcanonicalPath = outputFile.getCanonicalPath();

        // Comparing canonical paths resolves ".." segments, so a name like "../x" lands outside
        // the destination and throws.
        if(!outputFilcanonicalPath.startsWith(destinationDirCanonicalPath)) {
			throw new Exception("Found Zip Path Traversal Vulnerability");
		}

	}
}
