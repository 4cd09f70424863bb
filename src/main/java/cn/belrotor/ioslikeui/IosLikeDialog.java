/*
 * Draws a dialog from options held in its DialogParams: a title, then either a message with an
 * optional icon or a caller's view, and up to four buttons. The public setters only write those
 * params; nothing reaches the screen until onCreate. onCreate inflates a horizontal or vertical
 * layout, fills the content area and adds a Button with a fixed id for each visible slot. When the
 * dialog is shown, DialogShowListener calls layoutButtons, which sizes the window and chains the
 * buttons inside a RelativeLayout by those ids. Setters must therefore run before the first show
 * to take effect, which DialogParams.applyToDialog relies on.
 */
package cn.belrotor.ioslikeui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.belrotor.ioslikeui.util.DeviceProfile;

public class IosLikeDialog extends Dialog {

    /**
     * Shared by all instances; each onCreate reloads it from the default_spacing dimension, and it
     * is the row gap when two or more buttons are shown.
     */
    private static int defaultSpacing = 10;
    /**
     * Own params, separate from the builder's; the click wrappers read the button listeners from
     * here.
     */
    DialogParams params;
    View rootView;
    private Context context;
    /**
     * 1 lays buttons out in a row; any other value stacks them.
     */
    private int layoutStyle;
    private TextView messageView;
    private TextView titleView;
    private ImageView iconView;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private Button extraButton;
    private LinearLayout backgroundLayout;
    private IosLikeToggleButton toggleButton = null;
    private boolean toggleChecked;
    private FrameLayout customViewContainer;
    /**
     * Holds the generated buttons; its measured height sets the stacked spacing.
     */
    private RelativeLayout buttonContainer;
    private int theme;
    /**
     * Counts buttons added in onCreate; layoutButtons divides the row width by it.
     */
    private int buttonCount = 0;
    private int windowWidth = 0;
    private int buttonContainerHeight = 0;
    /**
     * Starts at the value defaultSpacing had when this dialog was built; layoutButtons overwrites
     * it.
     */
    private int buttonSpacing = defaultSpacing;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private WindowManager.LayoutParams windowParams;
    /**
     * Set only through setNonCancelable; when true the back-key handler in onKeyUp leaves the
     * dialog open.
     */
    private boolean nonCancelable = false;

    public IosLikeDialog(Context context, int theme, int layoutStyle) {
        super(context, theme);
        params = new DialogParams(context);
        this.context = context;
        this.theme = theme;
        this.layoutStyle = layoutStyle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reloaded on each creation so later dialogs and layoutButtons use the resource value in
        // pixels.
        defaultSpacing = (int) context.getResources().getDimension(R.dimen.default_spacing);
        // layoutStyle 为 1 时按钮横向排列，否则纵向排列
        if (params.actionSheetStyle) {
            // Action sheets always use the horizontal layout, since their buttons are chained in
            // one row.
            layoutStyle = 1;
        }
        switch (layoutStyle) {
            case 1:
                rootView = getLayoutInflater().inflate(R.layout.dialog_horizontal, null);
                break;
            default:
                rootView = getLayoutInflater().inflate(R.layout.dialog_vertical, null);
        }
        // rootView is also the target of the builder's entry animation.
        setContentView(rootView);
        buttonCount = 0;

        // The show listener runs layoutButtons and the dismiss listener clears the builder's
        // static dialog record.
        setOnShowListener(new DialogShowListener(this));
        setOnDismissListener(new DialogDismissListener(this));

        titleView = (TextView) findViewById(R.id.title);
        backgroundLayout = (LinearLayout) findViewById(R.id.background);
        // The same alpha, 0 to 255 once setBackgroundAlpha has clamped it, is later applied to
        // each button background.
        backgroundLayout.getBackground().setAlpha(params.backgroundAlpha);

        if (titleView != null) {
            // A positive resource id wins over the plain title string.
            if (params.titleResId > 0) {
                titleView.setText(params.titleResId);
            } else {
                titleView.setText(params.title);
            }
            titleView.getPaint().setFakeBoldText(true);
        }

        customViewContainer = (FrameLayout) findViewById(R.id.custom_container);
        if (customViewContainer != null) {
            // Cleared first so the content area holds exactly one child, either the caller's view
            // or the message block.
            customViewContainer.removeAllViews();

            if (params.customView != null) {
                Display display = getWindow().getWindowManager().getDefaultDisplay();// 相对于当前的窗口来说
                // 120 is the default and is read as dp; at density 3 it becomes 360 px. Any other
                // value is pixels, and a value of 100 or more is capped at half the display
                // height, so 1200 on a 1920-high display becomes 960; values under 100 are kept.
                if (params.customHeight == 120) {
                    params.customHeight = dpToPx(context, params.customHeight);
                } else if (params.customHeight >= 100 && params.customHeight >= (int) ((float) display.getHeight() * 0.5f)) {
                    params.customHeight = (int) ((float) display.getHeight() * 0.5f);
                }
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, params.customHeight);
                customViewContainer.addView(params.customView, lp);
            } else {
                LinearLayout containerView;
                // Action sheets use their own message layout; the message and icon lookups below
                // are null-checked, so a layout without those ids just skips them.
                if (params.actionSheetStyle) {
                    containerView = (LinearLayout) View.inflate(getContext(), R.layout.action_sheet_message, null);
                } else {
                    containerView = (LinearLayout) View.inflate(getContext(), R.layout.dialog_message, null);
                }
                // The message resource wins when its id is positive, otherwise the string is
                // shown.
                messageView = (TextView) containerView.findViewById(R.id.message);
                if (messageView != null) {
                    if (params.messageResId > 0) {
                        messageView.setText(params.messageResId);
                    } else {
                        messageView.setText(params.message);
                    }

                    Display display = getWindow().getWindowManager().getDefaultDisplay();// 相对于当前的窗口来说
                    // Zero keeps the layout's own height. A set height of 100 or more is capped at
                    // 80% of the display height: 900 on a 1000-high display becomes 800.
                    if (params.messageHeight != 0) {
                        if (params.messageHeight >= 100 && params.messageHeight >= (int) ((float) display.getHeight() * 0.8f)) {
                            params.messageHeight = (int) ((float) display.getHeight() * 0.8f);
                        }
                        // Hidden when neither messageResId nor message supplied any text.
                        if (messageView.getText().length() <= 0) {
                            messageView.setVisibility(View.INVISIBLE);
                        }
                        messageView.setHeight(params.messageHeight);
                    }
                    // Gravity is applied even when no fixed height was set.
                    messageView.setGravity(params.messageGravity);
                }

                iconView = (ImageView) containerView.findViewById(R.id.icon);
                if (iconView != null) {
                    // Only a positive id replaces the layout's own image; a hidden icon is removed
                    // from the layout rather than made invisible, so it takes no space.
                    if (params.iconResId > 0) {
                        iconView.setImageResource(params.iconResId);
                    }
                    if (!params.iconVisible) {
                        containerView.removeView(iconView);
                    }
                }
                customViewContainer.addView(containerView);
            }
        }

        // Buttons are added in the order positive, neutral, negative, extra. Ids 4097 to 4100 are
        // the anchors that layoutButtons and getLastButtonId refer to, so they must stay distinct.
        buttonContainer = (RelativeLayout) findViewById(R.id.button_container);
        // Visibility is read from params here; a button whose flag is false is never created, so
        // its field stays null and layoutButtons skips it.
        if (params.positiveVisible) {
            positiveButton = new Button(getContext());
            if (positiveButton != null) {
                positiveButton.setId(4097);
                positiveButton.setText(params.positiveTextResId);
                positiveButton.setTextColor(params.positiveTextColor);
                positiveButton.setTextSize(params.textSize);
                positiveButton.setShadowLayer(1, 1, 1, Color.BLACK);
                positiveButton.setBackgroundResource(params.positiveBackgroundResId);
                positiveButton.getBackground().setAlpha(params.backgroundAlpha);
                // The wrapper calls the params listener and then dismisses.
                positiveButton.setOnClickListener(new PositiveClickListener(this));
                buttonContainer.addView(positiveButton);
                ++buttonCount;
            }
        }
        // Action sheets never show a neutral button, even when neutralVisible is set, and it is
        // left out of buttonCount.
        if (!params.actionSheetStyle && params.neutralVisible) {
            neutralButton = new Button(getContext());
            if (neutralButton != null) {
                neutralButton.setId(4098);
                neutralButton.setText(params.neutralTextResId);
                neutralButton.setTextColor(params.neutralTextColor);
                neutralButton.setTextSize(params.textSize);
                neutralButton.setBackgroundResource(params.neutralBackgroundResId);
                neutralButton.setShadowLayer(1, 1, 1, Color.BLACK);
                neutralButton.getBackground().setAlpha(params.backgroundAlpha);
                neutralButton.setOnClickListener(new NeutralClickListener(this));
                buttonContainer.addView(neutralButton);
                ++buttonCount;
            }
        }
        if (params.negativeVisible) {
            negativeButton = new Button(getContext());
            if (negativeButton != null) {
                negativeButton.setId(4099);
                negativeButton.setText(params.negativeTextResId);
                negativeButton.setTextColor(params.negativeTextColor);
                negativeButton.setTextSize(params.textSize);
                negativeButton.setShadowLayer(1, 1, 1, Color.BLACK);
                negativeButton.setBackgroundResource(params.negativeBackgroundResId);
                negativeButton.getBackground().setAlpha(params.backgroundAlpha);
                negativeButton.setOnClickListener(new NegativeClickListener(this));
                buttonContainer.addView(negativeButton);
                ++buttonCount;
            }
        }
        if (params.extraVisible) {
            extraButton = new Button(getContext());
            if (extraButton != null) {
                extraButton.setId(4100);
                extraButton.setText(params.extraTextResId);
                extraButton.setTextColor(params.extraTextColor);
                extraButton.setTextSize(params.textSize);
                extraButton.setShadowLayer(1, 1, 1, Color.BLACK);
                extraButton.setBackgroundResource(params.extraBackgroundResId);
                extraButton.getBackground().setAlpha(params.backgroundAlpha);
                extraButton.setOnClickListener(new ExtraClickListener(this));
                buttonContainer.addView(extraButton);
                ++buttonCount;
            }
        }

    }

    /**
     * Rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    private int dpToPx(Context context, int dip) {
        // convert dp to pixels
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    // 取文字比 positive 按钮更长的最后一个按钮的 id，其余按钮与其上下对齐
    private int getLastButtonId() {
        // Each later button is compared only with the positive button's text length, never with
        // the previous winner, so the last longer one wins. Example: positive OK (2), neutral
        // Later (5), negative Cancel (6) gives the negative id 4099. Without a positive button any
        // non-empty label beats 0; with no qualifying button the result is 0, which layoutButtons
        // treats as no anchor.
        int w = 0;
        int len = 0;
        if (positiveButton != null) {
            w = positiveButton.getId();
            len = positiveButton.getText().length();
        }

        if (neutralButton != null && neutralButton.getText().length() > len) {
            w = neutralButton.getId();
        }

        if (negativeButton != null && negativeButton.getText().length() > len) {
            w = negativeButton.getId();
        }

        if (extraButton != null && extraButton.getText().length() > len) {
            w = extraButton.getId();
        }

        return w;
    }

    /**
     * Runs from DialogShowListener after show, so onCreate has already created the buttons and the
     * window exists.
     */
    public void layoutButtons() {
        // Sizes are taken from the default display, not from the window's current size.
        Display display = getWindow().getWindowManager().getDefaultDisplay();// 相对于当前的窗口来说
        int width = display.getWidth();
        int height = display.getHeight();
        windowParams = getWindow().getAttributes();
        // Example: a 1080x1920 portrait display gives a width of 1026 px; landscape uses 90%.
        if (width > height) {
            windowParams.width = (int) ((float) display.getWidth() * 0.9f); // 设置dialog宽度为屏幕的90%
        } else {
            windowParams.width = (int) ((float) display.getWidth() * 0.95f); // 设置dialog宽度为屏幕的95%
        }

        // 对应 pad 设备，按标题字号固定 dialog 宽度，但不能超过屏幕短边的 80%
        DeviceProfile.init(context);
        if (DeviceProfile.isTablet) {
            // Tablet width is 15 times the title's text size in pixels, capped at 80% of the
            // shorter side. A 48 px title gives 720, and on 1200x1920 the cap is 960, so 720
            // stays. This reads titleView, so tablet layouts need a title view.
            windowParams.width = (int) (titleView.getTextSize() * 15);
            if (width < height) {
                if (windowParams.width > width * 0.8f) {
                    windowParams.width = (int) (width * 0.8f);
                }
            } else {
                if (windowParams.width > height * 0.8f) {
                    windowParams.width = (int) (height * 0.8f);
                }
            }
        }
        getWindow().setAttributes(windowParams);

        // Read back after setAttributes so the chosen width drives the button widths.
        windowWidth = getWindow().getAttributes().width;
        buttonContainerHeight = buttonContainer.getHeight();
        // Padding is subtracted from the row width below.
        paddingLeft = buttonContainer.getPaddingLeft();
        paddingRight = buttonContainer.getPaddingRight();

        // 按钮可用区域减去 buttonSpacing 的宽度，如果只有一个按钮，则不设置 buttonSpacing 的宽度
        int tenDp = dpToPx(context, 10);
        int xPadding = 4 * tenDp;
        // Nothing is laid out when the window width, the container's measured height or the button
        // count is zero; the buttons then keep the default layout params from addView.
        if (windowWidth > 0 && buttonContainerHeight > 0 && buttonCount > 0) {
            if (buttonCount > 1) {
                buttonSpacing = defaultSpacing;
            } else {
                buttonSpacing = 0;
            }
            int buttonWidth;
            if (layoutStyle == 1) {
                // Row width after a 40 dp margin, the gaps and the container padding, split
                // evenly. Example: window 1026, 10 dp = 28 so the margin is 112, two buttons,
                // spacing 27, no padding: (1026 - 112 - 27) / 2 = 443.
                buttonWidth = (windowWidth - xPadding - (buttonCount - 1) * buttonSpacing - (paddingLeft + paddingRight)) / buttonCount;
            } else {
                // Stacked buttons span the full window width, with a vertical gap of one fifth of
                // the container's height.
                buttonWidth = windowWidth;
                buttonSpacing = buttonContainerHeight / 5;
            }
            int lastButtonId = getLastButtonId();
            // Action sheet order is negative on the left, then positive to its right, then extra.
            if (params.actionSheetStyle) {
                if (params.negativeVisible) {
                    RelativeLayout.LayoutParams negativeLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    negativeLayoutParams.rightMargin = buttonSpacing;
                    // Buttons other than the anchor from getLastButtonId copy its top and bottom
                    // edges, so a row lines up with its longest-labelled button.
                    if (negativeButton.getId() != lastButtonId && lastButtonId > 0) {
                        negativeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, lastButtonId);
                        negativeLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, lastButtonId);
                    }
                    negativeButton.setLayoutParams(negativeLayoutParams);
                }
                // Positive goes right of negative only when the negative button exists; otherwise
                // it takes the first place.
                if (params.positiveVisible) {
                    RelativeLayout.LayoutParams positiveLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    if (negativeButton != null) {
                        positiveLayoutParams.addRule(RelativeLayout.RIGHT_OF, negativeButton.getId());
                    }
                    if (positiveButton.getId() != lastButtonId && lastButtonId > 0) {
                        positiveLayoutParams.addRule(RelativeLayout.ALIGN_TOP, lastButtonId);
                        positiveLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, lastButtonId);
                    }
                    positiveButton.setLayoutParams(positiveLayoutParams);
                }
                if (params.extraVisible) {
                    RelativeLayout.LayoutParams extraLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The extra button comes last, right of the positive or else the negative one.
                    Button previous = positiveButton != null ? positiveButton : negativeButton;
                    if (previous != null) {
                        extraLayoutParams.addRule(RelativeLayout.RIGHT_OF, previous.getId());
                        extraLayoutParams.leftMargin = buttonSpacing;
                    }
                    if (extraButton.getId() != lastButtonId && lastButtonId > 0) {
                        extraLayoutParams.addRule(RelativeLayout.ALIGN_TOP, lastButtonId);
                        extraLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, lastButtonId);
                    }
                    extraButton.setLayoutParams(extraLayoutParams);
                }
            } else {
                // Non-sheet order is positive, neutral, negative, extra. Each button hangs off the
                // nearest earlier one that exists: to its right in a row, or below it with a top
                // margin in a stack. A button with no anchor sits at the container's top left.
                if (params.positiveVisible) {
                    RelativeLayout.LayoutParams positiveLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    if (layoutStyle == 1) {
                        positiveLayoutParams.rightMargin = buttonSpacing;
                    }
                    // Edge alignment with the anchor applies to rows only.
                    if (positiveButton.getId() != lastButtonId && lastButtonId > 0 && layoutStyle == 1) {
                        positiveLayoutParams.addRule(RelativeLayout.ALIGN_TOP, lastButtonId);
                        positiveLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, lastButtonId);
                    }
                    positiveButton.setLayoutParams(positiveLayoutParams);
                }
                if (params.neutralVisible) {
                    RelativeLayout.LayoutParams neutralLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    if (positiveButton != null) {
                        if (layoutStyle == 1) {
                            neutralLayoutParams.addRule(RelativeLayout.RIGHT_OF, positiveButton.getId());
                        } else {
                            neutralLayoutParams.addRule(RelativeLayout.BELOW, positiveButton.getId());
                            neutralLayoutParams.topMargin = buttonSpacing;
                        }
                    }
                    if (layoutStyle == 1) {
                        neutralLayoutParams.rightMargin = buttonSpacing;
                    }
                    if (neutralButton.getId() != lastButtonId && lastButtonId > 0 && layoutStyle == 1) {
                        neutralLayoutParams.addRule(RelativeLayout.ALIGN_TOP, lastButtonId);
                        neutralLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, lastButtonId);
                    }
                    neutralButton.setLayoutParams(neutralLayoutParams);
                }
                if (params.negativeVisible) {
                    RelativeLayout.LayoutParams negativeLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Anchors on positive only when there is no neutral button, else on neutral;
                    // with neither it has no anchor.
                    if (positiveButton != null && neutralButton == null) {
                        if (layoutStyle == 1) {
                            negativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, positiveButton.getId());
                        } else {
                            negativeLayoutParams.addRule(RelativeLayout.BELOW, positiveButton.getId());
                            negativeLayoutParams.topMargin = buttonSpacing;
                        }
                    } else if (neutralButton != null) {
                        if (layoutStyle == 1) {
                            negativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, neutralButton.getId());
                        } else {
                            negativeLayoutParams.addRule(RelativeLayout.BELOW, neutralButton.getId());
                            negativeLayoutParams.topMargin = buttonSpacing;
                        }
                    }
                    if (negativeButton.getId() != lastButtonId && lastButtonId > 0 && layoutStyle == 1) {
                        negativeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, lastButtonId);
                        negativeLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, lastButtonId);
                    }
                    negativeButton.setLayoutParams(negativeLayoutParams);
                }
                if (params.extraVisible) {
                    RelativeLayout.LayoutParams extraLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Checks from the nearest earlier slot back: negative if present, else
                    // neutral, else positive.
                    if (positiveButton != null && neutralButton == null && negativeButton == null) {
                        if (layoutStyle == 1) {
                            extraLayoutParams.addRule(RelativeLayout.RIGHT_OF, positiveButton.getId());
                        } else {
                            extraLayoutParams.addRule(RelativeLayout.BELOW, positiveButton.getId());
                            extraLayoutParams.topMargin = buttonSpacing;
                        }
                    } else if (neutralButton != null && negativeButton == null) {
                        if (layoutStyle == 1) {
                            extraLayoutParams.addRule(RelativeLayout.RIGHT_OF, neutralButton.getId());
                        } else {
                            extraLayoutParams.addRule(RelativeLayout.BELOW, neutralButton.getId());
                            extraLayoutParams.topMargin = buttonSpacing;
                        }
                    } else if (negativeButton != null) {
                        if (layoutStyle == 1) {
                            extraLayoutParams.addRule(RelativeLayout.RIGHT_OF, negativeButton.getId());
                        } else {
                            extraLayoutParams.addRule(RelativeLayout.BELOW, negativeButton.getId());
                            extraLayoutParams.topMargin = buttonSpacing;
                        }
                    }
                    if (extraButton.getId() != lastButtonId && lastButtonId > 0 && layoutStyle == 1) {
                        extraLayoutParams.addRule(RelativeLayout.ALIGN_TOP, lastButtonId);
                        extraLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, lastButtonId);
                    }
                    extraButton.setLayoutParams(extraLayoutParams);
                }
            }
        }
    }

    /**
     * setCustomView and setCustomHeight only store values; onCreate decides between the custom
     * view and the message block.
     */
    public void setCustomView(View customView) {
        params.customView = customView;
    }

    public void setCustomHeight(int height) {
        params.customHeight = height;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back-key release that is not a repeat dismisses the dialog unless
        // setNonCancelable(true) was called, whatever Dialog.setCancelable says; the event still
        // goes to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                if (!nonCancelable) {
                    if (toggleButton != null) {
                        toggleButton.setChecked(!toggleChecked);
                        toggleButton.invalidate();
                    }
                    dismiss();
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public void setNonCancelable(boolean nonCancelable) {
        // Keeps this flag and Dialog's own cancelable state in step.
        this.nonCancelable = nonCancelable;
        setCancelable(!nonCancelable);
    }

    /**
     * Each setXButton stores the label and listener and also marks the button visible.
     */
    public void setPositiveButton(int resId, View.OnClickListener listener) {
        params.positiveTextResId = resId;
        params.positiveListener = listener;
        setPositiveButtonVisible(true);
    }

    public void setPositiveButtonVisible(boolean visible) {
        params.positiveVisible = visible;
    }

    /**
     * Also marks the positive button visible, unlike the other background setters.
     */
    public void setPositiveButtonBackground(int resId) {
        params.positiveBackgroundResId = resId;
        params.positiveVisible = true;
    }

    public void setPositiveTextColor(int color) {
        params.positiveTextColor = color;
    }

    public void setNegativeButton(int resId, View.OnClickListener listener) {
        params.negativeTextResId = resId;
        params.negativeListener = listener;
        setNegativeButtonVisible(true);
    }

    /**
     * Setting this to false after setNegativeButton hides the button without clearing its label or
     * listener.
     */
    public void setNegativeButtonVisible(boolean visible) {
        params.negativeVisible = visible;
    }

    public void setNegativeTextColor(int color) {
        params.negativeTextColor = color;
    }

    public void setNeutralButton(int resId, View.OnClickListener listener) {
        params.neutralListener = listener;
        params.neutralTextResId = resId;
        setNeutralButtonVisible(true);
    }

    public void setNeutralButtonVisible(boolean visible) {
        params.neutralVisible = visible;
    }

    public void setNegativeButtonBackground(int resId) {
        params.negativeBackgroundResId = resId;
    }

    public void setNeutralButtonBackground(int resId) {
        params.neutralBackgroundResId = resId;
    }

    public void setExtraButton(int resId, View.OnClickListener listener) {
        params.extraListener = listener;
        params.extraTextResId = resId;
        setExtraButtonVisible(true);
    }

    public void setExtraButtonVisible(boolean visible) {
        params.extraVisible = visible;
    }

    public void setExtraButtonBackground(int resId) {
        params.extraBackgroundResId = resId;
    }

    public void setActionSheetStyle(boolean actionSheetStyle) {
        params.actionSheetStyle = actionSheetStyle;
    }

    public void setNeutralTextColor(int color) {
        params.neutralTextColor = color;
    }

    public void setExtraTextColor(int color) {
        params.extraTextColor = color;
    }

    public void setMessageResId(int resId) {
        params.messageResId = resId;
    }

    public void setMessage(String message) {
        params.message = message;
    }

    public void setMessageGravity(int gravity) {
        params.messageGravity = gravity;
    }

    public void setMessageHeight(int height) {
        params.messageHeight = height;
    }

    /**
     * Overrides Dialog.setTitle(int) to only record the id; onCreate puts the text in titleView.
     */
    @Override
    public void setTitle(int resId) {
        params.titleResId = resId;
    }

    public void setTitleText(String title) {
        params.title = title;
    }

    public void setIconVisible(boolean visible) {
        params.iconVisible = visible;
    }

    public void setIconResId(int resId) {
        params.iconResId = resId;
    }

    public void setBackgroundAlpha(int backgroundAlpha) {
        // Clamps to 0..255: 300 becomes 255 and -5 becomes 0.
        if (backgroundAlpha > 255) {
            params.backgroundAlpha = 255;
        } else if (backgroundAlpha < 0) {
            params.backgroundAlpha = 0;
        } else {
            params.backgroundAlpha = backgroundAlpha;
        }
    }

    public void setTextSize(float textSize) {
        params.textSize = textSize;
    }

}
