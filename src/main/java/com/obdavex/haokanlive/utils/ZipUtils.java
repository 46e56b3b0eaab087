package com.obdavex.haokanlive.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks downloaded zip archives (gift animation resources).
 */
public class ZipUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Extracts every entry of zipFile into destDir, keeping the archive's folder structure and
     * overwriting files that already exist. destDir is created when missing.
     *
     * @return true when the archive was read to the end and every entry was written; false when
     * zipFile is missing, destDir cannot be created, or an entry would land outside destDir
     * (such as "../x"), in which case extraction stops there.
     * @throws IOException when reading the archive or writing a file fails
     */
    public static boolean unzip(File zipFile, File destDir) throws IOException {
        if (zipFile == null || !zipFile.isFile() || destDir == null) {
            return false;
        }
        if (!destDir.exists() && !destDir.mkdirs()) {
            return false;
        }
        // The trailing separator stops "/a/dest2/x" from passing as inside "/a/dest".
        String destPath = destDir.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                // The canonical path resolves ".." and symlinks, and the check runs before
                // anything is written for the entry. Files from earlier entries stay in destDir.
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    // A directory that already exists is accepted.
                    if (!target.isDirectory() && !target.mkdirs()) {
                        return false;
                    }
                } else {
                    File parent = target.getParentFile();
                    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                        return false;
                    }
                    // Reads the current entry until it ends; the buffer is shared across entries.
                    copy(zip, target, buffer);
                }
                zip.closeEntry();
            }
            return true;
        } finally {
            // Closing here covers every return path, including an early false.
            zip.close();
        }
    }

    private static void copy(InputStream in, File target, byte[] buffer) throws IOException {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Only the file stream is closed; the zip stream stays open for the next entry.
            out.close();
        }
    }
}
