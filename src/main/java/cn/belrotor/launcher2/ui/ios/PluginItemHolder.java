/*
 * Holder that ties one plugin entry's PluginInfo to its row view, toggle button and container
 * layout; PluginStateUpdater and PluginToggleListener look rows up by index and read the info and
 * toggle through these accessors.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;
import android.widget.RelativeLayout;

import cn.belrotor.ioslikeui.IosLikeToggleButton;

class PluginItemHolder {

    final PluginSettingActivity activity;

    PluginItemHolder(PluginSettingActivity activity) {
        this.activity = activity;
    }
	/**
	 * All four fields start out null. The listeners call getInfo and getToggle without null
	 * checks, so both must be set before the holder is put into pluginItems.
	 */
	private PluginInfo info;
	private View itemView;
	private IosLikeToggleButton itb;
	private RelativeLayout rl_item_holder;
	
	public IosLikeToggleButton getToggle() {
		return itb;
	}
	public void setToggle(IosLikeToggleButton itb) {
		this.itb = itb;
	}
	public PluginInfo getInfo() {
		return info;
	}
	public void setInfo(PluginInfo info) {
		this.info = info;
	}
	public View getItemView() {
		return itemView;
	}
	public void setItemView(View itemView) {
		this.itemView = itemView;
	}
	public RelativeLayout getContainer() {
		return rl_item_holder;
	}
	public void setContainer(RelativeLayout rl_item_holder) {
		this.rl_item_holder = rl_item_holder;
	}
}
