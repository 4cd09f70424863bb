/*
 * Row click handler that opens Detail_Activity for the app at a fixed list position, passing the
 * adapter's screen mode and the app ID as extras. Rows with a null or empty app ID do nothing.
 */
package mobi.ralvoto.guide.apps;

import android.content.Intent;
import android.view.View;

import mobi.ralvoto.guide.Detail_Activity;
import mobi.ralvoto.guide.support.GuideConstants;

class AppItemClickListener implements android.view.View.OnClickListener {

  final AppListAdapter adapter;
  final int position;

  AppItemClickListener(AppListAdapter adapter, int position) {

    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public void onClick(final View v) {

    // The position is captured when the row is built and indexes the adapter's list as it stands
    // at click time.
    String appId = ((AppInfo) adapter.apps.get(position))
        .getAppId();

    if (appId != null && !""
        .equals(appId)) {

      Intent intent = new Intent(adapter.context,
          Detail_Activity.class);
      intent.putExtra("screen_mode",
          adapter.screenMode);
      intent.putExtra(GuideConstants.detailIconKey,
          ((AppInfo) adapter.apps.get(position)).getAppId());
      adapter.context.startActivity(intent);

    }
  }
}
