package com.veltebex.job.common.util;

import java.io.File;

public class ImageTools {

    /**
     * Deletes every file in the given folder; the folder itself stays.
     */
    public static void deleteAllPhoto(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isFile()) file.delete();
        }
    }
}
