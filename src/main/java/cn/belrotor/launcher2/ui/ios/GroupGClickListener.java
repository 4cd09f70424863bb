/*
 * Click listener that collapses group G of the settings reached through its SearchDomainCallback
 * and then expands it again, so the group is left open.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class GroupGClickListener implements View.OnClickListener {
    final SearchDomainCallback owner;
    GroupGClickListener(final SearchDomainCallback owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        owner.settings.collapseGroup(owner.settings.groupG);
        owner.settings.expandGroup(owner.settings.groupG);
    }
}
