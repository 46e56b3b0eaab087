package com.obdavex.haokanlive.utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {

    /**
     * create dir by path: if path string is empty return false, if dir already exist return whether it is a directory
     */
    public static boolean createDirPath(String dirPath){
        return createDirectory(fileFromPath(dirPath));
    }

    /**
     * create dir by path: if dir already exist return whether it is a directory
     */
    public static boolean createDirectory(File dir) {
        // A null dir, for example from a blank path, is reported as failure.
        if (dir == null) return false;
        if (dir.exists()) {
            return dir.isDirectory();
        }
        // mkdirs creates any missing parents too and returns false if nothing was created.
        return dir.mkdirs(); //创建文件夹
    }

    /**
     * create file for path: create the dir if parent file not exist
     */
    public static boolean createFilePath(String filePath){
        return ensureFile(fileFromPath(filePath));
    }

    /**
     * returns file != null && file.exist()
     * @param file to check
     * @return if the file exist
     */
    public static boolean fileExists(File file){
        return file != null && file.exists();
    }

    /**
     * create file: if the file already exists, return whether it is a file, if failed return false
     * @return true or false
     */
    public static boolean ensureFile(File file) {
        if (file == null) return false;

        if (file.exists()) {
            // An existing directory at this path gives false, not a new file.
            return file.isFile();
        }

        File parent = file.getParentFile();
        if (!createDirectory(parent)) {
            return false;
        }

        boolean result = false;
        try {
            result = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * create or recreate file
     * deletes file if already exist, then create
     * @param file to be created
     * @return true if create sucess
     */
    public static boolean recreateFile(File file){
        if (file == null) return false;

        // An existing directory is not deleted; createNewFile then returns false.
        if (file.exists() && file.isFile()
                && !file.delete()) {
            return false;
        }

        File parent = file.getParentFile();
        if (!createDirectory(parent)) {
            return false;
        }

        boolean result = false;
        try {
            result = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    //  new 写路径相关

    public static boolean writeStreamToPath(String path, InputStream inputStream, boolean append){
        return writeStreamToFile(fileFromPath(path), inputStream, append);
    }

    /**
     * write stream to file
     *
     * @see {@link FileOutputStream#FileOutputStream(File, boolean)}
     *
     * @param file to write
     * @param inputStream to get data
     * @param append whether append to the existed file
     * @return write success: true write failed: false
     */
    public static boolean writeStreamToFile(File file, InputStream inputStream, boolean append) {
        if (file == null || inputStream == null) return false;

        boolean result = true;

        // Creates the file and parent directories first, so a later stream failure may leave an
        // empty file.
        if (!ensureFile(file)) return false;

        OutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file, append));
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((length = inputStream.read(buffer, 0, 1024)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Closes the caller's input stream too, so it cannot be reused after this call.
            closeQuietly(inputStream, outputStream);
        }

        return result;
    }

    /**
     * read file data to string(keep line separator)
     *
     * @param file to read: file not exist will return null
     * @param charsetName encode
     * @return if file not exist return null
     *         else return the string format of file
     */
    public static String readFileText(File file, String charsetName) {
        if (file == null) return null;

        String body = null;
        BufferedReader reader = null;
        try {
            StringBuilder builder = new StringBuilder();
            // A blank charset name falls back to the platform default charset.
            if (isBlank(charsetName)) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            } else {
                reader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(file), charsetName));
            }
            String currentLine;
            while ((currentLine = reader.readLine()) != null) {
                // Every line ending is rewritten as CRLF regardless of the file's own separators.
                builder.append(currentLine).append("\r\n");
            }
            // drop the trailing line separator, if any
            if (builder.length() >= 2) {
                // Removes only the last CRLF; an empty file gives "" and a missing file gives null
                // via the caught exception.
                builder.delete(builder.length() - 2, builder.length());
            }
            body = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }

        return body;
    }



    //  get file

    public static File fileFromPath(String path) {
        // Blank means null or whitespace only, so "  " also yields null.
        return isBlank(path) ? null : new File(path);
    }

    public static String getFileName(String path) {
        if (isBlank(path)) return path;
        int index = path.lastIndexOf(File.separator);
        // Splits on the platform separator only; without one the whole path is returned.
        return index == -1 ? path : path.substring(index + 1);
    }


    //  deal string

    public static boolean isBlank(String string) {
        return string == null || string.trim().length() == 0;
    }

    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    // Each close failure is logged and the rest are still closed.
                    c.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
