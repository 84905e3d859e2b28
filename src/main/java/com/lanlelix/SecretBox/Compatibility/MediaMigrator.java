/*
 * Moves media from the older hidden root into the current one, folder by folder. isMigrationNeeded
 * tests for the old root. Move must run before removeOldDirectories, which deletes the old tree
 * with whatever it still holds.
 */
package com.lanlelix.SecretBox.Compatibility;

import android.content.Context;

import com.lanlelix.SecretBox.objects.Global;
import com.lanlelix.SecretBox.utils.Utility;

import java.io.File;

/** The older version kept its media unencrypted under .SecretBox, in the same four folders. */
public class MediaMigrator {
    private static final String[] FOLDERS = {"Images", "Videos", "Audios", "Documents"};

    private static File oldRoot() {
        return new File(Global.SDCARD_PATH + "/.SecretBox");
    }

    public static boolean isMigrationNeeded() {
        return oldRoot().exists();
    }

    public static void Move(Context context) {
        for (String folder : FOLDERS) {
            File[] files = new File(oldRoot(), folder).listFiles();
            // A missing old folder gives null and is skipped.
            if (files == null) continue;
            Utility.createDirectories("/SecretBox/" + folder);
            for (File file : files) {
                // Only plain files move; subfolders stay behind.
                if (file.isFile()) file.renameTo(new File(Global.SDCARD_PATH + "/SecretBox/" + folder, file.getName()));
            }
        }
    }

    public static void removeOldDirectories() {
        Utility.deleteDirectory(oldRoot());
    }
}
