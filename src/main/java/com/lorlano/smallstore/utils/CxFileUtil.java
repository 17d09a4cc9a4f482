package com.lorlano.smallstore.utils;

import java.io.File;

public class CxFileUtil {

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }
}
