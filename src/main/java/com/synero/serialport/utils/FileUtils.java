package com.synero.serialport.utils;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the file or directory at path with everything below it. Returns true when nothing is
     * left there, also when the path did not exist.
     */
    public static boolean deleteDir(String path) {
        return deleteDir(new File(path));
    }

    private static boolean deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
