/*
 * Adds nothing to RalvotoHomeFolderInfo: both constructors pass an intent or a stored row straight
 * through, so behaviour and storage are the parent's.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;

/**
 * The built-in folder of recommended apps, for the action
 * "mobi.ralvoto.launcher6i.hub.application.folder".
 */
public class AppHubFolderInfo extends RalvotoHomeFolderInfo {

    public AppHubFolderInfo(Intent intent) {
        super(intent);
    }

    public AppHubFolderInfo(ContentValues values) {
        super(values);
    }
}
