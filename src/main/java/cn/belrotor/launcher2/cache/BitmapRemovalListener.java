/*
 * Callback ImageMemoryCache invokes when a ref-counted drawable leaves the memory cache.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ListenableBitmapDrawable;

public interface BitmapRemovalListener {
    void onBitmapRemoved(ListenableBitmapDrawable drawable);
}
