/*
 * A template activity. onCreate sets the shared layout, caches the title bar, the right button and
 * the group container, and then calls the subclass's initViews. initViews fills the page through
 * addView and may set up getRightButton.
 */
package cn.belrotor.ioslikeui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the iOS-like settings pages: a bar with the title and a right button (hidden until a
 * page shows it), above the page's groups, which scroll.
 */
public abstract class AbsSettingsActivity extends Activity {
    private TextView titleView;
    private Button rightButton;
    private LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ios_settings);
        titleView = (TextView) findViewById(R.id.title);
        rightButton = (Button) findViewById(R.id.right_button);
        container = (LinearLayout) findViewById(R.id.container);
        // Runs last, so by the time it runs the subclass can already use addView and
        // getRightButton.
        initViews();
    }

    protected abstract void initViews();

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // This can be called before onCreate has found the views, for example by a setTitle call
        // that comes earlier, hence the null check.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public Button getRightButton() {
        return rightButton;
    }

    /**
     * Appends a group to the page.
     */
    public void addView(View view) {
        container.addView(view);
    }
}
