/*
 * Makes sure a directory exists.
 */
package com.callenix.library.utils;

import java.io.File;

/**
 * 文件
 */
public class FileUtils {
    /**
     * 创建文件夹，包括上级文件夹
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        // False when the path is an existing file or cannot be created.
        return dir.isDirectory() || dir.mkdirs();
    }
}
