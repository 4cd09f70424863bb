/*
 * Comparable item with a long sortKey, a view and a list of children. Comparison orders larger
 * keys first.
 */
package cn.belrotor.launcher2.hub;

import android.view.View;

import java.util.ArrayList;

public class SortableItem implements Comparable {
    protected ArrayList children;
    protected long sortKey;
    protected View view;
    
    public SortableItem() {
        super();
        this.sortKey = 0;
        this.view = null;
        this.children = new ArrayList();
    }
    
    @Override
    public int compareTo(Object obj){
        return this.compareKey((SortableItem)obj);
    }
    
    /**
     * Leaves children null afterwards, so any later use of children must handle null.
     */
    public void clear() {
        if(this.children != null){
            this.children.clear();
            this.children = null;
        }
    }

    /**
     * Returns -1 when this key is larger, 0 when equal, and 1 when smaller or when anotherObj is
     * null. Keys 5 and 3 give -1, so sorting puts 5 first.
     */
    public int compareKey(SortableItem anotherObj){
         int res = 1;
         if (anotherObj == null){
             return res;
         } else {
              if (this.sortKey > anotherObj.sortKey)
                  res = -1;
              else {
                  if (this.sortKey >= anotherObj.sortKey)
                      res = 0;
              }
         }
         return res;
    } 
}
