/*
 * Caches one selector row's views so the adapter avoids repeated findViewById lookups.
 */
package cn.belrotor.launcher2;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class AppRowHolder
{
    public CheckBox checkBox;
    public TextView name;
    public TextView packageName;
    public ImageView icon;
}
