/*
 * Queries the device media store for images, videos or both, newest first, and groups the rows
 * into folders for a chooser screen. The loader id picks the selection clause. onLoadFinished
 * rebuilds the folder list: index 0 is a root folder that gets every accepted item, and each later
 * entry holds the items of one parent directory. Each accepted item goes to the callback's
 * isSelectByConfig as it is read, and the whole list then goes once to onData. The root may start
 * with a null entry, used for the camera cell.
 */
package com.callenix.library.chooser.comm;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.callenix.library.chooser.ChooserConfig;
import com.callenix.library.chooser.bean.Folder;
import com.callenix.library.chooser.bean.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * 遍历媒体资源
 */
public class MediaLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    private Context mContext;
    private DataCallback mCallback;
    /**
     * Column order matters: onLoadFinished and the sort clause read these by position, so 0 is the
     * path, 2 is the date added, and so on.
     */
    private String[] MEDIA_PROJECTION = {
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns._ID
    };
    /**
     * Index 0 always holds rootFolder. hasDir searches from index 1, and the same list instance is
     * handed to the callback.
     */
    private ArrayList<Folder> folders = new ArrayList<>();
    private Folder rootFolder;

    public MediaLoader(Context context, DataCallback callback, String title, boolean isCamera) {
        this.mContext = context;
        this.mCallback = callback;
        // The title comes from the caller, so "图片" gives a root named "所有图片".
        rootFolder = new Folder("所有" + title);
        // The null item is kept through every reload and shows the camera cell at the head of the
        // root grid.
        if (isCamera) {
            //图片或者视频 添加拍照
            rootFolder.medias.add(null);
        }
        folders.add(rootFolder);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        String selection = selection(id);
        // The "external" files table covers all file types; the selection clause narrows it to
        // images and/or videos.
        Uri ALLImagesUri = MediaStore.Files.getContentUri("external");
        CursorLoader cursorLoader = new CursorLoader(mContext,
                ALLImagesUri, MEDIA_PROJECTION, selection, null,
                MEDIA_PROJECTION[2] + " DESC");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader delivers again after a media store change or to a recreated screen: the lists
        // start over, keeping the root and its camera cell, and the loader's own cursor (which it
        // closes itself) is read from the start.
        folders.subList(1, folders.size()).clear();
        // retainAll with a singleton null removes every real item and keeps the camera null if one
        // was added.
        rootFolder.medias.retainAll(Collections.singleton(null));
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            String path = data.getString(data.getColumnIndexOrThrow(MEDIA_PROJECTION[0]));
            String name = data.getString(data.getColumnIndexOrThrow(MEDIA_PROJECTION[1]));
            long dateTime = data.getLong(data.getColumnIndexOrThrow(MEDIA_PROJECTION[2]));
            int mediaType = data.getInt(data.getColumnIndexOrThrow(MEDIA_PROJECTION[3]));
            long size = data.getLong(data.getColumnIndexOrThrow(MEDIA_PROJECTION[4]));
            // Rows with a zero size or no path are skipped before any file check.
            if (size < 1 || path == null) {
                continue;
            }
            // This is a suffix test in any case with no dot, so "a.JPG" and "xjpg" both pass.
            String lowerPath = path.toLowerCase(Locale.ROOT);
            if (lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg") || lowerPath.endsWith("png") || lowerPath.endsWith("mp4") || lowerPath.endsWith("gif")) {
                File file = new File(path);
                // Rows whose file no longer exists on disk are dropped, so stale index entries do
                // not reach the grid.
                if (file.exists()) {
                    Media media = new Media(path, name, dateTime, mediaType);
                    rootFolder.medias.add(media);
                    String parentPath = file.getParent();
                    // Items are grouped by parent directory; "/sdcard/DCIM/Camera/a.jpg" goes to a
                    // folder with path "/sdcard/DCIM/Camera" named "Camera", which is created on
                    // first sight.
                    int index = hasDir(parentPath);
                    if (index != -1) {
                        Folder folder = folders.get(index);
                        folder.medias.add(media);
                    } else {
                        Folder folder = new Folder(new File(parentPath).getName());
                        folder.path = parentPath;
                        folder.medias.add(media);
                        folders.add(folder);
                    }
                    if (mCallback != null) {
                        mCallback.isSelectByConfig(media);
                    }
                }
            }
        }
        if (mCallback != null) {
            mCallback.onData(folders);
        }
        mContext = null;
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Maps the loader id to a WHERE clause; the combined case gives "media_type=1 OR
     * media_type=3".
     */
    public String selection(int id) {
        String selection;
        if (id == ChooserConfig.TYPE_IMAGE) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (id == ChooserConfig.TYPE_VIDEO) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        } else {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " +
                    MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        return selection;
    }

    /**
     * 查询是否有这个文件夹，没有返回 -1
     */
    public int hasDir(String dir) {
        // A linear scan that starts after the root, so the cost grows with the number of folders
        // found.
        for (int i = 1; i < folders.size(); i++) {
            Folder folder = folders.get(i);
            if (folder.equals(dir)) {
                return i;
            }
        }
        return -1;
    }
}
