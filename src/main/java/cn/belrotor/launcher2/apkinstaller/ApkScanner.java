/*
 * Walks the folder tree depth first and gathers every file whose name ends in .apk in any letter
 * case, so "Game.APK" counts too, with its path as both key and value.
 */
package cn.belrotor.launcher2.apkinstaller;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * Finds the APK files in a folder and its subfolders.
 */
public class ApkScanner {
    /** The APK files under dir, by path; none when dir is missing. */
    public static Map<String, String> findApks(File dir) {
        // A TreeMap keeps the paths sorted, and the putAll merge of each subfolder's map keeps
        // that order.
        Map<String, String> apks = new TreeMap<String, String>();
        // listFiles gives null for a missing or unreadable folder, and the loop guard then ends at
        // once with the map still empty.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                apks.putAll(findApks(files[i]));
            } else if (files[i].getName().toLowerCase().endsWith(".apk")) {
                apks.put(files[i].getPath(), files[i].getPath());
            }
        }
        return apks;
    }
}
