package com.telvano.contactcard.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the phone's storage volumes (internal shared storage, SD cards).
 */
public class StorageUtils {

    public static ArrayList<Volume> getVolume(Context context) {
        ArrayList<Volume> list = new ArrayList<Volume>();
        // One app folder per mounted volume; the volume root is the part before "/Android/".
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 0; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/");
            if (index > 0) {
                path = path.substring(0, index);
            }
            Volume volume = new Volume();
            volume.path = path;
            if (Build.VERSION.SDK_INT >= 21) {
                volume.removable = Environment.isExternalStorageRemovable(dir);
                volume.state = Environment.getExternalStorageState(dir);
            } else {
                // Below 21 the first entry is the primary storage, the others are SD cards.
                volume.removable = i == 0 ? Environment.isExternalStorageRemovable() : true;
                volume.state = Environment.getStorageState(dir);
            }
            list.add(volume);
        }
        return list;
    }

    public static class Volume {
        private String path;
        private boolean removable;
        private String state;

        public String getPath() {
            return path;
        }

        public boolean isRemovable() {
            return removable;
        }

        public String getState() {
            return state;
        }
    }
}
