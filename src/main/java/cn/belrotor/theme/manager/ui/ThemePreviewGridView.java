/*
 * Adds nothing to GridView beyond passing each of the three standard view constructors through, so
 * it behaves as a plain GridView.
 */
package cn.belrotor.theme.manager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ThemePreviewGridView extends GridView {

    public ThemePreviewGridView(Context context) {
        super(context);
    }

    public ThemePreviewGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemePreviewGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
