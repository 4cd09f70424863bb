/*
 * Caches one list row's child views and the ApkInfo bound to it; the holder is stored as the row's
 * tag and the button's tag so clicks can reach the item.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AppViewHolder {
		public ImageView logo;
        public TextView nameView;
        public TextView versionView;
        public IPhoneButton installButton;
        public ProgressBar progressBar;
        public View rowView;
        public LinearLayout infoLayout;
        
        public ApkInfo apkInfo;
}
