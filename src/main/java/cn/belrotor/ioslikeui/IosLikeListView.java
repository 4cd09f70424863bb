/*
 * Overrides only the height measurement; the width is measured as the parent asks.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.widget.ListView;

/**
 * A list that is as tall as all its rows, so that the groups scroll together in the page.
 */
class IosLikeListView extends ListView {

    IosLikeListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a size no view reaches makes ListView measure every row and take their
        // total height. The >> 2 keeps the number within MeasureSpec's size bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
