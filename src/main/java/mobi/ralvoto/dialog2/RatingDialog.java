/*
 * A themed dialog whose title, message, icon, optional custom view and up to four buttons are
 * driven by a DialogParams object. The setters only record values in config, and onCreate reads
 * them to inflate the compact or full layout, fill the text views and create the buttons with
 * fixed ids. When the dialog is shown, OnShowHandler calls layoutButtons, which sizes the window
 * to the screen and places the buttons in a row or a vertical stack using RelativeLayout rules
 * anchored to those ids. Button clicks and the back key close the dialog, and OnDismissHandler
 * runs on every dismissal.
 */
package mobi.ralvoto.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import mobi.ralvoto.R;

public class RatingDialog extends Dialog{
	/**
	 * Context from the constructor, used for dimension lookups and dp conversion.
	 */
	private Context context;
	private LinearLayout contentLayout;
	private TextView titleView;
	private TextView messageView;
	private ImageView iconView;
	private FrameLayout customViewContainer;
	/**
	 * RelativeLayout that receives the buttons created in onCreate; layoutButtons reads its height
	 * and padding, so it must exist in both layouts.
	 */
	private RelativeLayout buttonLayout;
	
	private Button positiveButton;
	private Button negativeButton;
	private Button neutralButton;
	private Button extraButton;
	
	/**
	 * Number of buttons actually added in onCreate; the compact width formula divides by it.
	 */
	private int buttonCount = 0;
	private int windowWidth = 0;
	/**
	 * Despite its name, this holds the button bar's measured height, which full mode turns into
	 * the vertical gap.
	 */
	private int windowHeight = 0;
	/**
	 * Instance fields are initialised after the static field, so this starts at buttonSpacing's
	 * value at construction time: 10 before any onCreate, later the pixel dimension.
	 */
	private int buttonGap = buttonSpacing;
	private int paddingLeft = 0;
	private int paddingRight = 0;
	/**
	 * Static, so it is shared by every dialog, and each onCreate overwrites it with the spacing
	 * dimension in pixels.
	 */
	private static int buttonSpacing = 10;
	/**
	 * When true, onKeyUp swallows the back key so the dialog stays open.
	 */
	private boolean backDisabled = false;
	View contentView;
	/**
	 * Package-private so the click handlers can read listeners and flags from it.
	 */
	DialogParams config;
	/**
	 * 1:compact
	 * 0:full
	 */
	private int layoutMode;
	private int theme;

	/**
	 * layoutMode 1 selects the compact layout and any other value the full layout; a compact flag
	 * in config can still force compact in onCreate.
	 */
	public RatingDialog(Context context, int theme, int layoutMode) {
		super(context, theme);
		config = new DialogParams(context);
		this.context = context;
		this.theme = theme;
		this.layoutMode = layoutMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolved from resources here rather than in the constructor; the value is in pixels.
		buttonSpacing = (int) context.getResources().getDimension(R.dimen.dialog_button_spacing);
		// Only forces compact; a false compact flag does not override a compact layoutMode from
		// the constructor.
		if (config.compact) layoutMode = 1;
		
		if (layoutMode == 1) {
			contentView = getLayoutInflater().inflate(R.layout.dialog_compact, null);
		}else{
			contentView = getLayoutInflater().inflate(R.layout.dialog_full, null);
		}
		setContentView(contentView);
		// Reset before the buttons are built so the count matches this creation pass.
		buttonCount = 0;
		
        // Button sizing is deferred to the show callback, because the window attributes and bar
        // height are read there.
        setOnShowListener(new OnShowHandler(this));
        setOnDismissListener(new OnDismissHandler(this));

		titleView = (TextView)findViewById(R.id.dialog_title);
		contentLayout = (LinearLayout)findViewById(R.id.dialog_content);
		
        // The content layout must have a background drawable; the same alpha is applied later to
        // each button background.
        contentLayout.getBackground().setAlpha(config.backgroundAlpha);
		
		if(titleView != null) {
			// A resource id above zero wins over titleText; zero means no resource was set.
			if (config.titleRes>0) { 
				titleView.setText(config.titleRes);
			} else {
				titleView.setText(config.titleText);
			}
			titleView.getPaint().setFakeBoldText(true);
		}
		
		customViewContainer = (FrameLayout)findViewById(R.id.dialog_custom_view);
		if(customViewContainer != null) {

			// Clears whatever the inflated layout put there, so only the custom view or the
			// message block ends up in the container.
			customViewContainer.removeAllViews();


			if(config.customView != null) {

				// config.width is used as the container height for the custom view, not as a
				// width.
				Display display = getWindow().getWindowManager().getDefaultDisplay();

				// The value 120 is treated as dp and converted, e.g. 240 px at density 2.0; other
				// values are pixels, and those of 100 or more are capped at half the display
				// height, e.g. 800 becomes 640 on a 1280-pixel-high display.
				if (config.width == 120) {
					config.width = dpToPx(context, config.width); 
				} else {
					if(config.width>=100&&config.width>=(int)(display.getHeight()*0.5f)){
						config.width = (int)(display.getHeight()*0.5f);
					}
				}

				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, config.width);
				customViewContainer.addView(config.customView, layoutParams);

			} else {
				LinearLayout msgLayout;
				// The message block is inflated in a compact or full variant to match the dialog
				// layout.
				if (config.compact) {
					msgLayout= (LinearLayout)View.inflate(this.getContext(), R.layout.dialog_message_compact, null);
				}else{
					msgLayout= (LinearLayout)View.inflate(this.getContext(), R.layout.dialog_message_full, null);
				}
				messageView = (TextView)msgLayout.findViewById(R.id.dialog_message);

				if (messageView != null) {
					// As with the title, a message resource id above zero takes precedence over
					// messageText.
					if (config.messageRes>0) {
						messageView.setText(config.messageRes);
					} else {
						messageView.setText(config.messageText);
					}

					Display display = getWindow().getWindowManager().getDefaultDisplay();

					// Zero leaves the height to the layout; nonzero values of 100 or more are
					// capped at 80% of the display height, e.g. 1024 on a 1280-pixel display,
					// while values below 100 pass unchanged.
					if(config.messageHeight!=0){
						if(config.messageHeight>=100&&config.messageHeight>=(int)(display.getHeight()*0.8f)){
							config.messageHeight = (int)(display.getHeight()*0.8f);
						}

						// Hidden when neither messageRes nor message supplied any text.
						if(messageView.getText().length()<=0){
							// INVISIBLE keeps the fixed height reserved, so the layout does not
							// shift.
							messageView.setVisibility(View.INVISIBLE);
						}
						messageView.setHeight(config.messageHeight);
					}

					messageView.setGravity(config.messageGravity);
				}

				iconView = (ImageView)msgLayout.findViewById(R.id.dialog_icon);
				if(iconView != null) {
					// Zero keeps whatever drawable the layout defines.
					if (config.iconResource>0) { 
						iconView.setImageResource(config.iconResource);
					}
					if (!config.iconVisible) {
						// Removed rather than hidden so the icon takes no space in the message
						// row.
						msgLayout.removeView(iconView);
					}
				}
				customViewContainer.addView(msgLayout);
			}
		}

		buttonLayout = (RelativeLayout)findViewById(R.id.dialog_buttons);

		// A button is created only when its visible flag is set; a null button field later means
		// it was not created.
		if (config.positiveVisible) {
			positiveButton = new Button(this.getContext());
			if (positiveButton != null) {
				// Fixed ids let layoutButtons attach RIGHT_OF, BELOW and ALIGN rules and let
				// getLastButtonId pick an anchor.
				positiveButton.setId(4097);
				// A string set through setPositiveButtonText takes precedence over the resource
				// id.
				if (config.positiveText != null) {
					positiveButton.setText(config.positiveText);
				} else {
					positiveButton.setText(config.positiveButtonRes);
				}
				positiveButton.setTextColor(config.positiveTextColor);
				positiveButton.setTextSize(config.buttonTextSize);
				positiveButton.setShadowLayer(1, 1, 1, 0xFF000000);
				positiveButton.setBackgroundResource(config.positiveBackground);
				positiveButton.getBackground().setAlpha(config.backgroundAlpha);

				positiveButton.setOnClickListener(new PositiveClickHandler(this));
				buttonLayout.addView(positiveButton);
				buttonCount++;
			}
		}
        //compact模式下不显示neutral按钮
        if(!config.compact)
		if (config.neutralVisible) {
			// Neutral text comes only from a resource id; there is no string variant for this
			// button.
			neutralButton = new Button(this.getContext());
			if (neutralButton != null) {
				neutralButton.setId(4098);
				neutralButton.setText(config.neutralButtonRes);
				neutralButton.setTextColor(config.neutralTextColor);
				neutralButton.setTextSize(config.buttonTextSize);
				neutralButton.setBackgroundResource(config.neutralBackground);
				neutralButton.setShadowLayer(1, 1, 1, 0xFF000000);
				neutralButton.getBackground().setAlpha(config.backgroundAlpha);

				neutralButton.setOnClickListener(new NeutralClickHandler(this));
				buttonLayout.addView(neutralButton);
				buttonCount++;
			}
		}
		if (config.negativeVisible) {
			negativeButton = new Button(this.getContext());
			if (negativeButton != null) {
				negativeButton.setId(4099);
				// As for positive, a string set through setNegativeButtonText overrides the
				// resource id.
				if (config.negativeText != null) {
					negativeButton.setText(config.negativeText);
				} else {
					negativeButton.setText(config.negativeButtonRes);
				}
				negativeButton.setTextColor(config.negativeTextColor);
				negativeButton.setTextSize(config.buttonTextSize);
				negativeButton.setShadowLayer(1, 1, 1, 0xFF000000);
				negativeButton.setBackgroundResource(config.negativeBackground);
				negativeButton.getBackground().setAlpha(config.backgroundAlpha);

				// The negative click goes through DismissClickListener, built with this dialog
				// like the other handlers.
				negativeButton.setOnClickListener(new DismissClickListener(this));
				buttonLayout.addView(negativeButton);
				buttonCount++;
			}
		}
		if (config.extraVisible) {
			extraButton = new Button(this.getContext());
			if (extraButton != null) {
				extraButton.setId(4100);
				// The extra button also takes its text only from a resource id.
				extraButton.setText(config.extraButtonRes);
				extraButton.setTextColor(config.extraTextColor);
				extraButton.setTextSize(config.buttonTextSize);
				extraButton.setShadowLayer(1, 1, 1, 0xFF000000);
				extraButton.setBackgroundResource(config.extraBackground);
				extraButton.getBackground().setAlpha(config.backgroundAlpha);

				// The extra click goes through ConfirmClickListener.
				extraButton.setOnClickListener(new ConfirmClickListener(this));
				buttonLayout.addView(extraButton);
				buttonCount++;
			}
		}
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncation, e.g. 10 dp at density 2.75
	 * gives 27.5 + 0.5 = 28.
	 */
	private int dpToPx(Context context, int dp){
	    Resources r = context.getResources();
	    return (int) (dp * r.getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Picks the anchor that other buttons align their top and bottom to: the positive button by
	 * default, replaced by any later button whose text is longer than the positive text, the last
	 * such match in the order neutral, negative, extra. For example, positive "OK" and negative
	 * "Cancel" yield the negative id. With no positive button, maxLen stays 0, so any non-empty
	 * text qualifies; with no qualifying button, 0 is returned and callers skip the alignment
	 * rules.
	 */
	private int getLastButtonId() {
		int lastId = 0;
		int maxLen = 0;
		if(positiveButton != null) {
			lastId = positiveButton.getId();
			maxLen = positiveButton.getText().length();
		}
		if(neutralButton != null && neutralButton.getText().length() > maxLen) {
			lastId = neutralButton.getId();
		}
		if(negativeButton != null && negativeButton.getText().length() > maxLen) {
			lastId = negativeButton.getId();
		}
		if(extraButton != null && extraButton.getText().length() > maxLen) {
			lastId = extraButton.getId();
		}
		return lastId;
	}

	/**
	 * 计算窗口宽度及button的layout
	 */
	public void layoutButtons() {
		LayoutParams buttonParams = null;

		//横屏窗口宽度为90%，竖屏为95%。
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		// The width is written into the attributes and applied before being read back into
		// windowWidth.
		windowParams = getWindow().getAttributes();

		if (width > height) {
			windowParams.width = (int)(display.getWidth()*0.9f);
		} else {
			windowParams.width = (int)(display.getWidth()*0.95f);
		}

		getWindow().setAttributes(windowParams);

		windowWidth = getWindow().getAttributes().width;
		// Before the bar has been laid out this reads 0, which in full mode yields a zero gap.
		windowHeight = buttonLayout.getHeight();
		paddingLeft = buttonLayout.getPaddingLeft();
		paddingRight = buttonLayout.getPaddingRight();

		int buttonWidth = 0;

		// Horizontal space reserved in the compact width formula, e.g. 80 px at density 2.0.
		int buttonTextWidth = 0;

		//共4个10dp
		buttonTextWidth =
				dpToPx(context, 10)
				+dpToPx(context, 10)
				+dpToPx(context, 10)
				+dpToPx(context, 10);


		// Without a known window width or any button there is nothing to size, and no layout
		// params are set.
		if(windowWidth > 0 && buttonCount > 0) {
			// A single button needs no space between buttons.
			if (buttonCount > 1) {
				buttonGap = buttonSpacing;
			} else {
				buttonGap = 0;
			}

			if(layoutMode == 1) {
				// The row width is shared equally, e.g. a 684 px window, 80 px reserved, two
				// buttons with a 20 px gap and 16 px padding on each side give (684 - 80 - 20 -
				// 32) / 2 = 276 px per button.
				buttonWidth = (windowWidth - buttonTextWidth - ((buttonCount - 1) * buttonGap) - (paddingLeft + paddingRight)) / buttonCount;
			} else {
				// In full mode each button spans the window, and the gap becomes a vertical top
				// margin of one fifth of the bar height, e.g. 20 px for a 100 px bar.
				buttonWidth = (windowWidth);
				buttonGap=windowHeight/5;
			}
			int lastBtnId = getLastButtonId();

			// The compact order is negative on the left, positive to its right, then extra.
			if (config.compact) {

				// Negative has no RIGHT_OF rule, so it sits at the left edge; its right margin
				// separates it from the next button.
				if (config.negativeVisible) {
					buttonParams = new LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
					((RelativeLayout.LayoutParams)buttonParams).rightMargin = buttonGap;

					// Aligning top and bottom to the anchor gives all buttons in the row the
					// anchor's height; the anchor itself and a 0 id are skipped.
					if(negativeButton.getId() != lastBtnId && lastBtnId>0) {
						((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.ALIGN_TOP, lastBtnId);
						((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.ALIGN_BOTTOM, lastBtnId);
					}

					negativeButton.setLayoutParams(buttonParams);
				}

				if (config.positiveVisible) {
					buttonParams = new LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);

					// Positive follows negative only when negative exists; otherwise it also
					// starts at the left edge.
					if(negativeButton!=null){
						((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.RIGHT_OF, negativeButton.getId());
					}

					if(positiveButton.getId() != lastBtnId && lastBtnId>0) {
						((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.ALIGN_TOP, lastBtnId);
						((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.ALIGN_BOTTOM, lastBtnId);
					}
					positiveButton.setLayoutParams(buttonParams);
				}

				if (config.extraVisible) {
					buttonParams = new LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
					// Extra follows positive with a left gap, or follows negative when there is no
					// positive button.
					if (positiveButton != null) {
						((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.RIGHT_OF, positiveButton.getId());
						((RelativeLayout.LayoutParams)buttonParams).leftMargin = buttonGap;
					} else if (negativeButton != null) {
						((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.RIGHT_OF, negativeButton.getId());
					}
					if(extraButton.getId() != lastBtnId && lastBtnId>0) {
						((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.ALIGN_TOP, lastBtnId);
						((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.ALIGN_BOTTOM, lastBtnId);
					}
					extraButton.setLayoutParams(buttonParams);
				}
			} else {
                //positive
				if (config.positiveVisible) {
					buttonParams = new LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
					if(layoutMode == 1) {
						((RelativeLayout.LayoutParams)buttonParams).rightMargin = buttonGap;
					}

					// Height alignment to the anchor applies only in the row; stacked buttons keep
					// their own heights.
					if(positiveButton.getId() != lastBtnId && lastBtnId>0&&layoutMode == 1) {
						((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.ALIGN_TOP, lastBtnId);
						((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.ALIGN_BOTTOM, lastBtnId);
					}

					positiveButton.setLayoutParams(buttonParams);
				}
				//neutral
				if (config.neutralVisible) {
					buttonParams = new LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
					// Neutral goes right of positive in the row, or below it with the vertical gap
					// in the stack.
					if (positiveButton != null) {
						if(layoutMode == 1) {
							((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.RIGHT_OF, positiveButton.getId());
						}else{
							((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.BELOW, positiveButton.getId());
							((RelativeLayout.LayoutParams)buttonParams).topMargin = buttonGap;
						}
					}
					if(layoutMode == 1) {
						((RelativeLayout.LayoutParams)buttonParams).rightMargin = buttonGap;
					}
					if(neutralButton.getId() != lastBtnId && lastBtnId>0&&layoutMode == 1) {
						((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.ALIGN_TOP, lastBtnId);
						((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.ALIGN_BOTTOM, lastBtnId);
					}
					neutralButton.setLayoutParams(buttonParams);
				}
				//negative
				if (config.negativeVisible) {
					buttonParams = new LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
					// Negative attaches to neutral when present, otherwise to positive; with
					// neither it stays at the start.
					if (positiveButton != null
							&& neutralButton == null) {
						if(layoutMode == 1) {
							((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.RIGHT_OF, positiveButton.getId());
						}else{
							((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.BELOW, positiveButton.getId());
							((RelativeLayout.LayoutParams)buttonParams).topMargin = buttonGap;
						}
					}
					else if (neutralButton != null) {
						if(layoutMode == 1) {
							((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.RIGHT_OF, neutralButton.getId());
						}else{
							((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.BELOW, neutralButton.getId());
							((RelativeLayout.LayoutParams)buttonParams).topMargin = buttonGap;
						}
					}
					if(negativeButton.getId() != lastBtnId && lastBtnId>0&&layoutMode == 1) {
						((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.ALIGN_TOP, lastBtnId);
						((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.ALIGN_BOTTOM, lastBtnId);
					}
					negativeButton.setLayoutParams(buttonParams);
				}
				//alt
				if (config.extraVisible) {
					buttonParams = new LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
					// Extra attaches to the nearest preceding button that exists: negative, then
					// neutral, then positive.
					if (positiveButton != null
							&& neutralButton == null
							&& negativeButton == null) {
						if(layoutMode == 1) {
							((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.RIGHT_OF, positiveButton.getId());
						}else{
							((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.BELOW, positiveButton.getId());
							((RelativeLayout.LayoutParams)buttonParams).topMargin = buttonGap;
						}
					}
					else if (neutralButton != null
							&& negativeButton == null) {
						if(layoutMode == 1) {
							((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.RIGHT_OF, neutralButton.getId());
						}else{
							((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.BELOW, neutralButton.getId());
							((RelativeLayout.LayoutParams)buttonParams).topMargin = buttonGap;
						}
					}
					else if (negativeButton != null) {
						if(layoutMode == 1) {
							((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.RIGHT_OF, negativeButton.getId());
						}else{
							((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.BELOW, negativeButton.getId());
							((RelativeLayout.LayoutParams)buttonParams).topMargin = buttonGap;
						}
					}
					if(extraButton.getId() != lastBtnId && lastBtnId>0&&layoutMode == 1) {
						((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.ALIGN_TOP, lastBtnId);
						((RelativeLayout.LayoutParams)buttonParams).addRule(RelativeLayout.ALIGN_BOTTOM, lastBtnId);
					}
					extraButton.setLayoutParams(buttonParams);
				}
			}
		}
	}

	/**
	 * Holds the window attributes between setting and re-reading them in layoutButtons.
	 */
	private WindowManager.LayoutParams windowParams;
	/**
	 * Must be set before the dialog is created; it then replaces the message and icon block.
	 */
	public void setCustomView(View view) {
		config.customView = view;
	}
	
	/**
	 * Stored in config.width and used as the custom container's height; 120 is read as dp and
	 * other values as pixels.
	 */
	public void setCustomViewHeight(int viewHeight){
		config.width=viewHeight;
	}
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Dismisses only on the first key-up event, and not when back is disabled. When back is
        // disabled the key is consumed; otherwise it is passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && backDisabled) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && !backDisabled) {
            dismiss();
        }
        return super.onKeyUp(keyCode, event);
    }
	
	public void setBackDisabled(boolean backDisabled) {
		this.backDisabled = backDisabled;
	}

	/**
	 * The resource text is used only while no positive string has been set.
	 */
	public void setPositiveButton(int textId, View.OnClickListener listener) {
		config.positiveButtonRes = textId;
		config.positiveListener = listener;
		setPositiveVisible(true);
	}

	public void setPositiveButtonText(String text, View.OnClickListener listener) {
		config.positiveText = text;
		config.positiveListener = listener;
		setPositiveVisible(true);
	}

	public void setPositiveVisible(boolean visible) {
		config.positiveVisible = visible;
	}

	/**
	 * Unlike the other background setters, this one also makes the button visible.
	 */
	public void setPositiveBackground(int resId) {
		config.positiveBackground = resId;
		config.positiveVisible = true;
	}

	public void setPositiveTextColor(int color) {
		config.positiveTextColor = color;
	}

	/**
	 * The listener is stored in config; the click itself is handled through DismissClickListener.
	 */
	public void setNegativeButton(int textId, View.OnClickListener listener) {
		config.negativeButtonRes = textId;
		config.negativeListener = listener;
		setNegativeVisible(true);
	}

	public void setNegativeButtonText(String text, View.OnClickListener listener) {
		config.negativeText = text;
		config.negativeListener = listener;
		setNegativeVisible(true);
	}

	public void setNegativeVisible(boolean visible) {
		config.negativeVisible = visible;
	}

	public void setNegativeTextColor(int color) {
		config.negativeTextColor = color;
	}

	public void setNegativeBackground(int resId) {
		config.negativeBackground = resId;
	}

	public void setNeutralButton(int textId, View.OnClickListener listener) {
		config.neutralListener = listener;
		config.neutralButtonRes = textId;
		setNeutralVisible(true);
	}

	public void setNeutralBackground(int resId) {
		config.neutralBackground = resId;
	}

	public void setNeutralVisible(boolean visible) {
		config.neutralVisible = visible;
	}

	public void setNeutralTextColor(int color) {
		config.neutralTextColor = color;
	}

	/**
	 * The listener is stored in config.altListener.
	 */
	public void setExtraButton(int textId, View.OnClickListener listener) {
		config.altListener = listener;
		config.extraButtonRes = textId;
		setExtraVisible(true);
	}

	public void setExtraBackground(int resId) {
		config.extraBackground = resId;
	}

	public void setExtraVisible(boolean visible) {
		config.extraVisible = visible;
	}

	public void setExtraTextColor(int color) {
		config.extraTextColor = color;
	}

	/**
	 * A resource id above zero overrides any string set through setMessage.
	 */
	public void setMessageRes(int resId) {
		config.messageRes = resId;
	}

    public void setMessage(String message) {
        config.messageText = message;
    }
	
	public void setMessageGravity(int gravity){
		config.messageGravity = gravity;
	}
    
    /**
     * Pixels; 0 keeps the layout's own height, and large values are capped in onCreate.
     */
    public void setMessageHeight(int messageHeight){
    	config.messageHeight=messageHeight;
    }

	/**
	 * Only records the resource for the title view in onCreate; super.setTitle is not called.
	 */
	@Override
	public void setTitle(int resId) {
		config.titleRes = resId;
	}

    public void setTitleText(String title) {
        config.titleText = title;
    }
	
    /**
     * When false, onCreate removes the icon view from the message row.
     */
    public void setIconVisible(boolean isShow){
    	config.iconVisible = isShow;
    }
    
    public void setIconResource(int resId){
    	config.iconResource = resId;
    }
    
    /**
     * Clamps to the drawable alpha range 0 to 255, e.g. 300 becomes 255 and -5 becomes 0; applied
     * to the content background and every button.
     */
    public void setBackgroundAlpha(int bgAlpha){
    	if( bgAlpha > 255 ){
    		config.backgroundAlpha = 255;
    	}else if( bgAlpha < 0 ){
    		config.backgroundAlpha = 0;
    	}else{
    		config.backgroundAlpha = bgAlpha;
    	}
    }
    
    /**
     * Passed to TextView.setTextSize(float), which uses scaled pixels.
     */
    public void setButtonTextSize(float size){
    	config.buttonTextSize = size;
    }
    
    /**
     * Compact forces the compact layout, drops the neutral button and uses the negative-first row
     * order.
     */
    public void setCompact(boolean compact) {
    	config.compact=compact;
    }

	/**
	 * PositiveClickHandler invokes this with a null dialog before the positive listener; it is not
	 * registered as the window's dismiss listener.
	 */
	public void setDismissCallback(DialogInterface.OnDismissListener dismissListener) {
		config.dismissListener = dismissListener;
	}
}
