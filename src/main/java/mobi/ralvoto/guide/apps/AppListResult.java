/*
 * Holds a parsed app list response: status, message, the apps and featured lists, an optional
 * self-upgrade entry, and metadata setters. Status starts as error, so a result reads as failed
 * until a parser sets it.
 */
package mobi.ralvoto.guide.apps;

import java.util.ArrayList;

public class AppListResult {

  private String status;
  private String version;
  private String timestamp;
  private String token;
  private String locale;
  private String style;
  /**
   * Untyped lists, so consumers must cast each element themselves, as the adapter does with
   * AppInfo.
   */
  private ArrayList apps;
  private ArrayList featured;
  private AppInfo selfUpgrade;
  private String message;

  public String getMessage() {

    return message;
  }

  public void setMessage(String message) {

    this.message = message;
  }

  public AppInfo getSelfUpgrade() {

    return selfUpgrade;
  }

  public void setSelfUpgrade(AppInfo selfUpgrade) {

    this.selfUpgrade = selfUpgrade;
  }

  public String getStatus() {

    return status;
  }

  public void setStatus(String status) {

    this.status = status;
  }

  public AppListResult() {

    status = "error";
  }

  public void setVersion(String version) {

    this.version = version;
  }

  public void setTimestamp(String timestamp) {

    this.timestamp = timestamp;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public void setStyle(String style) {
    this.style = style;
  }

  public void setToken(String token) {

    this.token = token;
  }

  public ArrayList getApps() {

    return apps;
  }

  public void setApps(ArrayList apps) {

    this.apps = apps;
  }

  public ArrayList getFeatured() {

    return featured;
  }

  public void setFeatured(ArrayList featured) {

    this.featured = featured;
  }
}
