/*
 * Toggles a row's checked state when the row itself is tapped in the application selector. It
 * flips the Boolean in the selector's enabledStates at that position and mirrors the new value on
 * the row's checkbox.
 */
package cn.belrotor.launcher2;

import android.view.View;
import android.widget.AdapterView;

class ToggleItemClickListener implements AdapterView.OnItemClickListener
{
    final ApplicationSelector selector;

    ToggleItemClickListener(ApplicationSelector selector)
    {
        this.selector = selector;
    }

    @Override
    public void onItemClick(AdapterView parentView, View childView, int position, long id)
    {
        boolean checked = (Boolean) selector.enabledStates.get(position);
        selector.enabledStates.set(position, !checked);

        // The row's tag must be the AppRowHolder that AppSelectorAdapter.getView attached.
        final AppRowHolder holder = (AppRowHolder) childView.getTag();
        holder.checkBox.setChecked(!checked);
    }
}
