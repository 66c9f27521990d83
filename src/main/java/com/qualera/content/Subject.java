/*
 * Reports whether the dictionary content file is present in the assets.
 */
package com.qualera.content;

import com.qualera.gen.FileUtils;

/**
 * The dictionary content shipped in the assets.
 */
public class Subject {

    public static boolean isAvailable() {
        return FileUtils.assetExists("app/gcont.txt");
    }
}
