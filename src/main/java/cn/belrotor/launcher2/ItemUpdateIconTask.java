package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Writes values to the item's row and then refreshes the icon cache. The instanceof check tests
 * the item, which is what gets cast.
 */
class ItemUpdateIconTask implements Runnable {
    
    ItemUpdateIconTask(LauncherModel model, ItemInfo info, ContentValues values, ItemInfo target) {
        this.model = model;
        this.item = info;
        this.values = values;
        this.target = target;
    }
    
    @Override
    public void run() {
        final long id = item.getId();

        // A negative id means the item has no row yet, so nothing is written.
        if (id >= 0) {
            String selections[] = new String[] {String.valueOf(id)};
            final ContentResolver cr = LauncherModel.appContext.getContentResolver();
            final Uri uri = FavoritesUris.notifyUri;
            cr.update(uri, values, "_id=?", selections);

            // the modification above is done, now can update icon
            if (values.containsKey("icon") && item instanceof AtomItemInfo) {
                model.iconCache.updateIcon((AtomItemInfo)item);
            }
        }
    }
    
    final LauncherModel model;
    
    final ItemInfo item;

    final ContentValues values;

    final ItemInfo target;
}
