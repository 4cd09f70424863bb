/*
 * Caches the child views of a list row in the row's tag. app names the entry last bound to that
 * row.
 */
package cn.belrotor.theme.manager.online;

import android.widget.ImageView;
import android.widget.TextView;

public class AppViewHolder {
    public ImageView icon;
    public TextView titleText;
    public TextView subtitleText;
    public TextView actionButton;
    public AppInfo app;

    public AppViewHolder() {}
}
