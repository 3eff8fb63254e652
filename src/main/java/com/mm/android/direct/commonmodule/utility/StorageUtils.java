package com.mm.android.direct.commonmodule.utility;

import com.mm.android.direct.gdmssphone.MyApplication;

import java.io.File;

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
}
