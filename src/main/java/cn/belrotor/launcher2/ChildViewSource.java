/*
 * Exposes a view's indexed children and their count to callers.
 */
package cn.belrotor.launcher2;

import android.view.View;

public interface ChildViewSource
{
    public View getChildAt2(int i);
    public int getChildCount2();
}
