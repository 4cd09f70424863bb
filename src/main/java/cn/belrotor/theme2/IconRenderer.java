/*
 * Builds launcher icons from an activity's icon or a given bitmap, drawn onto a new bitmap whose
 * size comes from the theme manager's size info. For shapes the subclass supports, the input goes
 * to applyEffect. Otherwise the icon is fitted into a box chosen by shape, drawn between the
 * subclass's background and foreground hooks, and optionally clipped by an overlay mask through a
 * scratch bitmap. One static Canvas serves every instance; each drawing step locks it, and the
 * compose methods point it back at a 1x1 bitmap when done. Masks load lazily through init() on
 * first compose and are recycled by release(). Theme resources are found by name in the theme
 * package, with density-suffixed, plain and raw fallbacks.
 */
package cn.belrotor.theme2;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;

import cn.belrotor.lib.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

abstract class IconRenderer {

    final static String TAG = IconRenderer.class.getName();

    protected static final String[] iconNames = new String[]{
            "ralvoto_launcher", "icbk_glass_cover", "icbk_shadow_cover",
            "icon_folder", "icon_tag_sd", "icon_mask", "icon_shape_mask",
            "icon_frame", "icon_shadow", "icon_cover", "icon_num1",
            "icon_num2", "icon_delete", "icon_close", "icon_process",
            "ic_screen_level_normal", "ic_screen_level_widget_normal",
            "ic_screen_level_search_normal", "icon_folder_background", "toolbar",
            "thumbnail", "icbk_transparent",
    };


    /**
     * Written in the short "package/.Class" form, where a leading dot makes the class name
     * relative to the package.
     */
    protected static final String[] themeActivities = new String[]{
            "mobi.ralvoto.THEME/.Browser",
            "mobi.ralvoto.THEME/.Calculator",
            "mobi.ralvoto.THEME/.Calendar",
            "mobi.ralvoto.THEME/.Camera",
            "mobi.ralvoto.THEME/.Contact",
            "mobi.ralvoto.THEME/.DeskClock",
            "mobi.ralvoto.THEME/.Dial",
            "mobi.ralvoto.THEME/.Email",
            "mobi.ralvoto.THEME/.Gallery",
            "mobi.ralvoto.THEME/.Map",
            "mobi.ralvoto.THEME/.Market",
            "mobi.ralvoto.THEME/.Message",
            "mobi.ralvoto.THEME/.Music",
            "mobi.ralvoto.THEME/.Notepad",
            "mobi.ralvoto.THEME/.Search",
            "mobi.ralvoto.THEME/.Settings",
            "mobi.ralvoto.THEME/.Video",
            "mobi.ralvoto.THEME/.VoiceNote",
            "mobi.ralvoto.THEME/.DialerMain",
            "mobi.ralvoto.THEME/.YouTube",
            "mobi.ralvoto.THEME/.Reminder",
            "mobi.ralvoto.THEME/.Note",
            "mobi.ralvoto.THEME/.Compass",
            "mobi.ralvoto.THEME/.Stock",
            "mobi.ralvoto.THEME/.Voicememos",
            "mobi.ralvoto.THEME/.Weather",
            "mobi.ralvoto.THEME/.MusicPlay",
            "mobi.ralvoto.THEME/.GameCenter",
            "mobi.ralvoto.THEME/.AppStore",
            "mobi.ralvoto.THEME/.PassBook",
            "mobi.ralvoto.THEME/.Itunes",
            "mobi.ralvoto.THEME/.NewsStand",
            "mobi.ralvoto.THEME/.FaceTime",
    };

    protected static final int[] sizeBuffer = new int[2];
    /**
     * setBitmap changes the canvas target for every user, so each drawing sequence runs inside
     * synchronized(sharedCanvas).
     */
    protected static Canvas sharedCanvas = new Canvas();
    /**
     * Only written while the sharedCanvas lock is held, so its shared use does not interleave.
     */
    private static final Rect tmpRect = new Rect();
    /**
     * Tiny target the canvas is pointed at after composing so it does not keep holding the last
     * result bitmap.
     */
    protected static final Bitmap emptyBitmap = Bitmap.createBitmap(1, 1,
            Bitmap.Config.ALPHA_8);
    /**
     * Anti-aliasing and bitmap filtering smooth icons that are scaled into their box.
     */
    protected static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG |
            Paint.FILTER_BITMAP_FLAG);

    protected IconThemeManager config;
    protected Context context;
    protected PackageManager packageManager;
    protected String packageName;
    protected Resources resources;

    /**
     * Result of loadMask(5); when it and scratchBitmap both exist, the icon is drawn into
     * scratchBitmap and clipped by this mask before reaching the result.
     */
    protected Bitmap overlayBitmap;
    protected Bitmap coverBitmap;
    protected Bitmap shadowBitmap;
    /**
     * Icon-sized working layer created in init() for the masking pass, erased before each use.
     */
    private Bitmap scratchBitmap;

    /**
     * When true, isSupportedShape accepts every shape except 3 and 5; when false, the answer comes
     * from isShapeSupportedByDefault().
     */
    private boolean shapeOverride = false;
    /**
     * Used whenever a caller passes shape 0.
     */
    protected int defaultShape = 4;
    protected boolean ready = false;
    /**
     * Set until the masks have been loaded by init().
     */
    protected boolean needsInit = true;

    /**
     * packageName and resources stay null here; getResourceId and loadBitmap need them set before
     * use.
     */
    public IconRenderer(IconThemeManager config, Context context) {
        this.config = config;
        this.context = context;
        packageManager = context.getPackageManager();
    }

    /**
     * Decodes the stream to the requested width and height through BitmapUtils; subclasses can
     * override it.
     */
    protected Bitmap decodeIcon(InputStream is, int width, int height) {
        return BitmapUtils.decodeBitmap(is, width, height);
    }

    protected static String resolveReference(String attr, Resources defaultRes, String defaultPkg) {
        // Only "@string/name" is replaced, by that string from defaultPkg; other types, unknown
        // names and plain text come back unchanged.
        if (attr != null && attr.charAt(0) == '@') {
            int end1 = attr.indexOf('/', 1);
            if (end1 > 1 && end1 < attr.length()) {
                String resType = attr.substring(1, end1);
                String resValue = attr.substring(end1 + 1);
                if ("string".equals(resType)) {
                    int labelResId = defaultRes.getIdentifier(resValue, resType, defaultPkg);
                    if (labelResId != 0)
                        attr = defaultRes.getString(labelResId);
                }

            }
        }

        return attr;
    }


    protected int getResourceId(String resourceName) {
        int resourceId = 0;
        if (resourceName != null) {
            String resType;
            // Example: "@raw/icon_mask" gives type "raw" and name "icon_mask"; a bare "icon_mask"
            // is taken as a drawable. "@/x" or an '@' name with no slash gives 0.
            if (resourceName.charAt(0) == '@') {
                // format: @drawable/icon_default
                int end1 = resourceName.indexOf('/', 1);
                if (end1 > 1 && end1 < resourceName.length()) {
                    resType = resourceName.substring(1, end1);
                    resourceName = resourceName.substring(end1 + 1);
                } else {
                    return 0;
                }
            } else {
                resType = "drawable";
            }

            // The density-suffixed name is tried first, then the plain name, then the plain name
            // as a raw resource unless the type was already raw.
            resourceId = resources.getIdentifier(
                    resourceName + config.getDensitySuffix(), resType, packageName);
            if (resourceId == 0) {
                resourceId = resources.getIdentifier(resourceName, resType, packageName);
                if (resourceId == 0 && !"raw".equals(resType))
                    resourceId = resources.getIdentifier(resourceName, "raw", packageName);
            }
        }

        return resourceId;
    }

    protected Bitmap loadBitmap(String resourceName, int width, int height) {
        Bitmap bitmap = null;
        try {
            if (resourceName != null) {
                int resourceId = getResourceId(resourceName);
                if (resourceId != 0) {
                    TypedValue value = new TypedValue();
                    // Resolving the value gives the file path inside the package. An ".xml" file
                    // is a drawable description that must be inflated and drawn; anything else is
                    // a raw image stream decoded to size. Missing resources or I/O errors give
                    // null.
                    resources.getValue(resourceId, value, true);
                    String pathName = value.string.toString();
                    if (pathName.endsWith(".xml")) {
                        Drawable drawable = resources.getDrawable(resourceId);
                        if (drawable != null)
                            bitmap = drawToBitmap(drawable, width, height);
                    } else {
                        InputStream is = resources.openRawResource(resourceId);
                        bitmap = decodeIcon(is, width, height);
                        is.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Called with the shared canvas on the result bitmap, before the icon is drawn.
     */
    protected void drawBackground(Canvas canvas, int width) {
        // child implement this
    }

    /**
     * Called after the icon and any mask pass, with the canvas back on the result bitmap.
     */
    protected void drawForeground(Canvas canvas) {
        // child implement this
    }

    /**
     * Sized from config.sizeInfo; on OutOfMemoryError it returns null and the compose methods
     * return null in turn.
     */
    protected Bitmap createIconBitmap() {
        Bitmap bitmap;
        try {
            IconMetrics sizeInfo = config.sizeInfo;
            bitmap = Bitmap.createBitmap(sizeInfo.width,
                    sizeInfo.height,
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * init() calls this with 5, 6 and 7 and keeps the results as the overlay, cover and shadow
     * bitmaps; a null result leaves that layer out.
     */
    public abstract Bitmap loadMask(int resId);

    /**
     * Fraction of the result's size used for the icon box in shape 4 when getIconBounds() is null.
     */
    protected abstract float getScale();

    /**
     * Return null means use default icon bounds
     */
    protected abstract RectF getIconBounds();

    public Bitmap getComponentIcon(ComponentName cn, int width, int shape) {
        if (needsInit)
            init();

        Bitmap bitmap = null;
        try {
            // A component that cannot be found logs the error and yields null.
            bitmap = composeDrawable(packageManager.getActivityIcon(cn),
                    width, shape);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public Bitmap composeIcon(Bitmap bitmap, int targetSize, int shape) {
        if (needsInit)
            init();

        if (shape == 0)
            shape = defaultShape;

        // Shapes the subclass handles skip the composition below; the base applyEffect returns the
        // bitmap unchanged.
        if (isSupportedShape(shape)) {
            return applyEffect(bitmap, targetSize, shape);
        }

        Bitmap result = createIconBitmap();
        if (result == null) return null;

        synchronized (sharedCanvas) {
            Canvas canvas = sharedCanvas;
            canvas.setBitmap(result);
            drawBackground(canvas, targetSize);

            // With a mask available, the icon goes to the erased scratch layer first, so masking
            // does not touch the background already on the result.
            if (overlayBitmap != null && scratchBitmap != null) {
                scratchBitmap.eraseColor(Color.TRANSPARENT);
                canvas.setBitmap(scratchBitmap);
            }

            // Draw the icon
            int iconWidth, iconHeight;
            int offsetX, offsetY;
            int sourceWidth = result.getWidth();
            int sourceHeight = result.getHeight();

            // Example: scale 0.75 on a 96x96 result gives a 72x72 box at offset 12,12.
            if (shape == 4) {
                RectF bounds = getIconBounds();
                if (bounds != null) {
                    iconWidth = (int) (sourceWidth * bounds.width());
                    iconHeight = (int) (sourceHeight * bounds.height());
                    offsetX = (int) (sourceWidth * bounds.left);
                    offsetY = (int) (sourceWidth * bounds.top);
                } else {
                    float scale = getScale();
                    iconWidth = (int) (sourceWidth * scale);
                    iconHeight = (int) (sourceHeight * scale);
                    offsetX = (sourceWidth - iconWidth) / 2;
                    offsetY = (sourceHeight - iconHeight) / 2;
                }
            } else if (shape == 2) {
                // Fit the icon into a square of the label height
                final int shapeSize = config.sizeInfo.labelHeight;
                int iw = bitmap.getWidth();
                int ih = bitmap.getHeight();
                if (iw > 0 && iw > 0) {
                    if (shapeSize < iw || shapeSize < ih) {
                        // scale down to fit, maintain aspect ratio
                        final float ratio = (float) iw / ih;
                        if (iw > ih) {
                            ih = (int) (shapeSize / ratio);
                            iw = shapeSize;
                        } else if (ih > iw) {
                            iw = (int) (ratio * shapeSize);
                            ih = shapeSize;
                        } else {
                            iw = ih = shapeSize;
                        }
                    } else if (iw >= shapeSize || ih >= shapeSize) {
                        // one side already matches the shape
                        iw = ih = shapeSize;
                    }

                    // otherwise use the original size
                } else {
                    iw = ih = shapeSize;
                }

                iconWidth = iw;
                iconHeight = ih;

                offsetX = (sourceWidth - iconWidth) / 2;
                offsetY = (sourceHeight - iconHeight) / 2;
            } else {
                // Any other shape uses a square box with side equal to the result's height,
                // centred both ways.
                iconWidth = sourceHeight;
                iconHeight = sourceHeight;

                offsetX = (sourceWidth - iconWidth) / 2;
                offsetY = (sourceHeight - iconHeight) / 2;
            }

            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            int w, h;
            // Fits the bitmap inside the box keeping its aspect. Example: 100x50 into 72x72 gives
            // 72x36, placed 18 pixels lower than the box top.
            if (bw * iconHeight > iconWidth * bh) {
                w = iconWidth;
                h = bh * iconWidth / bw;
            } else {
                h = iconHeight;
                w = bw * iconHeight / bh;
            }
            int x = offsetX + (iconWidth - w) / 2;
            int y = offsetY + (iconHeight - h) / 2;
            tmpRect.set(x, y, x + w, y + h);
            canvas.drawBitmap(bitmap, null, tmpRect, paint);
            // DST_IN keeps scratch pixels only where the overlay has alpha, scaled by it; the
            // overlay is drawn unscaled from the corner.
            if (overlayBitmap != null && scratchBitmap != null) {
                // mask the icon
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(overlayBitmap, 0, 0, paint);

                // new pass
                canvas.setBitmap(result);
                // The masked layer is then drawn over the background already on the result.
                canvas.drawBitmap(scratchBitmap, 0, 0, IconRenderer.paint);
            }

            drawForeground(canvas);

            canvas.setBitmap(emptyBitmap);
        }

        return result;
    }

    public boolean isSupportedShape(int shape) {
        return shapeOverride ? shape != 3 && shape != 5 : isShapeSupportedByDefault();
    }

    public Bitmap applyEffect(Bitmap bitmap, int size, int shape) {
        return bitmap;
    }

    protected Bitmap composeDrawable(Drawable drawable, int targetSize, int shape) {
        if (needsInit)
            init();

        if (shape == 0)
            shape = defaultShape;

        Bitmap bitmap;
        if (isSupportedShape(shape)) {
            Bitmap in;
            // A BitmapDrawable's bitmap is passed on without redrawing; other drawables are
            // rendered at full icon size first.
            if (drawable instanceof BitmapDrawable) {
                in = ((BitmapDrawable) drawable).getBitmap();
            } else {
                in = createIconBitmap();
                if (in != null) {
                    synchronized (sharedCanvas) {
                        Canvas canvas = sharedCanvas;
                        canvas.setBitmap(in);
                        // The drawable's bounds are part of its shared state, so they are saved
                        // and put back after drawing.
                        Rect oldBounds = new Rect(drawable.getBounds());
                        drawable.setBounds(0, 0, in.getWidth(), in.getHeight());
                        drawable.draw(canvas);
                        drawable.setBounds(oldBounds);
                        canvas.setBitmap(emptyBitmap);
                    }
                }
            }

            // in is null if the icon bitmap could not be allocated.
            bitmap = applyEffect(in, targetSize, shape);

        } else {
            Bitmap result = createIconBitmap();
            if (result == null) return null;

            synchronized (sharedCanvas) {
                Canvas canvas = sharedCanvas;
                canvas.setBitmap(result);
                drawBackground(canvas, targetSize);

                if (overlayBitmap != null && scratchBitmap != null) {
                    scratchBitmap.eraseColor(Color.TRANSPARENT);
                    canvas.setBitmap(scratchBitmap);
                }

                // Draw the icon
                int iconWidth, iconHeight;
                int offsetX, offsetY;
                int sourceWidth = result.getWidth();
                int sourceHeight = result.getHeight();

                if (shape == 4) {
                    RectF bounds = getIconBounds();
                    if (bounds != null) {
                        iconWidth = (int) (sourceWidth * bounds.width());
                        iconHeight = (int) (sourceHeight * bounds.height());
                        offsetX = (int) (sourceWidth * bounds.left);
                        offsetY = (int) (sourceWidth * bounds.top);
                    } else {
                        float scale = getScale();
                        iconWidth = (int) (sourceWidth * scale);
                        iconHeight = (int) (sourceHeight * scale);
                        offsetX = (sourceWidth - iconWidth) / 2;
                        offsetY = (sourceHeight - iconHeight) / 2;
                    }
                } else if (shape == 2) {
                    // Fit the icon into a square of the label height
                    final int shapeSize = config.sizeInfo.labelHeight;
                    // A PaintDrawable gets the label height as its intrinsic size so that it fills
                    // the square below.
                    if (drawable instanceof PaintDrawable) {
                        PaintDrawable painter = (PaintDrawable) drawable;
                        painter.setIntrinsicWidth(shapeSize);
                        painter.setIntrinsicHeight(shapeSize);
                    }

                    int iw = drawable.getIntrinsicWidth();
                    int ih = drawable.getIntrinsicHeight();
                    if (iw > 0 && iw > 0) {
                        if (shapeSize < iw || shapeSize < ih) {
                            // scale down to fit, maintain aspect ratio
                            final float ratio = (float) iw / ih;
                            if (iw > ih) {
                                ih = (int) (shapeSize / ratio);
                                iw = shapeSize;
                            } else if (ih > iw) {
                                iw = (int) (ratio * shapeSize);
                                ih = shapeSize;
                            } else {
                                iw = ih = shapeSize;
                            }
                        } else if (iw >= shapeSize || ih >= shapeSize) {
                            // one side already matches the shape
                            iw = ih = shapeSize;
                        }

                        // otherwise use the original size
                    } else {
                        iw = ih = shapeSize;
                    }

                    iconWidth = iw;
                    iconHeight = ih;

                    offsetX = (sourceWidth - iconWidth) / 2;
                    offsetY = (sourceHeight - iconHeight) / 2;
                } else {
                    iconWidth = sourceHeight;
                    iconHeight = sourceHeight;

                    offsetX = (sourceWidth - iconWidth) / 2;
                    offsetY = (sourceHeight - iconHeight) / 2;
                }
                // Because the drawable is given exactly the box size, its left and top equal
                // offsetX and offsetY.
                int iconDrawableLeft = offsetX + (iconWidth - iconWidth) / 2;
                int iconDrawableTop = offsetY + (iconHeight - iconHeight) / 2;
                // Bounds are saved in tmpRect and restored after drawing, under the same lock that
                // guards tmpRect.
                tmpRect.set(drawable.getBounds());
                drawable.setBounds(iconDrawableLeft, iconDrawableTop,
                        iconDrawableLeft + iconWidth, iconDrawableTop + iconHeight);
                drawable.draw(canvas);
                drawable.setBounds(tmpRect);

                if (overlayBitmap != null && scratchBitmap != null) {
                    // mask the icon
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    canvas.drawBitmap(overlayBitmap, 0, 0, paint);

                    // new pass
                    canvas.setBitmap(result);
                    canvas.drawBitmap(scratchBitmap, 0, 0, IconRenderer.paint);
                }

                drawForeground(canvas);

                canvas.setBitmap(emptyBitmap);
            }

            bitmap = result;
        }

        return bitmap;
    }

    protected Bitmap drawToBitmap(Drawable drawable, int targetWidth, int targetHeight) {
        int width, height;
        // Width -1 means use the drawable's own size, falling back to the icon size from config
        // when the intrinsic width is not positive.
        if (targetWidth == -1) {
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
            if (width <= 0) {
                width = config.sizeInfo.width;
                height = config.sizeInfo.height;
            }
        } else {
            width = targetWidth;
            height = targetHeight;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        synchronized (sharedCanvas) {
            Canvas canvas = sharedCanvas;
            canvas.setBitmap(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void release() {
        // References are dropped and the three masks and the scratch layer are recycled; a
        // recycled bitmap can no longer be drawn.
        ready = false;
        context = null;
        config = null;
        packageManager = null;
        packageName = null;
        resources = null;

        if (overlayBitmap != null) {
            if (!overlayBitmap.isRecycled()) overlayBitmap.recycle();
            overlayBitmap = null;
        }

        if (scratchBitmap != null) {
            if (!scratchBitmap.isRecycled()) scratchBitmap.recycle();
            scratchBitmap = null;
        }

        if (coverBitmap != null) {
            if (!coverBitmap.isRecycled()) coverBitmap.recycle();
            coverBitmap = null;
        }

        if (shadowBitmap != null) {
            if (!shadowBitmap.isRecycled()) shadowBitmap.recycle();
            shadowBitmap = null;
        }
    }

    protected void init() {
        // Cleared first so the compose methods do not call init() again; masks come from the
        // subclass, and the scratch layer is icon-sized.
        needsInit = false;
        overlayBitmap = loadMask(5);
        coverBitmap = loadMask(6);
        shadowBitmap = loadMask(7);
        scratchBitmap = createIconBitmap();
    }

    protected int getShapePadding(int shape) {
        // Default of no padding; subclasses can override it.
        return 0;
    }

    protected boolean shouldScale() {
        return true;
    }

    protected boolean shouldClip() {
        return false;
    }

    protected boolean isShapeSupportedByDefault() {
        return false;
    }

    protected boolean hasCover() {
        // True only when loadMask(6) produced a bitmap in init().
        return coverBitmap != null;
    }

    protected void setShapeOverride(boolean override) {
        shapeOverride = override;
    }
}
