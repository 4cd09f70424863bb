/*
 * Callback that receives a list of loaded items of any type.
 */
package cn.belrotor.launcher2;

import java.util.List;

public interface ItemsLoadedCallback
{
    public void onItemsLoaded(List<?> items);
}
