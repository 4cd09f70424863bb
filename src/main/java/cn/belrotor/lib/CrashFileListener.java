/*
 * Callback that receives each crash file before it is read.
 */
package cn.belrotor.lib;

import java.io.File;

public interface CrashFileListener {
    void onCrashFile(File crashFile);
}
