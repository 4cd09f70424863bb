/*
 * Shows a full-screen preview of one wallpaper item in a three-page ViewPager, where the middle
 * page always holds the item on screen and the side pages only catch a swipe. setInfo binds an
 * item and asks the ImageLoader for its bitmap. onPageScrolled requests the neighbour once a drag
 * passes the touch slop, and the loader's later call to updateWallpaperBitmap draws into whatever
 * page currentPage names, but only if pendingPosition still matches. onPageSelected copies the
 * finished side page onto the middle page and snaps back to index 1, so the pager never rests
 * elsewhere.
 */
package mobi.ralvoto.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IosLikeDialogs;
import mobi.ralvoto.wallpaper.loader.ImageItem;
import mobi.ralvoto.wallpaper.loader.ImageLoader;
import mobi.ralvoto.wallpaper.loader.LoadDirection;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewer extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * One Canvas shared by every instance; each draw retargets it with setBitmap first. The static
	 * block clears DITHER_FLAG and sets FILTER_BITMAP_FLAG on every draw through it.
	 */
	private static final Canvas drawCanvas = new Canvas();

	/**
	 * Set by showMask and cleared by hideMask, each of which invalidates the middle page so it
	 * redraws with the new value.
	 */
	boolean overlayVisible = false;
	String tagName;

	static {
		drawCanvas
				.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
	}

	private WallpaperOnlineActivity activity;
	ImageLoader wallpaperList;
	ImageItem currentInfo;
	private int categoryId;

	/**
	 * Allocated once, at the size of the page that first receives a bitmap, then reused as the
	 * drawing target. Each displayed image is a separate bitmap created from it, so the next draw
	 * does not change what a page already shows.
	 */
	private Bitmap cachedBitmap = null;
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();

	Context context;
	/**
	 * Cleared when a download starts, so repeated taps on the download button start only one
	 * download.
	 */
	Boolean downloadEnabled = true;

	/**
	 * The context must be an Activity, because it is cast to one for the display width and later
	 * for back presses and the wallpaper fallback size. The view starts GONE and inflates its
	 * layout into itself.
	 */
	public ImagePreviewer(Context context, AttributeSet attr) {
		super(context, attr);

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		placeholder = getResources().getDrawable(R.drawable.strip_loading_icon_background);
		LayoutInflater.from(context).inflate(R.layout.preview_experience_dialog, this, true);
		loadingView = findViewById(R.id.preview_loading);
		progressView = (BottleImageView) loadingView.findViewById(R.id.preview_loading_bottle);
		progressText = (TextView) loadingView.findViewById(R.id.preview_loading_progress);
		viewPager = (ViewPager) findViewById(R.id.preview_viewpager);
		setupPager(context);
		infoPanel = findViewById(R.id.preview_info_panel);
		toolbar = findViewById(R.id.preview_tool_bar);
		downloadButton = findViewById(R.id.preview_toolbar_download);
		findViewById(R.id.preview_btn_back).setOnClickListener(this);
		cropButton = findViewById(R.id.preview_toolbar_crop);
		applyButton = findViewById(R.id.preview_toolbar_apply);
		findViewById(R.id.preview_btn_info_close).setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		cropButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		setOnClickListener(this);

		setBackgroundDrawable(placeholder);

		setVisibility(View.GONE);
		this.context = context;
		mDisplayWidth = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
	}

	protected void setActivity(WallpaperOnlineActivity activity) {
		this.activity = activity;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * Creates exactly three pages: index 0 is the previous item, 1 the current one and 2 the next.
	 * All of them start on the placeholder.
	 */
	public void setupPager(Context context) {
		final List<View> pages = new ArrayList<View>();
		for (int i = 0; i < 3; i++) {
			final View v = new PreviewOverlayView(this, context);
			v.setBackgroundDrawable(placeholder);
			v.setTag(-1);
			pages.add(v);
		}
		pagerAdapter = new PreviewPagerAdapter(this, pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	private int mDisplayWidth;

	/**
	 * Binds an item, resets both side pages, makes the middle page the one awaiting a bitmap and
	 * requests that bitmap. Buttons follow the loader's page: on page 1, ICON disables both, PATN
	 * enables apply only and other categories enable both. On any other page, ICON and PATN
	 * disable both.
	 */
	public void setInfo(final ImageLoader wallpaperList, final int categoryId, final int position,
			final ImageItem info) {
		showInfoPanel();

		if (1 == wallpaperList.getCurrentPage()) {
			if ("ICON".equals(info.category)) {
				applyButton.setEnabled(false);
				cropButton.setEnabled(false);
			} else if ("PATN".equals(info.category)) {
				applyButton.setEnabled(true);
				cropButton.setEnabled(false);
			} else {
				applyButton.setEnabled(true);
				cropButton.setEnabled(true);
			}
		} else {
			if ("ICON".equals(info.category) || "PATN".equals(info.category)) {
				applyButton.setEnabled(false);
				cropButton.setEnabled(false);
			} else {
				applyButton.setEnabled(true);
				cropButton.setEnabled(true);
			}
		}

		pagerAdapter.getPage(0).setBackgroundDrawable(placeholder);
		pagerAdapter.getPage(2).setBackgroundDrawable(placeholder);

		currentPage = pagerAdapter.getPage(1);

		this.position = position;
		loadState = 1;

		// Loading is hidden first and shown again only when the item has no bitmap reference, so
		// an item that already has one keeps the old middle background until the result arrives.
		hideLoading();
		if (info.bitmapRef == null) {
			pagerAdapter.getPage(1).setBackgroundDrawable(null);
			showLoading();
		}

		// navigate returns the position whose result updateWallpaperBitmap will accept; results
		// for any other position are dropped.
		pendingPosition = wallpaperList.navigate(categoryId, position, LoadDirection.CURRENT);

		Log.d(TAG, "updatePreviewIcon request image at position " + position);
		this.wallpaperList = wallpaperList;

		this.currentInfo = info;
		bindInfo(info);

		this.categoryId = categoryId;

		toolbar.setVisibility(View.GONE);

		// 添加标题显示
		final String name = this.wallpaperList.getTitle(categoryId);
		final TextView blurTitle = (TextView) findViewById(R.id.preview_blur_title);
		blurTitle.setText(name);

		// Jumps without animation so no swipe is simulated.
		viewPager.setCurrentItem(1, false);
	}

	/**
	 * If the info panel is hidden it is shown; otherwise the whole previewer is hidden. Returns
	 * false only when the previewer was already GONE, which tells the caller the press was not
	 * consumed.
	 */
	public boolean toggleInfoPanel() {
		if (infoPanel.getVisibility() != View.VISIBLE) {
			showInfoPanel();
		} else {
			if (getVisibility() != View.GONE) {
				setVisibility(View.GONE);

			} else {
				return false;
			}
		}

		return true;
	}

	/**
	 * Does nothing unless the item's bitmap is still referenced. The target size is the
	 * WallpaperManager's desired minimum. If either side is non-positive or the two are equal (for
	 * example 1440x1440), the display size is used instead, such as 1080x1920. The activity's
	 * startCrop gets the first chance; only if it returns false is the bitmap scaled and set
	 * directly, with a toast reporting the outcome.
	 */
	final void applyWallpaper() {
		Bitmap bitmap = null;
		if (currentInfo.bitmapRef != null && currentInfo.bitmapRef.get() != null) {
			bitmap = currentInfo.bitmapRef.get();
		}
		if (bitmap != null) {
			final WallpaperManager wm = (WallpaperManager) context
					.getSystemService(Context.WALLPAPER_SERVICE);
			int width = wm.getDesiredMinimumWidth();
			int height = wm.getDesiredMinimumHeight();
			if (width <= 0 || height <= 0 || width == height) {
				width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
				height = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
			}
			if (activity.startCrop(currentInfo.originalFile, bitmap, width, height)) {
				// The item load is queued again on both branches.
				wallpaperList.enqueueItemLoad(currentInfo, true);
			} else {
				boolean success = false;
				try {
					final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
					wm.setBitmap(scaled);
					activity.notifyWallpaperChanged(true);
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				wallpaperList.enqueueItemLoad(currentInfo, true);

				final int messageId = success ? R.string.wallpaper_set_success : R.string.wallpaper_set_failure;
				Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Crop and apply act only while the item's bitmap is still referenced. Apply toasts and then
	 * posts PreviewRefreshRunnable, so it runs after the current click handling finishes.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.preview_btn_back) {
			((Activity) getContext()).onBackPressed();
		} else if (id == R.id.preview_toolbar_crop) {
			if (currentInfo.bitmapRef != null && currentInfo.bitmapRef.get() != null) {
				toolbar.setVisibility(GONE);
				showMask();
				hideInfoPanel();
			}
		} else if (id == R.id.preview_toolbar_apply) {
			if (currentInfo.bitmapRef != null && currentInfo.bitmapRef.get() != null) {
				Toast.makeText(context, R.string.preview_toolbar_apply_toast, Toast.LENGTH_SHORT)
						.show();
				post(new PreviewRefreshRunnable(this));
			}
		} else if (id == R.id.preview_btn_info_close) {
			// The info-close button toggles the toolbar rather than closing the panel.
			if (toolbar.getVisibility() == GONE)
				toolbar.setVisibility(VISIBLE);
			else
				toolbar.setVisibility(GONE);
		} else if (id == R.id.preview_toolbar_download) {
			if (downloadEnabled) {
				downloadEnabled = false;
				startDownload();
			}
		}
	}

	/**
	 * The work runs on a new thread in PreviewDelayRunnable, so the UI thread only shows the
	 * toast.
	 */
	final void startDownload() {
		Toast.makeText(context,
				context.getResources().getString(R.string.preview_toolbar_download_toast),
				Toast.LENGTH_SHORT).show();
		new Thread(new PreviewDelayRunnable(this)).start();
	}

	private void hideMask() {
		if (overlayVisible) {
			overlayVisible = false;
			pagerAdapter.getPage(1).invalidate();
		}
	}

	private void showMask() {
		overlayVisible = true;
		pagerAdapter.getPage(1).invalidate();
	}

	/**
	 * Loader callback. Results for another category, for a position other than pendingPosition, or
	 * arriving when no page awaits one (currentPage null) are ignored. A null bitmap raises an
	 * alert only when the middle page requested it (loadState 1), not for neighbour preloads.
	 */
	void updateWallpaperBitmap(int categoryId, int position, final Bitmap originalBitmap) {
		if (this.categoryId == categoryId) {
			Log.d(TAG, "updateWallpaperBitmap");
			Log.d(TAG, "categoryId = " + categoryId);
			Log.d(TAG, "position = " + position);
			Log.d(TAG, "new position = " + pendingPosition);
			Log.d(TAG, "bm = " + originalBitmap);
			Log.d(TAG, "mCurrentGuest = " + currentPage);
			if (pendingPosition == position && currentPage != null) {
				Bitmap bm = null;
				if (originalBitmap != null) {
					final int viewWidth = currentPage.getWidth();
					final int viewHeight = currentPage.getHeight();
					final int width = originalBitmap.getWidth();
					final int height = originalBitmap.getHeight();

					// If this allocation runs out of memory, the original bitmap is shown
					// unprocessed further down.
					if (cachedBitmap == null) {
						try {
							cachedBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
									Config.ARGB_8888);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}

					if (cachedBitmap != null) {
						// ICON and PATN items are letterboxed on black. An image that fits is
						// centred at its own size: a 200x100 image in a 1080x1920 view lands at
						// x=440, y=910. A larger one is scaled by the smaller ratio: 2160x1000
						// gives min(0.5, 1.92)=0.5, so it becomes 1080x500 at y=710.
						if ("ICON".equals(currentInfo.category) || "PATN".equals(currentInfo.category)) {

							final Canvas canvas = drawCanvas;
							canvas.setBitmap(cachedBitmap);
							canvas.drawColor(Color.BLACK);

							if (width <= viewWidth && height <= viewHeight) {
								final int x = (viewWidth - width) / 2;
								final int y = (viewHeight - height) / 2;
								srcRect.set(0, 0, width, height);
								dstRect.set(x, y, x + width, y + height);

								canvas.drawBitmap(originalBitmap, srcRect, dstRect, null);
							}

							else {
								final Matrix matrix = new Matrix();
								final float scale = Math.min(viewWidth / (float) width, viewHeight
										/ (float) height);
								matrix.postScale(scale, scale);

								Bitmap temp = null;
								try {
									temp = Bitmap.createBitmap(originalBitmap, 0, 0, width, height,
											matrix, true);
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
								}
								if (temp == null) {
									final int x = (viewWidth - width) / 2;
									final int y = (viewHeight - height) / 2;
									srcRect.set(0, 0, width, height);
									dstRect.set(x, y, x + width, y + width);
									canvas.drawBitmap(originalBitmap, srcRect, dstRect, null);
								} else {
									final int tw = temp.getWidth();
									final int th = temp.getHeight();

									final int x = (viewWidth - tw) / 2;
									final int y = (viewHeight - th) / 2;
									srcRect.set(0, 0, tw, th);
									dstRect.set(x, y, x + tw, y + th);
									canvas.drawBitmap(temp, srcRect, dstRect, null);
									// The scaled copy has been drawn into cachedBitmap, so it is
									// recycled at once.
									temp.recycle();
								}
							}

							try {
								bm = Bitmap.createBitmap(cachedBitmap);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}
						} else {
							// Other categories are centre-cropped to the view's aspect ratio and
							// stretched to fill it. For a 1080x1920 view and a 2000x2000 bitmap,
							// 1080*2000 < 2000*1920, so dwidth=2000*1080/1920=1125 and
							// sdx=(2000-1125)>>1=437. The source rectangle becomes 437,0 to
							// 1562,2000.
							int dwidth = width;
							int dheight = height;
							int sdx = 0;
							int sdy = 0;

							if (viewWidth * height < width * viewHeight) {
								dwidth = height * viewWidth / viewHeight;
								sdx = (width - dwidth) >> 1;
							} else {
								dheight = width * viewHeight / viewWidth;
								sdy = (height - dheight) >> 1;
							}

							final Canvas canvas = drawCanvas;
							canvas.setBitmap(cachedBitmap);
							srcRect.set(sdx, sdy, sdx + dwidth, sdy + dheight);
							dstRect.set(0, 0, viewWidth, viewHeight);

							canvas.drawBitmap(originalBitmap, srcRect, dstRect, null);

							try {
								bm = Bitmap.createBitmap(cachedBitmap);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}
						}
					} else {
						bm = originalBitmap;
					}

					// Falls back to the unprocessed bitmap when the copy of cachedBitmap failed.
					if (bm == null) {
						currentPage.setBackgroundDrawable(new BitmapDrawable(originalBitmap));

					} else {
						currentPage.setBackgroundDrawable(new BitmapDrawable(bm));

					}
				} else if (loadState == 1) {
					IosLikeDialogs.showSimpleAlert(getContext(),
							R.string.alert_dialog_title_preview_failed,
							R.string.alert_dialog_message_preview_failed);
				}
				// Clearing currentPage marks that no page is waiting, which onPageSelected and
				// onPageScrollStateChanged check.
				hideLoading();
				currentPage = null;
			}
		} else {
			Log.e(TAG, "updateWallpaperBitmap : Wrong categoryId");
		}
	}

	private Drawable placeholder;
	private ViewPager viewPager;
	private TextView progressText;
	private View loadingView;
	private BottleImageView progressView;
	private View toolbar;
	private View infoPanel;
	private int loadState; // 0: left; 1: middle; 2: right
	private boolean scrolling;
	private int position;

	/**
	 * The page that will receive the next accepted bitmap, or null when nothing is pending.
	 */
	private View currentPage;
	/**
	 * Position most recently requested through navigate; updateWallpaperBitmap only draws a result
	 * for this position.
	 */
	private int pendingPosition;

	/**
	 * Minimum drag in pixels before a swipe counts, from ViewConfiguration.
	 */
	private final float touchSlop;
	private static final String TAG = ImagePreviewer.class.getSimpleName();
	private PreviewPagerAdapter pagerAdapter;
	private View downloadButton;
	private View cropButton;
	private View applyButton;

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		Log.d(TAG, "===onPageScrolled position = " + position + " offset = " + positionOffsetPixels
				+ "=mDisplayWidth=" + (mDisplayWidth - touchSlop));
		if ((position == 1 && Math.abs(positionOffsetPixels) > touchSlop)
				|| (position == 0 && Math.abs(positionOffsetPixels) < mDisplayWidth - touchSlop)) {
			scrolling = true;
			if (toolbar.getVisibility() == View.VISIBLE) {
				toolbar.setVisibility(View.GONE);
			}
			if (position == 0) {
				if (loadState != 0) {
					pendingPosition = wallpaperList.navigate(categoryId, this.position,
							LoadDirection.PREVIOUS);
					currentPage = pagerAdapter.getPage(0);
					loadState = 0;
					Log.d(TAG, "updatePreviewIcon request image at previous of the position "
							+ this.position);
				}
			} else {
				if (loadState != 2) {
					pendingPosition = wallpaperList.navigate(categoryId, this.position,
							LoadDirection.NEXT);
					currentPage = pagerAdapter.getPage(2);
					loadState = 2;
					Log.d(TAG, "updatePreviewIcon request image at next of the position "
							+ this.position);
				}
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		Log.d(TAG, "onPageSelected = " + position);
		final View page = pagerAdapter.getPage(1);
		if (position == 1 && wallpaperList != null) {
			currentInfo = wallpaperList.getItem(categoryId, this.position);
			bindInfo(currentInfo);
		} else {
			if (currentPage != null) {
				Log.d(TAG, "onPageSelected still loading");
				showLoading();
				currentPage = page;
				page.setBackgroundDrawable(placeholder);
			} else {
				Log.d(TAG, "onPageSelected has loaded");
				page.setBackgroundDrawable(pagerAdapter.getPage(position).getBackground());
			}
			this.position = pendingPosition;
			viewPager.setCurrentItem(1, false);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Log.d(TAG, "onPageScrollStateChanged to " + state);
		hideMask();
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			if (scrolling) {
				final View page = pagerAdapter.getPage(1);
				// Nothing pending but the middle still shows the placeholder, so the current item
				// is requested again.
				if (currentPage == null) {
					if (page.getBackground() == placeholder) {
						pendingPosition = wallpaperList.navigate(categoryId, this.position,
								LoadDirection.CURRENT);
						showLoading();
						currentPage = pagerAdapter.getPage(1);
						loadState = 1;
					}
				} else if (currentPage != page) { // scrolled before loading is
													// finished
					currentPage = null;
					hideLoading();
				}
				// After a real swipe, both side pages return to the placeholder and the middle
				// counts as the requested page.
				loadState = 1;
				pagerAdapter.getPage(0).setBackgroundDrawable(placeholder);
				pagerAdapter.getPage(2).setBackgroundDrawable(placeholder);
			} else {
				if (infoPanel.getVisibility() == View.GONE) {
					showInfoPanel();
				} else {
					hideInfoPanel();
				}
			}
		} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			scrolling = false;
		}
	}

	/**
	 * Copies the item's text fields into the info panel. The download label is coloured from
	 * currentInfo's downloaded state.
	 */
	private void bindInfo(ImageItem info) {
		final TextView name = (TextView) findViewById(R.id.preview_info_name);
		name.setText(info.description);
		final TextView author = (TextView) findViewById(R.id.preview_info_author);
		author.setText(info.author);
		final TextView category = (TextView) findViewById(R.id.preview_info_category);
		category.setText(info.category);

		final TextView resolution = (TextView) findViewById(R.id.preview_info_resolution);
		resolution.setText(info.dimensions);

		final TextView downloads = (TextView) findViewById(R.id.preview_info_downloads);
		downloads.setText(String.valueOf(info.downloads));

		if (!currentInfo.isDownloaded()) {
			final TextView downloadText = (TextView) findViewById(R.id.preview_toolbar_download);
			downloadText.setTextColor(context.getResources().getColor(R.color.button_primary));

		} else {
			final TextView downloadText = (TextView) findViewById(R.id.preview_toolbar_download);
			downloadText.setTextColor(context.getResources().getColor(R.color.button_secondary));
		}
	}

	private void showInfoPanel() {
		hideMask();

		if (infoPanel.getVisibility() != View.VISIBLE) {
			infoPanel.setVisibility(View.VISIBLE);
		}
	}

	private void hideInfoPanel() {
		if (infoPanel.getVisibility() != View.GONE) {
			infoPanel.setVisibility(View.GONE);
			if (toolbar.getVisibility() != View.GONE) {
				toolbar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loading and the download button are exclusive: the button is disabled while loading and
	 * re-enabled when loading is hidden.
	 */
	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		progressView.setProgress(0f);
		downloadButton.setEnabled(false);
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
		progressView.setProgress(0f);
		downloadButton.setEnabled(true);
	}

	/**
	 * Expects 0 to 100. For example, 50 gives 0.5 on the bottle and "50 %" as text. Only exactly
	 * 100 re-enables the download button.
	 */
	public void setDownloadProgress(int progress) {
		progressView.setProgress(progress / 100.f);
		progressText.setText(String.valueOf(progress) + " %");
		if (progress == 100) {
			downloadButton.setEnabled(true);
		}
	}
}
