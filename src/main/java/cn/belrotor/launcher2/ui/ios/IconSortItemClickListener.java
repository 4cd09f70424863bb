/*
 * Item listener for the icon sort list: it maps the tapped row's key to a message on the
 * activity's handler, sends it, and then starts the Launcher activity.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.ListItemData;
import cn.belrotor.launcher2.Launcher;

class IconSortItemClickListener implements AdapterView.OnItemClickListener {

    final IconSortActivity activity;

    IconSortItemClickListener(final IconSortActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ListItemData data = (ListItemData) parent.getItemAtPosition(position);
        String key = data.getKey();
        Message message = null;
        // what 16 sorts icons (arg1 = sort order), 17 restores, 18 backs up
        if ("system".equalsIgnoreCase(key)) {
            // The four sort keys differ only in arg1, so frequency, for example, sends what 16
            // with arg1 3.
            message =  Message.obtain(activity.handler, 16, 0, 0);
        }
        else if ("alphabetical".equalsIgnoreCase(key)) {
            message =  Message.obtain(activity.handler, 16, 1, 0);
        }
        else if ("installation_time".equalsIgnoreCase(key)) {
            message =  Message.obtain(activity.handler, 16, 2, 0);
        }
        else if ("frequency".equalsIgnoreCase(key)) {
            message =  Message.obtain(activity.handler, 16, 3, 0);
        }
        else if ("restore".equalsIgnoreCase(key)) {
            message =  Message.obtain(activity.handler, 17);
        }
        else if ("backup".equalsIgnoreCase(key)) {
            message =  Message.obtain(activity.handler, 18);
        }
        // The message stays null for any other key, so each row of this list must carry one of
        // these six keys.
        activity.handler.sendMessage(message);

        // sendMessage only queues the message, so the handler processes it after this click
        // returns, not inside it.
        Intent intent = new Intent(activity, Launcher.class);
        activity.startActivity(intent);
    }
}
