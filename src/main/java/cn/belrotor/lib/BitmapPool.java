package cn.belrotor.lib;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This is a doubly linked list of bitmaps. The active end, activeHead, is reached through prev
 * links; the free end, freeHead, is the least recently moved node. next points toward freeHead.
 */
public class BitmapPool {
    private static int maxPoolSize = 108;
    private static int poolCount = 0;
    private static PooledBitmap freeHead;
    private static PooledBitmap activeHead;
    private static ArrayList referencedBitmaps = new ArrayList();

    // Walks the list in both directions; inconsistencies found are not reported.
    private static final void verifyLinks() {
        PooledBitmap cur = activeHead;
        int count = 0;
        for (; cur != null; cur = cur.next) {
            count++;
            if (cur == freeHead || count > poolCount) {
                break;
            }
        }
        if (cur != freeHead) {
        }
        if (count != poolCount) {
        }

        cur = freeHead;
        count = 0;
        for (; cur != null; cur = cur.prev) {
            count++;
            if (cur == activeHead || count > poolCount) {
                break;
            }
        }
        if (cur != activeHead) {
        }
        if (count != poolCount) {
        }
    }

    /**
     * Moves the given PooledBitmap to the head of the active list.
     *
     * @param pb The PooledBitmap to move to the head of the active list.
     */
    public static final void moveToHead(PooledBitmap pb) {
        // Moving the current head would be a no-op, and pb.prev is null there.
        if (pb != activeHead) {
            verifyLinks();
            // When pb is the tail, the tail becomes its predecessor, so a pool of one must already
            // be the head.
            if (pb == freeHead) {
                freeHead = freeHead.prev;
                freeHead.next = null;
            } else {
                // remove the link
                pb.prev.next = pb.next;
                pb.next.prev = pb.prev;
            }
            // raise the active head
            pb.next = activeHead;
            pb.prev = null;
            activeHead.prev = pb;
            activeHead = pb;
            verifyLinks();
        }
    }

    public static final PooledBitmap obtain(PoolListener listener) {
        verifyLinks();
        PooledBitmap result;
        // A new bitmap is allocated only while under the cap. A failed allocation, or a bitmap
        // that came back null, falls through to reusing one from the free end.
        if (poolCount < maxPoolSize) {
            result = null;
            try {
                result = new PooledBitmap();
            } catch (OutOfMemoryError oom) {
                // fall back to reusing a pooled bitmap below
            }
            if (result != null) {
                if (result.bitmap == null) {
                    result = null;
                } else if (poolCount == 0) {
                    // The first node created becomes both tail and, further below, head.
                    freeHead = result;
                }
                poolCount++;
            }
        } else {
            result = null;
        }

        if (result == null) {
            if (freeHead == null) {
                return null;
            }

            // Starting at the free head, skip bitmaps already attached to this listener
            for (result = freeHead; result != null && result.listener == listener; result = result.prev) {
            }
            if (result == null) {
                for (PooledBitmap walk = freeHead; walk != result; walk = walk.prev) {
                }
            }

            // A middle node is unlinked in place; otherwise the tail itself is taken.
            if (result != freeHead && result != null && result.prev != null && result.next != null) {
                // unlink the reclaimed bitmap from the middle of the list
                result.prev.next = result.next;
                result.next.prev = result.prev;
            } else {
                result = freeHead;
                freeHead = result.prev;
                // result.prev is null when the tail is the only node, which then stays both tail
                // and head.
                if (freeHead != null) {
                    freeHead.next = null;
                } else {
                    freeHead = result;
                    activeHead = null;
                }
            }
        }

        // put the bitmap at the head of the active list
        if (activeHead != null){
            activeHead.prev = result;
        }
        result.next = activeHead;
        result.prev = null;
        activeHead = result;
        // Detaches the previous owner through onDetached before attaching the new listener.
        result.setListener(listener);
        verifyLinks();
        return result;
    }

    /**
     * Recycles every bitmap that is still weakly referenced as well as every bitmap in the pool
     * and empties the pool.
     */
    public static final void clearPool(){
        if(referencedBitmaps != null){
            for (Object item : referencedBitmaps) {
                WeakReference w = (WeakReference) item;
                if(w != null){
                    PooledBitmap pb = (PooledBitmap) w.get();
                    if(pb != null && pb.bitmap != null && !pb.bitmap.isRecycled())
                        pb.recycle();
                }
            }
            referencedBitmaps.clear();
        }

        // walk from the free head to the active head, recycling everything
        for (PooledBitmap pb = freeHead; pb != null; pb = pb.prev) {
            pb.recycle();
        }

        poolCount = 0;
        freeHead = null;
        activeHead = null;
    }

    /**
     * Configure the dimensions of what will be instantiated by the pool.
     * The pool is cleared whenever the dimensions or the config change.
     */
    public static final void configure(int width, int height, Bitmap.Config config) {
        // An unchanged size and config keep the existing bitmaps; any change throws the whole pool
        // away.
        if (PooledBitmap.width == width && PooledBitmap.height == height && PooledBitmap.config.ordinal() == config.ordinal()) {
            return;
        }
        PooledBitmap.width = width;
        PooledBitmap.height = height;
        PooledBitmap.config = config;
        BitmapPool.clearPool();
    }

    protected static final void returnToFree(PooledBitmap pb) {
        // Appends pb at the free end, making it the least recently used node.
        pb.prev = freeHead;
        pb.setListener(null);
        if (freeHead == null) {
            activeHead = pb;
            pb.next = null;
        } else {
            freeHead.next = pb;
        }
        freeHead = pb;
        poolCount++;
    }

    // Puts weakly referenced bitmaps back into the pool while there is room; recycles the rest.
    public static final void reclaimReferences() {
        for (Object item : referencedBitmaps) {
            WeakReference w = (WeakReference) item;
            PooledBitmap pb = (PooledBitmap) w.get();
            if (pb != null) {
                if (poolCount < maxPoolSize) {
                    returnToFree(pb);
                    continue;
                }
                pb.recycle();
            }
        }
        referencedBitmaps.clear();
    }

    // Detaches all bitmaps from their listeners and keeps only weak references to them
    public static final void releaseAll() {
        PooledBitmap pb = activeHead;
        // The pool forgets every node and only weak references keep them reachable, so the garbage
        // collector may drop them before reclaimReferences runs.
        ArrayList inactiveRefs = referencedBitmaps;
        while (pb != null) {
            PooledBitmap t = pb.next;
            pb.setListener(null);
            inactiveRefs.add(new WeakReference(pb));
            pb = t;
        }
        activeHead = null;
        freeHead = null;
        poolCount = 0;
    }

}
