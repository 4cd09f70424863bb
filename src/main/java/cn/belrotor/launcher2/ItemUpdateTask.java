/*
 * Runnable that writes a set of column values to the favorites row whose _id matches the item,
 * through the notify Uri. It then refreshes the icon cache when an icon was among the values and
 * the item is an AtomItemInfo.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

class ItemUpdateTask implements Runnable {
    
    ItemUpdateTask(LauncherModel model, ItemInfo info, ContentValues values) {
        this.model = model;
        this.item = info;
        this.values = values;
    }
    
    @Override
    public void run() {
        // The id is a bound argument for "_id=?", so an id of 42 updates only the row whose _id is
        // 42.
        String selections[] = new String[] {String.valueOf(item.getId())};
        final ContentResolver cr = LauncherModel.appContext.getContentResolver();
        final Uri uri = FavoritesUris.notifyUri;
        cr.update(uri, values, "_id=?", selections);
        
        // the modification above is done, now can update icon
        if (values.containsKey("icon") && item instanceof AtomItemInfo) {
            // The instanceof test guards this cast, so other item types get their row updated but
            // no cache refresh.
            model.iconCache.updateIcon((AtomItemInfo)item);
        }
    }
    
    final LauncherModel model;
    
    final ItemInfo item;

    final ContentValues values;
}
