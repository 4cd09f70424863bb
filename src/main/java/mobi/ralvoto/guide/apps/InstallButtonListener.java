/*
 * Install or update click handler that passes the row's download URL, package name, title and icon
 * URL, together with the adapter's mainClass, to GuideManager's download service. It reads the
 * AppInfo at its stored position at click time.
 */
package mobi.ralvoto.guide.apps;

import android.view.View;

import mobi.ralvoto.guide.loader.GuideManager;

class InstallButtonListener implements View.OnClickListener {

  final AppListAdapter adapter;
  final int position;

  InstallButtonListener(AppListAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    GuideManager.getInstance(adapter.context).startDownloadService(
        ((AppInfo) adapter.apps.get(position))
            .getDownloadUrl(),
        ((AppInfo) adapter.apps.get(position))
            .getPackageName(),
        ((AppInfo) adapter.apps.get(position)).getTitle(),
        adapter.mainClass,
        ((AppInfo) adapter.apps.get(position)).getIconUrl());
  }
}
