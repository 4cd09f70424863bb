/*
 * Holds what the installer knows about one app: label, package name, version code, icon, installed
 * flag and archive path. The loader fills it, the adapter reads it to draw a row, and the activity
 * reads the path to install.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.graphics.drawable.Drawable;

import java.io.File;

public class ApkInfo {
    String label;
    String packageName;
    int versionCode;
    Drawable icon;
    boolean installed = false;
    String filePath;
    String fileName;
    
    public String getLabel(){ return label;}
    public String getPackageName(){ return packageName;}
    public int getVersionCode(){ return versionCode;}
    public Drawable getIcon(){ return icon;}
    public boolean isInstalled(){ return installed;}
    public String getFilePath(){ return filePath;}
    
    public void setLabel(String label){ this.label = label;}
    public void setPackageName(String packageName){ this.packageName = packageName;}
    public void setVersionCode (int versionCode) {this.versionCode=versionCode;}
    public void setIcon(Drawable icon) {this.icon=icon;}
    public void setInstalled(boolean installed){this.installed = installed;}
    public void setFilePath(String path) { filePath=path;}
    
	/**
	 * Reads the archive's size from disk on every call. filePath must be set, because File's
	 * constructor throws on null, and a missing file gives 0.
	 */
	public long getFileSize() {
		return new File(filePath).length();
	}
	
	public String getRemoteDescription() {
		return null;
	}

}
