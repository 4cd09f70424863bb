package cn.belrotor.launcher2.garden;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The garden: pages of the hidden apps, shown over the home screen's pages. Here stand the
 * members the launcher calls; the garden's own pages implement them.
 */
public abstract class GardenView extends ScrollContainer {
    public GardenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Closes the garden. */
    public abstract void close();

    /** Takes the icons off the garden's pages. */
    public abstract void removeAllItems();

    /** Puts the icons of the hidden apps on the pages again. */
    public abstract void reloadItems();
}
