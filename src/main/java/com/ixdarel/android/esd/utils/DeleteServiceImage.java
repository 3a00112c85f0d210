package com.ixdarel.android.esd.utils;

import java.io.File;

/**
 * Removes the local temporary pictures once they are uploaded.
 */
public class DeleteServiceImage {

    /**
     * A null path does nothing; a failed or missing delete is ignored.
     */
    public static void deleFile(String localPath) {
        if (localPath == null) {
            return;
        }
        new File(localPath).delete();
    }

    // The server has no known endpoint to remove a replaced picture, and keeping the old file there
    // is harmless, so these two (called with CSV paths or with one path, often null) do nothing.
    public static void deleServiceImg(String serverPaths) {
    }

    public static void deleServiceImgone(String serverPath) {
    }
}
