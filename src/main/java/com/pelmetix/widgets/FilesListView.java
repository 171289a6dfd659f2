/*
 * Shows a directory's files in a ListView through a FilesAdapter created in each constructor. The
 * filter and the up entry can be changed, and a change that differs from the current setting posts
 * a ReloadTask instead of rebuilding the list at once. Static accessors expose the private state
 * and list building to the helper classes, which receive this view.
 */
package com.pelmetix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.FileItem;
import unnamed.FileSorter;
import unnamed.FilesAdapter;
import unnamed.Logger;
import unnamed.ReloadTask;
import unnamed.UiPoster;

public class FilesListView extends ListView {

    private FileFilter fileFilter;
    private File directory;
    /**
     * When true, a ".." entry for the parent directory comes first in the list.
     */
    private boolean showUp = true;
    private FilesAdapter adapter;

    public static ArrayList getFileList(FilesListView view, File directory) {
        return view.buildFileList(directory);
    }

    public static boolean isShowUpOf(FilesListView view) {
        return view.showUp;
    }

    public static FilesAdapter adapterOf(FilesListView view) {
        return view.adapter;
    }

    public static File directoryOf(FilesListView view) {
        return view.directory;
    }

    public FilesListView(Context context) {
        super(context);
        initAdapter();
    }

    public FilesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new FilesAdapter(this);
        setAdapter(adapter);
    }

    public void setFileFilter(FileFilter fileFilter) {
        // Repeating the same filter, by reference or by equals, causes no reload. A null filter
        // lists every entry.
        if (fileFilter == this.fileFilter) return;
        if (fileFilter != null && fileFilter.equals(this.fileFilter)) return;
        this.fileFilter = fileFilter;
        reload();
    }

    public void setShowUp(boolean showUp) {
        if (showUp == this.showUp) return;
        this.showUp = showUp;
        reload();
    }

    /**
     * Builds an optional ".." item, then the sorted listing. For example, with showUp true, "/"
     * has no parent, so it gets no up entry; "/sdcard" gets ".." pointing to "/".
     */
    private ArrayList buildFileList(File directory) {
        ArrayList result = new ArrayList();
        if (showUp && directory != null) {
            FileItem up = null;
            if (directory != null) {
                File parent = directory.getParentFile();
                if (parent != null)
                    up = new FileItem(parent, "..");
            }
            if (up != null)
                result.add(up);
        }

        if (directory != null && directory.exists()) {
            try {
                File[] files;
                if (fileFilter != null)
                    files = directory.listFiles(fileFilter);
                else
                    files = directory.listFiles();

                // If listFiles returns null, as it can for an unreadable directory, the sort
                // throws inside the try. The error is logged, and the list keeps only the up
                // entry.
                Arrays.sort(files, new FileSorter(this));

                for (File f : files) {
                    result.add(new FileItem(f));
                }
            } catch (Exception e) {
                Logger.e("listing exception: %s", e, directory.getAbsolutePath());
            }
        }
        return result;
    }

    private void reload() {
        // Posting defers the reload, so the work happens after the setter returns.
        UiPoster.post(new ReloadTask(this));
    }

}
