/*
 * Content URIs for the favorites table, with notify=true or notify=false in the query.
 */
package cn.belrotor.launcher2;

import android.net.Uri;

public final class FavoritesUris implements FavoritesColumns {
  public static final Uri notifyUri = Uri.parse("content://cn.belrotor.launcher6i.settings/favorites?notify=true");
  static final Uri silentUri = Uri.parse("content://cn.belrotor.launcher6i.settings/favorites?notify=false");

  /**
   * Addresses one row by id; for example, id 7 with notify false gives the favorites path ending
   * in /7?notify=false.
   */
  static Uri buildItemUri(long id, boolean notify) {
    return Uri.parse("content://cn.belrotor.launcher6i.settings/favorites/" + id + "?notify=" + notify);
  }
}
