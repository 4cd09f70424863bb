/*
 * Holds one app list entry and works out whether that app is missing, installed or upgradable on
 * this device. getInstallStatus asks the PackageManager for a launch intent. If one exists, it
 * compares the installed versionName with latestVersion through isNewerVersion, a part-by-part
 * numeric comparison of dotted versions in which the shorter version is padded with zeros.
 */
package mobi.ralvoto.guide.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import mobi.ralvoto.guide.support.GuideConstants;

public class AppInfo {

  private String title;
  private String description;
  private String iconUrl;
  private String appId;
  private String packageName;
  private String downloadUrl;
  private String latestVersion;
  private String apkName;
  private String upgradeInfo;
  private String percent;
  private String installPercent;
  private String category;
  private Bitmap icon;
  // 用于区分列表项类型
  private int type = 3;

  public Bitmap getIcon() {

    return icon;
  }

  public void setIcon(Bitmap icon) {

    this.icon = icon;
  }

  public void setApkName(String apkName) {

    this.apkName = apkName;
  }

  public String getPackageName() {

    return packageName;
  }

  public void setPackageName(String packageName) {

    this.packageName = packageName;
  }

  public String getTitle() {

    return title;
  }

  public void setTitle(String title) {

    this.title = title;
  }

  public String getDescription() {

    return description;
  }

  public void setDescription(String description) {

    this.description = description;
  }

  public String getIconUrl() {

    return iconUrl;
  }

  public void setIconUrl(String iconUrl) {

    this.iconUrl = iconUrl;
  }

  public String getAppId() {

    return appId;
  }

  public void setAppId(String appId) {

    this.appId = appId;
  }

  public String getPercent() {

    return percent;
  }

  public void setPercent(String percent) {

    this.percent = percent;
  }

  public void setInstallPercent(String installPercent) {
    this.installPercent = installPercent;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public void setUpgradeInfo(String upgradeInfo) {

    this.upgradeInfo = upgradeInfo;
  }

  public int getType() {

    return type;
  }

  public void setType(int type) {

    this.type = type;
  }

  public String getDownloadUrl() {

    return downloadUrl;
  }

  public void setDownloadUrl(String downloadUrl) {

    this.downloadUrl = downloadUrl;
  }

  public void setLatestVersion(String latestVersion) {

    this.latestVersion = latestVersion;
  }

  public String getInstallStatus(PackageManager packageManager, Context mContext) {

    // Defaults to typeTwo, which the adapter shows as installed and disabled.
    String installStatus = GuideConstants.typeTwo;

    Intent launchIntent = null;
    // A failing lookup is logged and treated like a missing launch intent.
    try {
      launchIntent = packageManager.getLaunchIntentForPackage(packageName);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (launchIntent == null) { // 安装
      installStatus = GuideConstants.typeOne;
    } else { // 已安装

      String installedVersion = getInstalledVersion(mContext, packageName);
      // Unknown versions count as up to date rather than upgradable.
      if (this.latestVersion == null || installedVersion == null) {
        installStatus = GuideConstants.typeTwo;
      } else if (isNewerVersion(installedVersion, this.latestVersion)) {
        installStatus = GuideConstants.typeThree;
      } else {
        installStatus = GuideConstants.typeTwo;
      }

    }

    return installStatus;


  }

  public String getInstalledVersion(Context context, String packageName) {

    // Returns an empty string, not null, when the package is not found, so the null check in
    // getInstallStatus misses that case; the empty value then fails to parse in isNewerVersion,
    // which returns false.
    String version = "";
    PackageManager pkManager = context.getPackageManager();
    PackageInfo packageInfo = null;
    try {
      packageInfo = pkManager.getPackageInfo(packageName, 0);
      version = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    return version;
  }

  /**
   * Returns true only when newVersion is larger at the first position where the two differ.
   * Example: current 1.2 against new 1.10 compares 2 with 10 and gives true, while current 1.2.0
   * against new 1.2 pads the new one to 1.2.0 and gives false.
   */
  public Boolean isNewerVersion(String currentVersion, String newVersion) {

    boolean updateFlag = false;
    String[] curV = currentVersion.split("\\.");
    String[] newV = newVersion.split("\\.");
    String[] curVs;
    String[] newVs;
    int curI = curV.length;
    int newI = newV.length;
    // newI becomes the longer of the two lengths, so both padded arrays have that size.
    if (curI > newI) {
      newI = curI;
    }
    curVs = new String[newI];
    newVs = new String[newI];
    // An input made only of dots splits to an empty array, and that returns false here.
    if (curV.length <= 0 | newV.length <= 0) {
      return false;
    }

    // Copies each part to its own index and fills indexes past the end with "0"; for current 1.2
    // and a length of 3 this yields 1, 2, 0.
    for (int m = 0; m < curVs.length; m++) {
      for (int n = 0; n < curV.length; n++) {
        if (m > n) {
          curVs[m] = "0";
        } else if (m == n) {
          curVs[m] = curV[n];
        }
      }
    }
    for (int m = 0; m < newVs.length; m++) {
      for (int n = 0; n < newV.length; n++) {
        if (m > n) {
          newVs[m] = "0";
        } else if (m == n) {
          newVs[m] = newV[n];
        }
      }
    }

    // A part that is not an int, such as 2b, an empty string or a value past int range, is logged
    // and leaves updateFlag false, because a true result would already have broken out.
    try {
      for (int i = 0; i < newI; i++) {
        // Compares from the left, where the first differing part decides and equal parts move on
        // to the next.
        if (Integer.valueOf(newVs[i]) > Integer.valueOf(curVs[i])) {
          updateFlag = true;
          break;
        } else if (Integer.valueOf(newVs[i]) < Integer.valueOf(curVs[i])) {
          break;
        } else {
          continue;
        }
      }
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    return updateFlag;
  }
}
