/*
 * Adapts the Object-typed ItemCallback to a typed switch state. getValue autoboxes the boolean,
 * and the adapter checks the switch only when that value equals Boolean.TRUE.
 */
package cn.belrotor.ioslikeui.callback;

import android.content.Context;

import cn.belrotor.ioslikeui.ItemCallback;
import cn.belrotor.ioslikeui.SettingItem;

/**
 * The callback of a switch row: its value is a Boolean.
 */
public abstract class SwitchCallback implements ItemCallback {

    protected abstract void setSwitchState(Context context, SettingItem item, Boolean value);

    protected abstract boolean getSwitchState(Context context, SettingItem item);

    @Override
    public Object getValue(Context context, SettingItem item) {
        return getSwitchState(context, item);
    }

    @Override
    public void setValue(Context context, SettingItem item, Object data) {
        // The cast throws ClassCastException for anything other than a Boolean or null; the
        // container passes a boolean.
        setSwitchState(context, item, (Boolean) data);
    }
}
