/*
 * Per-cell holder that caches the label TextView, so a recycled grid cell skips findViewById.
 */
package cn.belrotor.launcher2.ui.ios;

import android.widget.TextView;

class AppIconViewHolder {
    TextView label;
    final AppIconAdapter adapter;
    AppIconViewHolder(final AppIconAdapter adapter){
        this.adapter = adapter;
    }
}
