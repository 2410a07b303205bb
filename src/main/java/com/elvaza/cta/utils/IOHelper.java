/*
 * Static helpers that open read and write streams on the app's private files and on a folder under
 * the external storage root. A missing file or a path that cannot be opened gives null instead of
 * an exception. Callers must close the streams they get.
 */
package com.elvaza.cta.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Opens the app's files: the internal copy and an external copy. Each method returns null when
 * its stream cannot be opened.
 */
public class IOHelper {
    
    private static final String EXTERNAL_DIR = "Android/data/com.elvaza.cta/files";
    
    public static InputStream getFileInput(Context context, String filename) {
        try {
            return context.openFileInput(filename);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
    
    public static FileOutputStream getFileOutput(Context context, String filename) {
        try {
            // MODE_PRIVATE replaces an existing file's contents rather than appending to them.
            return context.openFileOutput(filename, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
    
    public static InputStream getExternalFileInput(String filename) {
        try {
            return new FileInputStream(new File(getExternalDir(), filename));
        } catch (FileNotFoundException e) {
            return null;
        }
    }
    
    public static FileOutputStream getExternalFileOutput(Context context, String filename) {
        File dir = getExternalDir();
        // Creates the external folder on the first write; if that fails, null is returned before
        // any stream is tried.
        if (!dir.isDirectory() && !dir.mkdirs())
            return null;
        try {
            return new FileOutputStream(new File(dir, filename));
        } catch (FileNotFoundException e) {
            return null;
        }
    }
    
    private static File getExternalDir() {
        // Resolved on every call, so it follows the current external storage root.
        return new File(Environment.getExternalStorageDirectory(), EXTERNAL_DIR);
    }
    
}
