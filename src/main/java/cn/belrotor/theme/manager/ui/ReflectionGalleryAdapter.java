/*
 * Supplies the theme gallery's item views, each with a theme's name, a thumbnail decoded from the
 * theme entry, and an icon when the entry is selected. getView reuses or inflates the item layout
 * and sizes it from the gallery's measured height. bindView then fills it and caches thumbnails in
 * a weak map keyed by the theme entry. createReflection builds a short, flipped, fading copy of
 * the thumbnail that becomes the title's background.
 */
package cn.belrotor.theme.manager.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.theme.manager.IdRes;
import cn.belrotor.theme.manager.LayoutRes;
import cn.belrotor.theme2.IconLoader;
import cn.belrotor.theme2.ThemeEntry;
import cn.belrotor.theme2.ThemeLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.WeakHashMap;

public class ReflectionGalleryAdapter extends BaseAdapter {
	static final String TAG = ReflectionGalleryAdapter.class.getName();
	PackageManager packageManager;
	Context context;
	List items;
	private LayoutInflater inflater;
	/**
	 * Weak keys let a thumbnail drop out once its theme entry is no longer referenced elsewhere.
	 */
	private WeakHashMap bitmapCache;

	public ReflectionGalleryAdapter(Context context, List items) {
		this.packageManager = context.getPackageManager();
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.bitmapCache = new WeakHashMap();
	}

	public int getCount() {
		return this.items.size();
	}

	/**
	 * Positions at or past the end give null instead of throwing.
	 */
	public Object getItem(int position) {
		if (position < getCount()) {
			return this.items.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup itemView = null;
		ItemViewHolder holder = null;
		int height = -1;
		int width = -1;
		// A recycled view already carries its holder in its tag, so the view lookups are not
		// repeated.
		if (convertView != null) {
			holder = (ItemViewHolder) (itemView = (ViewGroup) convertView).getTag();
		} else {
			itemView = (ViewGroup) this.inflater.inflate(
					LayoutRes.themeGalleryItem, null, false);
			holder = new ItemViewHolder();
			holder.thumbnail = ((ImageView) itemView
					.findViewById(IdRes.themeThumbnail));
			holder.reflection = ((ImageView) itemView
					.findViewById(IdRes.themeSelectedIcon));
			holder.title = ((TextView) itemView
					.findViewById(IdRes.themeTitle));
			itemView.setTag(holder);
		}
		// Sizes scale from a design 225 units high: a 450 px tall gallery gives items 216 px wide,
		// 32 px title text (unit 0 is pixels) and a 64 px bottom margin for the selected icon.
		if (parent != null) {
			height = parent.getMeasuredHeight();

			width = height * 108 / 225;
			Gallery.LayoutParams layoutParams = (Gallery.LayoutParams) itemView
					.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = width;
			} else {
				itemView.setLayoutParams(new Gallery.LayoutParams(width, -1));
			}
			holder.title.setTextSize(0, 16.0F * height / 225.0F);
			((RelativeLayout.LayoutParams) holder.reflection
					.getLayoutParams()).bottomMargin = (height * 32 / 225);
		}
		bindView(holder, position, width, height);

		return itemView;
	}

	private void bindView(ItemViewHolder holder, int position,
			int width, int height) {
		ThemeEntry themeEntry;
		if ((themeEntry = (ThemeEntry) this.items.get(position)) != null) {
			holder.title.setText(themeEntry.getConfig().themeName);

			Bitmap bitmap = (Bitmap) this.bitmapCache.get(themeEntry);

			// On a cache miss the thumbnail is decoded from the entry's stream; a missing stream
			// or failed decode leaves it null, which clears the image below.
			if (bitmap == null) {
				InputStream stream = ThemeLoader.openEntryStream(
						this.packageManager, themeEntry);
				if (stream != null) {
					try {
						bitmap = IconLoader
								.decodeStream(stream, true);
						stream.close();
					} catch (IOException e) {
					}
				}
			}
			if (bitmap == null) {
				holder.thumbnail.setImageDrawable(null);
			} else {
				holder.thumbnail.setImageBitmap(bitmap);
				this.bitmapCache.put(themeEntry, bitmap);

				// The reflection is rebuilt on every bind, even for cached thumbnails; if it
				// cannot be allocated, the title background is cleared.
				Bitmap reflection = createReflection(bitmap, -1, -1);
				BitmapDrawable drawable = null;
				if (reflection != null) {
					drawable = new BitmapDrawable(reflection);
				} else {
					Log.d(TAG, "reflection==null");
				}
				holder.title.setBackgroundDrawable(drawable);
			}
			// 0 is View.VISIBLE and 8 is View.GONE, so only a selected entry shows its icon.
			holder.reflection
					.setVisibility(themeEntry.isSelected() ? 0 : 8);
		}
	}

	// Draws the bitmap upside down and fades it out with a gradient mask.
	static Bitmap createReflection(Bitmap source, int width,
			int height) {
		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();
		// A non-positive width or height makes the reflection take the source width and half its
		// height; in every case the height is capped at 24, so a 200x300 source gives a 200x24
		// bitmap.
		if ((width <= 0) || (height <= 0)) {
			height = srcHeight / 2;
			width = srcWidth;
		}
		if (height > 24) {
			height = 24;
		}
		Bitmap reflection;
		try {
			reflection = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		Matrix matrix;
		(matrix = new Matrix()).preScale(1.0F, -1.0F);
		Canvas canvas;
		(canvas = new Canvas(reflection)).save();
		// The negative y scale flips the image, and drawing at -srcHeight puts the source's bottom
		// at y 0 and its top at half the reflection height, for example 12 px of 24.
		canvas.scale(1.0F, -0.5F * height / srcHeight);
		canvas.drawBitmap(source, 0.0F, -srcHeight, null);
		canvas.restore();
		Paint paint;
		(paint = new Paint())
				.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, height,
						new int[] { 1895825407, 16777215, 0 }, new float[] {
								0.0F, 0.3F, 1.0F }, Shader.TileMode.MIRROR));
		// DST_IN keeps the flipped pixels only as far as the gradient's alpha allows, so the copy
		// fades along its height.
		paint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_IN));
		canvas.drawRect(0.0F, 0.0F, width, height, paint);
		return reflection;
	}

}
