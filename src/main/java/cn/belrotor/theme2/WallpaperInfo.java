/*
 * Plain holder for one theme wallpaper; both ids are valid only against the named package's
 * Resources, not the launcher's.
 */
package cn.belrotor.theme2;

/**
 * A wallpaper found in a theme package: its resource and the "_small" thumbnail resource (0 when
 * the theme has none).
 */
public class WallpaperInfo {
    public String packageName;
    public int resourceId;
    public int smallResourceId;

    public WallpaperInfo(String packageName, int resourceId, int smallResourceId) {
        this.packageName = packageName;
        this.resourceId = resourceId;
        this.smallResourceId = smallResourceId;
    }
}
