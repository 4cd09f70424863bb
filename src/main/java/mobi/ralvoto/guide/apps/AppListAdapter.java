/*
 * Turns a list of AppInfo entries into ListView rows. Entries whose type is not stateThree become
 * section headers showing the title, and the rest become app rows with an icon, texts, a percent
 * and an action label. Each app row asks its AppInfo for install status: typeTwo shows a disabled
 * installed label, and any other status shows an enabled install or update action wired to
 * InstallButtonListener. Rows are inflated fresh on every call, and convertView is never reused.
 */
package mobi.ralvoto.guide.apps;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ralvoto.guide.ColorRes;
import mobi.ralvoto.guide.GuideDrawables;
import mobi.ralvoto.guide.GuideIds;
import mobi.ralvoto.guide.GuideLayouts;
import mobi.ralvoto.guide.GuideStrings;
import mobi.ralvoto.guide.support.GuideConstants;

public class AppListAdapter extends BaseAdapter {

  /**
   * Untyped list that is cast to AppInfo on every access; the listeners read it, context,
   * mainClass and screenMode directly.
   */
  final ArrayList apps;
  final Context context;
  /**
   * These view fields are overwritten by each getView call, so after a pass they point at the last
   * row built.
   */
  public ImageView iconView;
  public TextView titleView;
  public TextView descriptionView;
  public TextView percentView;
  public TextView actionView;
  public TextView headerView;
  final String mainClass;
  final int screenMode;
  private final LayoutInflater inflater;
  private RelativeLayout itemLayout;

  public AppListAdapter(Context context, ArrayList apps, String mainClass,
      int screenMode) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.apps = apps;
    this.mainClass = mainClass;
    this.screenMode = screenMode;
  }

  @Override
  public int getCount() {

    return apps.size();
  }

  /**
   * getItem and getItemId return null and 0 for every position, so row data is reached only
   * through apps.
   */
  @Override
  public Object getItem(int position) {

    return null;
  }

  @Override
  public long getItemId(int position) {

    return 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    View view = null;

    // Only stateThree entries are app rows, and any other type value is drawn as a header.
    if (((AppInfo) apps.get(position)).getType() != GuideConstants.stateThree) {

      view = inflater.inflate(GuideLayouts.headerLayout, null);

      headerView = (TextView) view
          .findViewById(GuideIds.headerTitleId);
      headerView.setText(((AppInfo) apps.get(position))
          .getTitle());

    } else {

      view = inflater.inflate(GuideLayouts.appItemLayout, null);

      iconView = (ImageView) view.findViewById(GuideIds.iconId);
      titleView = (TextView) view.findViewById(GuideIds.titleId);
      descriptionView = (TextView) view.findViewById(GuideIds.descriptionId);
      percentView = (TextView) view.findViewById(GuideIds.percentId);
      actionView = (TextView) view.findViewById(GuideIds.actionId);
      itemLayout = (RelativeLayout) view.findViewById(GuideIds.itemContainerId);
      iconView.setBackgroundDrawable(new BitmapDrawable(((AppInfo) apps
          .get(position)).getIcon()));
      titleView.setText(((AppInfo) apps.get(position)).getTitle());
      descriptionView.setText(((AppInfo) apps.get(position))
          .getDescription());
      // The percent is joined as text, so a null value shows as null%.
      percentView.setText(((AppInfo) apps.get(position)).getPercent()
          + "%");

      itemLayout.setOnClickListener(new AppItemClickListener(this, position));


      // Status is recomputed on every row build and queries the PackageManager each time the row
      // scrolls into view.
      String installStatus = ((AppInfo) apps.get(position))
          .getInstallStatus(context.getPackageManager(), context);

      if (installStatus.equals(GuideConstants.typeTwo)) {
        actionView.setText(context.getResources().getString(
            GuideStrings.installedLabel));
        actionView.setTextColor(context.getResources().getColor(
            ColorRes.colorSecondary));
        actionView.setCompoundDrawablesWithIntrinsicBounds(null, null,
            context.getResources().getDrawable(GuideDrawables.installedIcon), null);
        // Disabled and given no click listener, since the app counts as current.
        actionView.setEnabled(false);
      } else {
        actionView.setTextColor(context.getResources().getColor(
            ColorRes.colorPrimary));
        // typeThree means installed but older than latestVersion; other statuses that are not
        // typeTwo, typeOne included, show install.
        if (installStatus.equals(GuideConstants.typeThree)) {
          actionView.setText(context.getResources().getString(
              GuideStrings.updateLabel));
        } else {
          actionView.setText(context.getResources().getString(
              GuideStrings.installLabel));
        }
        actionView.setCompoundDrawablesWithIntrinsicBounds(null, null,
            context.getResources().getDrawable(GuideDrawables.installIcon), null);
        actionView.setEnabled(true);
        actionView.setOnClickListener(new InstallButtonListener(this, position));
      }

    }

    return view;
  }
}
