package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Model-to-UI interface. The model holds it through a weak reference, so callers check it for null
 * before use.
 */
public interface LauncherCallbacks {
    public void bindLoadResult(ListenableBitmapDrawable result);
    public void bindItems(ArrayList items, boolean force);
    public void bindAtomItem(AtomItemInfo shortcut);
    public void bindWidget(LauncherAppWidgetInfo widget);
    /** Items to take off the screen: apps the loader found removed. */
    public void removeItems(ArrayList items);
    /** Items of apps that were added, placed and saved by the model. */
    public void bindAppsAdded(ArrayList items, boolean b);
    /**
     * The start and end bounds into items are chosen by the caller.
     */
    public void bindItemRange(ArrayList items, int start, int end);
    public void setLoading(boolean loading);
    public boolean isLoading();
    public void onFinishBinding();
    public void onBindComplete();
    public void onModelChanged();
    /** Items of apps that were updated: their titles and icons changed. */
    public void bindAppsUpdated(ArrayList s);
    public void removeFolderItems(ArrayList s);
    /** Items of apps that were removed or became unavailable. */
    public void bindAppsRemoved(ArrayList s);
}
