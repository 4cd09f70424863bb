/*
 * Accepts only file names ending in .cr, the suffix CrashHandler gives the crash files it saves.
 */
package cn.belrotor.lib;

import java.io.File;
import java.io.FilenameFilter;

class CrashLogFilter implements FilenameFilter {
    final CrashHandler crashHandler;

    CrashLogFilter(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.endsWith(".cr");
    }

}
