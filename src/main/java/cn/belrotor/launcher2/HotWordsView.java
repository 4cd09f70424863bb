/*
 * Lays out words from the shared HotWordsProvider as clickable TextViews with random colours and
 * sizes, each at a random x and stacked down the view, then slid in from the centre. refresh()
 * only sets refreshPending and requests layout; onLayout rebuilds the children when that flag is
 * set, reading the list under lock. refreshIfStale allows at most one refresh a minute. The view
 * is a provider listener while attached, and a tap hands the tapped TextView to
 * SearchView.searchWord.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.belrotor.fmquicksearch.ui.SearchView;
import cn.belrotor.launcher2.util.HotWordsProvider;
import cn.belrotor.launcher2.util.LauncherUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import mobi.ralvoto.launcher6i.R;

/**
 * 热词层View.
 */
public class HotWordsView extends ViewGroup implements View.OnClickListener {

	/**
	 * 热词之间的纵向间距.
	 */
	private int dpSpacing = 5;
	/**
	 * ApplicationContext.
	 */
	Context context;
	/**
	 * 缩放效果动画.
	 */
	protected Animation scaleAnimation;

	/**
	 * Each element is read as a Map from word to tag, and every entry in a map becomes one
	 * TextView.
	 */
	ArrayList hotWords;
	HotWordsProvider hotWordsManager;
	Random random = new Random();

	/**
	 * 热词列表刷新时使用的锁.
	 */
	final Object lock = new Object();

	// 热词颜色.
	private final int[] colors = new int[] { -8536726, -3324854, -3182056, -13068653, -5272530 };
	private final int[] colorResIds = new int[] { R.color.hotwords_1, R.color.hotwords_2, R.color.hotwords_3,
			R.color.hotwords_4, R.color.hotwords_5 };
	private final ColorStateList[] colorStateLists = new ColorStateList[colorResIds.length];

	// 热词刷新回调.
	private final HotWordsListener hotWordsListener = new HotWordsRefreshCallback(this);

	// 热词同步等待标识.
	private volatile boolean refreshPending = false;

	// 上次刷新时间.
	private long lastRefreshTime = 0;

	/**
	 * 上次使用的颜色下标,避免连续选中相同的颜色.
	 */
	private int lastColorIndex = -1;

	/**
	 * @param context
	 */
	public HotWordsView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public HotWordsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		hotWordsManager = HotWordsProvider.getInstance(context.getApplicationContext());
		hotWordsManager.addListener(hotWordsListener);
		hotWords = hotWordsManager.getHotWords(); // attempt get the cached hot word as
													// soon as possible

		this.context = context.getApplicationContext();
		scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.scale);

		// each view converts its own 5 dp, once
		dpSpacing = LauncherUtils.dpToPx(this.context, dpSpacing);

		// Colour state lists are loaded once, index-aligned with colorResIds, so nextColor only
		// has to index the array.
		Resources r = getResources();
		for (int i = 0; i < colorResIds.length; i++) {
			colorStateLists[i] = r.getColorStateList(colorResIds[i]);
		}
	}

	/** A view out of the window leaves the shared provider, which would keep it and its screen. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		hotWordsManager.addListener(hotWordsListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		hotWordsManager.removeListener(hotWordsListener);
	}

	@Override
	public void onClick(View v) {
		try {
			TextView tv = (TextView) v;
			SearchView.searchWord(context, tv);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 随机选取不同的颜色.
	 * 
	 * @return 颜色.
	 */
	private ColorStateList nextColor() {
		// A repeat of the last index steps to the next one, wrapping at five: last 4 and drawn 4
		// gives 0. On the first call lastColorIndex is -1, so no check is made.
		int i = random.nextInt(colorResIds.length);
		if (lastColorIndex != -1 && i == lastColorIndex) {
			i = (lastColorIndex + 1) % colors.length;
		}
		lastColorIndex = i;
		return colorStateLists[i];
	}

	/**
	 * 随机取18~25起点的字体大小.
	 * 
	 * @return
	 */
	private int randomTextSize() {
		return random.nextInt(8) + 18;
	}

	/**
	 * Rebuilding waits for the next onLayout pass, so several calls before it runs still rebuild
	 * once.
	 */
	public void refresh() {
		refreshPending = true;
		requestLayout();
	}

	/**
	 * 如果缓存的热词已经超过了更新时间,则刷新热词.
	 */
	public void refreshIfStale() {
		long time = new Date().getTime();
		// lastRefreshTime starts at 0, so the first call with a non-empty list refreshes at once;
		// an empty list never updates the timestamp.
		if (time - lastRefreshTime >= 60 * 1000 && hotWords.size() > 0) {
			lastRefreshTime = time;
			refresh();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (refreshPending) {

			// The flag is cleared before the animation check, so a rebuild skipped below happens
			// only after another refresh() call.
			refreshPending = false;

			// leave remaining animations untouched, and wait for remaining
			// animation end to
			// avoid visual effect issues
			View xview = getChildAt(0);
			if (xview != null) {
				Animation anim = xview.getAnimation();
				if (anim != null && !anim.hasEnded())
					return;
			}

			synchronized (lock) {
				int count = hotWords.size();
				if (count == 0) {
					// nothing to do here..
					return;
				}

				// randomly choose the first hot word from the list
				int startingPosition = random.nextInt(count);
				int x = getPaddingLeft(), y = getPaddingTop();

				removeAllViews();
				// Starting at a random index and wrapping with the modulo visits every map once;
				// for example, count 5 and start 3 gives 3, 4, 0, 1, 2.
				for (int i = 0; i < count; i++) {
					// try each hot words (because some hot words may already be taken by previous ones
					// and does not fit here any longer
					Map<String, String> xx = (Map<String, String>) hotWords.get((i + startingPosition) % count);
					for (Map.Entry<String, String> entry : xx.entrySet()) {
						TextView tv = new TextView(context);
						tv.setText(entry.getKey());
						if (!entry.getValue().equals("null")) {
							tv.setTag(entry.getValue());
						} else {
							tv.setTag("HotWord");
						}
						tv.setTextColor(nextColor());
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, randomTextSize());
						tv.setEllipsize(TextUtils.TruncateAt.END);
						tv.setSingleLine(); // important.. required for ellipsize
											// to work

						tv.setOnClickListener(this);

						tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
						int measuredWidth = tv.getMeasuredWidth();
						int measuredHeight = tv.getMeasuredHeight();

						// xmax is the free width left for this word; for example, a 720 px view
						// without padding and a 200 px word gives x from 0 to 519. A word wider
						// than the space keeps the previous x.
						int xmax = r - l - measuredWidth - getPaddingLeft() - getPaddingRight();

						if (xmax > 0) {
							x = getPaddingLeft() + random.nextInt(xmax);
						}

						if (y + measuredHeight + getPaddingBottom() > b - t) {
							// won't fit on screen anymore, skip the remaining
							// strings of this entry
							break;
						}
						
						this.addView(tv);
						// At most nine words are added per rebuild.
						if(this.getChildCount()==9)
							return;
						tv.layout(x, y, x + measuredWidth, y + measuredHeight);

						// The start offsets centre the word horizontally with its bottom at the
						// vertical middle, so each word slides from the centre to its place over
						// 800 ms.
						Animation anim = new TranslateAnimation(-x + (r - l) / 2 - measuredWidth / 2, 0, -y - measuredHeight + (b - t) / 2, 0);
						anim.setDuration(800);
						tv.startAnimation(anim);

						y = y + measuredHeight + dpSpacing;
					}
				}
				return;
			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		DisplayMetrics dm = new DisplayMetrics();
		// context holds the application context set in init, which this cast expects to be a
		// LauncherApplication.
		LauncherApplication app = (LauncherApplication) context;
		Launcher launcher = app.getLauncher();
		int width = 0;
		int height = 0;
		if (launcher != null) {
			launcher.getWindowManager().getDefaultDisplay().getMetrics(dm);
			height = dm.heightPixels;
			width = dm.widthPixels;
		}
		// Without a launcher the measure spec sizes are used. With one, the view takes the full
		// display width and half the display height less 20 px; for example, 1280 px tall gives
		// 620.
		setMeasuredDimension(width == 0 ? widthSize : width,
				height == 0 ? heightSize : height / 2 - 20);
	}
}
