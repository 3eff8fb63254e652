package com.mm.android.direct.commonmodule.utility;

import android.os.Environment;

import com.mm.android.direct.gdmssphone.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the app keeps its files (snapshots, recordings).
 */
public class StorageUtils {

    /** The app's folder on the shared storage, or its private folder when there is none. */
    public static String getRootPath() {
        MyApplication app = MyApplication.getInstance();
        File dir = app.getExternalFilesDir(null);
        return (dir != null ? dir : app.getFilesDir()).getAbsolutePath();
    }

    /** Two new paths in dir with one base name (the time now): [0] a video (.dav), [1] a picture (.jpg). */
    public static String[] createFilePaths(String dir) {
        String base = dir + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new String[] {base + ".dav", base + ".jpg"};
    }

    /** The shared storage is there to write on. */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** At least 10 MB are free where the files go. */
    public static boolean hasFreeSpace() {
        return new File(getRootPath()).getUsableSpace() >= 10L * 1024 * 1024;
    }
}
