/*
 * Composes an icon bitmap from a source image and the configured overlay, corner, frame, border
 * and mask bitmaps. Callers configure the shared instance with setParams, and prepare derives the
 * inner box, padding, corner radius and margin from it. createIcon sizes the source against the
 * inner box, stores a pending IconRule through applyRule and renders it with renderWithRule and
 * compose. createScaledIcon is a second render path that uses drawScaled and composeAlt. Every
 * drawing method locks the one static scratch Canvas and reuses the instance Paint.
 */
package cn.belrotor.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Random;

public class IconComposer {
	
	/**
	 * These are static, so every instance shares them; prepare overwrites both from the icon
	 * width.
	 */
	private static int margin = 10;
	private static int cornerRadius = 12;
	/**
	 * Each drawing method retargets this canvas with setBitmap. Its draw filter clears dithering
	 * and turns on bitmap filtering for every draw.
	 */
	private static final Canvas scratchCanvas = new Canvas();
	static {
		scratchCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
	}
	
	private ArrayList badges;
	private ArrayList overlays;
	private ArrayList frames;
	private Bitmap frameBitmap;
	private Bitmap cornerBitmap;
	private Bitmap shapeMask;
	private Bitmap borderBitmap;
	private Bitmap frontBitmap;
	/**
	 * Corner mask: compose and composeAlt clip to it with DST_IN before drawing a corner bitmap.
	 * drawCentered skips it when it is null.
	 */
	public Bitmap mask;
	
	private Rect contentRect = new Rect();
	private Rect tempRect = new Rect();
	private Rect padRect = new Rect();
	private final Paint paint = new Paint();
	private Random random = new Random();
	private static IconComposer instance;
	
	private int width, height, innerWidth, innerHeight, padding, mode;
	private float scale;
	private int counter = 0;
	public static IconComposer getInstance() {
		if (instance == null) {
			instance = new IconComposer();
		}
		return instance;
	}
	public void setParams(int width, int height, ArrayList overlays, ArrayList badges,ArrayList frames,
			Bitmap frameBitmap, Bitmap cornerBitmap, Bitmap shapeMask, Bitmap borderBitmap, Bitmap frontBitmap, Rect rect, float padding, int mode) {
		this.width = width;
		this.height = height;
		this.overlays = overlays;
		this.badges = badges;
		this.frames = frames;
		this.frameBitmap = frameBitmap;
		this.cornerBitmap = cornerBitmap;
		this.shapeMask = shapeMask;
		this.borderBitmap = borderBitmap;
		this.frontBitmap = frontBitmap;
		this.mode = mode;
		// The rect is copied field by field, so later edits to the caller's Rect do not reach
		// padRect; null means no padding.
		if (rect != null) {
			this.padRect.left = rect.left;
			this.padRect.top = rect.top;
			this.padRect.right = rect.right;
			this.padRect.bottom = rect.bottom;
		} else {
			this.padRect.set(0, 0, 0, 0);
		}
		// Stored as a fraction. prepare turns it into pixels as scale*width, and createScaledIcon
		// also uses it as a box fraction when it lies between 0 and 1.
		scale = padding;
	}
	
	private boolean prepare() {
		// Derived sizes are computed only while innerWidth or innerHeight is still zero. When
		// overlays exist, the size of the first overlay overrides the width and height given to
		// setParams.
		if (innerWidth == 0 || innerHeight == 0) {
			if (overlays != null && overlays.size() >= 1) {
				width =((Bitmap)overlays.get(0)).getWidth();
				height =((Bitmap)overlays.get(0)).getHeight();
			}
			innerWidth = width - padRect.left - padRect.right;
			innerHeight = height - padRect.top - padRect.bottom;
			padding = (int)(scale*width);
			// The radius is width*10/72 rounded up to an even number, and the margin is half of
			// it. Width 72 gives 10 and 5; width 96 gives 13, which becomes 14, and a margin of 7.
			cornerRadius = (int) (width*10f/72f);
			if (cornerRadius % 2 != 0)  {
				cornerRadius+=1;
			}
			margin = cornerRadius >> 1;
		}
		return true;
	}
	
	/**
	 * Returns null when IconRule.copyPending yields no rule.
	 */
	public Bitmap createIcon(Bitmap bitmap, int overlayId, boolean shadow) {
		if (prepare()) {
			applyRule(bitmap, overlayId, shadow);
			IconRule rule = IconRule.copyPending();
			if (rule != null) {
				return renderWithRule(bitmap, null, rule);
			}
		}
		return null;
	}
	private Bitmap roundCorners(Bitmap source, int radius) {
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		synchronized (scratchCanvas) {
			Canvas canvas = scratchCanvas;
			canvas.setBitmap(output);
			Paint paint = this.paint;
			synchronized(contentRect) {
				contentRect.set(0, 0, source.getWidth(), source.getHeight());
				RectF rectF = new RectF(contentRect);
				

				// prepare canvas for transfer
				paint.reset();
				paint.setAntiAlias(true);
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(0xff424242);
				// draw the rounded shape, then keep the source only inside it
				canvas.drawRoundRect(rectF, radius, radius, paint);

				// SRC_IN keeps source pixels only where the rounded shape was drawn, which leaves
				// the corners transparent; only the fill's alpha matters.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(source, contentRect, contentRect, paint);
			}
			return output;
		}
	}
	
	/**
	 * Returns true when the values differ by at most 0.08: 1.05 and 1 are near, but 1.1 and 1 are
	 * not.
	 */
	private boolean isNearSquare(float width, float height) {
		if (Math.abs(width - height) > 0.08f) {
			return false;
		}
		return true;
	}
	
	/**
	 * When the two scale factors are not near, both axes use the smaller one so the region fits
	 * with its aspect kept. For example, 100x50 into 80x80 uses 0.8 and yields 80x40.
	 */
	private Bitmap cropScale(Bitmap source, Rect rect, int w, int h) {
		float scaleX = (float)w/(float)rect.width();
		float scaleY = (float)h/(float)rect.height();
		Matrix matrix = new Matrix();
		if (isNearSquare(scaleX, scaleY)) {
			matrix.postScale(scaleX, scaleY);
		} else {
			float scale = (scaleX < scaleY ? scaleX : scaleY);
			matrix.postScale(scale, scale);
		}
		// createBitmap may return source itself, so callers compare the result with source before
		// recycling it.
		return Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height(), matrix, true);
	}
	/**
	 * A near-square region is stretched exactly to w x h. Otherwise the larger factor is used so
	 * the region covers the box: 100x50 into 80x80 uses 1.6 and yields 160x80.
	 */
	private Bitmap fitScale(Bitmap source, Rect rect, int w, int h) {
		Matrix matrix = new Matrix();
		float scaleX = (float)rect.width()/rect.height();
		if (isNearSquare(scaleX, 1)) {
			matrix.postScale((float)w/rect.width(),(float)h/rect.height());
		} else {
			scaleX = (float)w/rect.width();
			float scaleY = (float)h/rect.height();
			float scale = (scaleX < scaleY ? scaleY : scaleX);
			matrix.postScale(scale, scale);
		}
		return Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height(), matrix, true);
	}
	/**
	 * Centers on the icon size held in width and height, not on the bitmap's own canvas. A larger
	 * bitmap gets negative offsets and is clipped on both sides.
	 */
	private void drawCentered(Canvas canvas, Paint paint, Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) return;
		canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) >> 1,(height - bitmap.getHeight()) >> 1, paint);
	}
	/**
	 * Layers onto a fresh bitmap in a fixed order: overlay, source, then the mask clip and the
	 * corner when a corner is given, then the border. Last comes the shapeMask DST_IN, which clips
	 * everything drawn so far.
	 */
	private Bitmap compose(Bitmap source, Bitmap corner, Bitmap overlay, Bitmap border) {
		synchronized(scratchCanvas) {
			Paint paint = this.paint;
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			Canvas canvas = scratchCanvas;
			Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			result.eraseColor(0);
			canvas.setBitmap(result);
			drawCentered(canvas, paint, overlay); // draw background overlay
			drawCentered(canvas, paint, source); // draw source
			if (corner != null && !corner.isRecycled()) {
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				drawCentered(canvas, paint, mask); //draw corner mask
				paint.setXfermode(null);
				drawCentered(canvas, paint, corner); //draw corner
			}
			drawCentered(canvas, paint, border); // draw border
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			drawCentered(canvas, paint, shapeMask); //draw mask
			return result;
		}
	}
	
	/**
	 * Maps the source size and the BorderDetector type to an overlay id, a level and the flipped
	 * and rounded flags, and stores them as the pending IconRule.
	 */
	private void applyRule(Bitmap source, int overlayId, boolean shadow) {
		int level, iconId;
		int type, size, contentHeight;
		boolean rounded = false;
		boolean flipped = false;
		synchronized (contentRect) {
			// contentRect always comes back as the full bitmap, so size and contentHeight are the
			// source's own width and height.
			type = BorderDetector.detectBorders(contentRect, null, source, cornerRadius);
			size = contentRect.width();
			contentHeight = contentRect.height();
		}
		int iconLevel;
		// Both dimensions must pass each bound. With an inner box of 72 and a radius of 10, a
		// 48x48 source is level 2, 60x60 is level 3, 70x70 is level 4 and 90x90 is level 5.
		if (size < innerWidth+cornerRadius && contentHeight < innerHeight+cornerRadius) {
			if (size < innerWidth-cornerRadius && contentHeight < innerHeight-cornerRadius) {
				if (size < innerWidth-cornerRadius-cornerRadius && contentHeight < innerHeight-cornerRadius-cornerRadius) {
					iconLevel = 2;
				} else {
					iconLevel = 3;
				}
			} else {
				iconLevel = 4;
			} 
		} else {
			iconLevel = 5;
		}
		iconId = -1;
		// When there are several overlays, the last one is left out of the modulo pick and is
		// chosen only by overlayId -1. With 4 overlays, id 5 gives 2, id -1 gives 3 and id -4
		// gives 1.
		int maxId = (overlays == null ? 0 : overlays.size());
		if (maxId > 1) {
			maxId--;
		}
		if (type == BorderDetector.TYPE_RECT_ICON) {
			if (iconLevel == 5) {
				level = 1;
				iconId = -1;
				rounded = true;
			} else if (iconLevel == 4 || iconLevel == 3) {
				level = 3;
				iconId = -1;
				rounded = (iconLevel == 4);
			} else {
				level = 2;
				iconId = -1;
				rounded = false;
				flipped = (iconLevel == 2);
			}
		} else {
			// For a square type with a near-1 aspect, iconLevel 3 to 5 gives level 0 with overlay
			// 0, and iconLevel 2 gives level 2. Otherwise iconLevel 2 gives level 1, and the rest
			// give level 0 with overlay 0.
			float r = (float)size/contentHeight;
			boolean near = isNearSquare(r, 1);
			if (!near) {
				if (iconLevel == 2) {
					level = 1;
					rounded = true;
				} else {
					level = 0;
					flipped = true;
					rounded = true;
					iconId = 0;
				}
			} else if (iconLevel == 5 || iconLevel == 4 || iconLevel == 3) {
					iconId = 0;
					level = 0;
					rounded = true;
			} else {
				level = 2;
				flipped = true;
			}
			
		}
		// no overlay chosen yet: pick one from the requested id
		if (iconId < 0) {
			if (maxId > 0) {
				if (overlayId == -1 && maxId > 1) {
					iconId = maxId;
				} else {
					iconId = Math.abs(overlayId%maxId);
				}
			} else {
				iconId = 0;
			}
		}
		
		IconRule.preparePending(iconId, level, flipped, rounded, false);
	}
	/**
	 * Renders source under rule. It picks the overlay by the rule's id, or null when the id is out
	 * of range, then sizes the source by level, layers it with compose and recycles the
	 * intermediate bitmap unless that bitmap is source.
	 */
	public Bitmap renderWithRule(Bitmap source, Rect sourceRect, IconRule rule) {
		Bitmap overlay;
		prepare();
		if (overlays != null) {
			int max = overlays.size();
			// Any rule id inside the overlay list, including the last index, selects that
			// overlay.
			int overlayCount = max;
			int nextId = rule.getIconId();
			if (nextId >= 0 && nextId < overlayCount) {
				overlay = (Bitmap)overlays.get(nextId);
			} else {
				overlay = null;
			}
		} else {
			overlay = null;
		}
		boolean needScale = true;
		boolean needFit = false;
		int horizontalPadding;
		int verticalPadding;
		// The cases fall through. Level 0 is level 1 plus fitScale, and level 4 is level 2 without
		// scaling. Levels 0 and 1 fill the inner box, levels 2 and 4 inset it by margin on each
		// side, and any other level centers the source unscaled.
		switch (rule.getLevel()) {
			case 0:
				needFit = true;
			case 1:
				horizontalPadding = innerWidth;
				verticalPadding = innerHeight;
				break;
			case 4:
				needScale = false;
			case 2:
				horizontalPadding = innerWidth - margin - margin;
				verticalPadding = innerHeight - margin - margin;
				needFit = false;
				break;
			default :
				needScale = false;
				needFit = false;
				horizontalPadding = innerWidth;
				verticalPadding = innerHeight;
				break;
		}
		Bitmap result;
		if (needScale) {
			synchronized (tempRect) {
				// Without a caller rect, BorderDetector's bleed rect is used; it is inset only for
				// TYPE_SQUARE sources.
				if (sourceRect == null) {
					BorderDetector.detectBorders(null, tempRect, source, cornerRadius);
					sourceRect = tempRect;
				}
				if (needFit) {
					result = fitScale(source, sourceRect, horizontalPadding, verticalPadding);
				} else {
					// This overwrites sourceRect with the whole bitmap, including a rect passed in
					// by the caller.
					sourceRect.set(0, 0, source.getWidth(), source.getHeight());
					result = cropScale(source, sourceRect,horizontalPadding, verticalPadding);
				}
			}
			
			// The corner radius scales with the box: radius 10, inner width 72 and margin 5 give
			// 10*62/72 = 8.
			int radius = (cornerRadius*horizontalPadding)/innerWidth;
			Bitmap output;
			if (rule.isShadowed()) {
				output = roundCorners(result, radius);
				if (result != source) {
					result.recycle();
				}
			} else {
				output = result;
			}
			result = output;
		} else {
			result = fitIntoBox(source, horizontalPadding, verticalPadding, rule.isShadowed());
		}
		Bitmap composite = compose(result == null ? source : result,
					(rule.isFlipped() ? cornerBitmap : null),
					overlay,
					(rule.isRounded() ? frameBitmap : null)
				);
		if (result != source && result != null) {
			result.recycle();
		}
		return composite;
	}
	
	/**
	 * Draws source unscaled and centered, and clips whatever overhangs. Here width and height are
	 * the parameters, not the fields.
	 */
	private Bitmap fitIntoBox(Bitmap source, int width, int height, boolean needRound) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		synchronized (scratchCanvas) {
			Canvas canvas = scratchCanvas;
			Paint paint = this.paint;
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			int w = source.getWidth();
			int h = source.getHeight();
			
			canvas.setBitmap(result);
			canvas.drawBitmap(source, (width - w)/2, (height - h)/2, paint);
			if (needRound) {
				// The round mask covers only the visible part of the source. Its radii are
				// cornerRadius scaled by that part's size over the inner box.
				if (w > width) w = width;
				if (h > height) h = height;
				float scaleX = (float)(cornerRadius*w)/innerWidth;
				float scaleY = (float)(cornerRadius*h)/innerHeight;
				Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				canvas.setBitmap(mask);
				RectF rect = new RectF(0, 0, w, h);
				paint.setColor(0xff424242);
				canvas.drawRoundRect(rect, scaleX, scaleY, paint);
				canvas.setBitmap(result);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvas.drawBitmap(mask, (width - w)/2, (height - h)/2, paint);
				mask.recycle();
			}
			return result;
		}
	}
	
	/**
	 * In mode 3 this defers to renderWithRule. Otherwise the level picks a box and a scale,
	 * drawScaled draws the source, with borderBitmap as the clip when the rule is shadowed, and
	 * composeAlt layers the result.
	 */
	public Bitmap createScaledIcon(Bitmap source, IconRule rule, float scale) {
		if (mode == 3) {
			return renderWithRule(source, null, rule);
		}
		prepare();
		Bitmap overlay;
		if (overlays != null) {
			int max = overlays.size();
			int nextId = rule.getIconId();
			if (nextId >= 0 && nextId < max) {
				overlay = (Bitmap)overlays.get(nextId);
			} else {
				overlay = null;
			}
		} else {
			overlay = null;
		}
		boolean offset = false;
		int level = rule.getLevel();
		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();
		// pivotX and pivotY hold scale factors. When offset stays false, the source is only
		// centered by translation.
		float pivotY = 1.0f, pivotX = 1.0f;
		int toWidth, toHeight;
		switch (level) {
		case 0:
		case 1:
			toWidth = width;
			toHeight = height;
			// Level 0 stretches each axis to the icon size. Level 1 scales by the smaller factor
			// and shrinks the other side: 100x50 into 72x72 gives 0.72 and a 72x36 box.
			if (level == 0) {
				pivotX = (float)toWidth/srcWidth;
				pivotY =  (float)toHeight/srcHeight;
				offset = true;
			} else {
				float scaleX = (float)toWidth/srcWidth;
				float scaleY = (float)toHeight/srcHeight;
				pivotX = Math.min(scaleX, scaleY);
				if (scaleX != pivotX) {
					pivotY = pivotX;
					toWidth = (int)(srcWidth*pivotX);
					offset = true;
				} else if (scaleY != pivotX) {
					toHeight = (int)(srcHeight*pivotX);
					pivotY = pivotX;
					pivotX = scaleX;
					offset = true;
				} else {
					pivotX = scaleX;
					pivotY = scaleY;
					offset = true;
				}
			}
			break;
		case 4:
			toWidth = innerWidth - padding - padding;
			toHeight = innerHeight - padding - padding;
			break;
		case 2:
			// The box is a fraction of the icon size when scale lies between 0 and 1, otherwise
			// the inner box. Padding is removed on both sides, then the source is fitted uniformly
			// as in level 1.
			toWidth = scale > 0 && scale < 1 ? (int)(width*scale) : innerWidth;
			toHeight = scale > 0 && scale < 1 ? (int)(height*scale) : innerHeight;
			toWidth -= padding * 2;
			toHeight -= padding * 2;
			float scaleX = (float)toWidth/srcWidth;
			float scaleY = (float)toHeight/srcHeight;
			if (scaleX != scaleY) {
				pivotX = Math.min(scaleX, scaleY);
				if (scaleX != pivotX) {
					pivotY = pivotX;
					toWidth = (int)(srcWidth*pivotX);
					offset = true;
				} else if (scaleY != pivotX) {
					toHeight = (int)(srcHeight*pivotX);
					pivotY = pivotX;
					pivotX = scaleX;
					offset = true;
				} else {
					pivotX = scaleX;
					pivotY = scaleY;
					offset = true;
				}
			} else {
				pivotX = scaleX;
				pivotY = scaleY;
				offset = true;
			}
			break;
		default:
			toWidth= width;
			toHeight= height;
		}
		
		Matrix matrix = new Matrix();
		if (offset) {
			matrix.postScale(pivotX, pivotY);
		} else {
			int w = source.getWidth();
			int h = source.getHeight();
			// The offsets are integer halves, e.g. a 50-pixel source in a 72-pixel box is shifted
			// by 11.
			matrix.postTranslate((toWidth - w)/2, (toHeight - h)/2);
		}
		Bitmap inkedSource = drawScaled(source, matrix, rule.isShadowed() ? borderBitmap : null, toWidth, toHeight);
		Bitmap composite = composeAlt(inkedSource == null ? source : inkedSource,
					(rule.isFlipped() ? cornerBitmap : null),
					overlay,
					(rule.isRounded() ? frameBitmap : null)
				);
		if (inkedSource != source && inkedSource != null) {
			inkedSource.recycle();
		}
		return composite;
	}
	
	/**
	 * The mask is sized for the full icon. It is scaled by this box over the inner box and shifted
	 * by the scaled padRect left and top, so its inner region lines up with the result before the
	 * DST_IN clip.
	 */
	private Bitmap drawScaled(Bitmap source, Matrix matrix, Bitmap mask, int width, int height) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		synchronized (scratchCanvas) {
			Canvas canvas = scratchCanvas;
			canvas.setBitmap(result);
			Paint paint = this.paint;
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(source, matrix, paint);
			if (mask != null) {
				float scaleX = (float)width/innerWidth;
				float scaleY = (float)height/innerHeight;
				Matrix mat = new Matrix();
				mat.postScale(scaleX, scaleY);
				scaleX = scaleX * padRect.left;
				scaleY = scaleY * padRect.top;
				canvas.translate(-scaleX, -scaleY);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvas.drawBitmap(mask, mat, paint);
				// Undoes the translation so the shared canvas is not left shifted.
				canvas.translate(scaleX, scaleY);
			}
			return result;
		}
	}
	
	/**
	 * Works like compose, except borderBitmap clips the image before frontBitmap is drawn on top,
	 * and the border goes last with no shapeMask clip.
	 */
	private Bitmap composeAlt(Bitmap source, Bitmap corner, Bitmap overlay, Bitmap border) {
		synchronized(scratchCanvas) {
			Paint paint = this.paint;
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			Canvas canvas = scratchCanvas;
			Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			result.eraseColor(0);
			canvas.setBitmap(result);
			drawCentered(canvas, paint, overlay); // draw background overlay
			drawCentered(canvas, paint, source); // draw source
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			drawCentered(canvas, paint, borderBitmap); //draw shape mask
			paint.setXfermode(null);
			drawCentered(canvas, paint, frontBitmap); // draw front
			
			if (corner != null && !corner.isRecycled()) {
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				drawCentered(canvas, paint, mask); //draw corner mask
				paint.setXfermode(null);
				drawCentered(canvas, paint, corner); //draw corner
			}
			drawCentered(canvas, paint, border);
			return result;
		}
	}
}
