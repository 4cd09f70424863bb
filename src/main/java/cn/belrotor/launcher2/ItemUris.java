/*
 * Builds content URIs for the settings provider table whose path name is held in iconName, which
 * can be changed at runtime.
 */
package cn.belrotor.launcher2;

import android.net.Uri;
import android.provider.BaseColumns;

final class ItemUris implements BaseColumns {

    private static String iconName = "customicon";
    
    static Uri notifyUri = Uri.parse("content://cn.belrotor.launcher6i.settings/" + iconName + "?notify=true");
    static Uri silentUri = Uri.parse("content://cn.belrotor.launcher6i.settings/" + iconName + "?notify=false");

    static Uri buildItemUri(long id, boolean notify) {
        return Uri.parse("content://cn.belrotor.launcher6i.settings/" + iconName + "/" + id + "?notify=" + notify);
    }


    /**
     * Rebuilds both cached URIs so they follow the new name; buildItemUri reads iconName on every
     * call, so it follows without rebuilding. For example, setIconName("x") makes notifyUri end in
     * /x?notify=true.
     */
    public static final void setIconName(String iconPackName){
    	iconName = iconPackName;
        notifyUri = Uri.parse("content://cn.belrotor.launcher6i.settings/" + iconName + "?notify=true");
        silentUri = Uri.parse("content://cn.belrotor.launcher6i.settings/" + iconName + "?notify=false");

    }
    
    public static final String getIconName(){
    	return iconName;
    }
    
}
