/*
 * Applies page transition effects to the children of a WidgetScrollContainer, setting rotation,
 * translation, scale, pivot and alpha on each child from its scroll progress. loadPreferences
 * caches the chosen effect index, and each applyEffect call passes it through applyEffectType to
 * one of nine cases. Index 9 selects random mode, in which a new effect, different from the
 * previous one, is drawn whenever the scroll center lands on a page boundary. All state is static,
 * so every container shares the same selection and random sequence.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import cn.belrotor.launcher2.HyperbolicInterpolator;
import cn.belrotor.launcher2.WidgetScrollContainer;
import cn.belrotor.launcher2.util.Logger;

import java.util.Random;

public final class WidgetEffect {
    /**
     * Effect index 0–8, or 9 (RANDOM) for random mode; it stays 0, which resets the children,
     * until loadPreferences runs, and values above 9 fall to the default case and change nothing.
     */
    private static int effectPosition = 0;
    private static int allAppsEffect = 0;

    private static SharedPreferences prefs;

    /**
     * The effect drawn while in random mode; it starts at 0 and is replaced each time a page
     * boundary is crossed.
     */
    private static int randomEffect = 0;
    /**
     * The center at which the last random pick was made, so repeated calls at the same boundary do
     * not draw again. It starts at 0, so a boundary at center 0 never triggers a pick.
     */
    private static int lastPage;

    /**
     * Base camera distance; each effect multiplies it by container.density, and the cylinder
     * effect multiplies it by a further 5.
     */
    private static float cameraDistance = 1300f;
    /**
     * The fade effect's smallest scale: at interpolated progress 1 the scale is 0.74, and at 0.5
     * it is 0.5 + 0.37 = 0.87.
     */
    private static float pivotRatio = 0.74f;

    /**
     * These interpolators are shared statics and are used only by the fade effect.
     */
    private static final HyperbolicInterpolator easeInterpolator = new HyperbolicInterpolator(0.5f);
    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(0.9f);
    private static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(4f);

    private static final Random random = new Random();

    /**
     * This is the index that selects random mode and also the exclusive bound for nextInt, so
     * random picks range over 0–8, which includes the plain reset effect 0.
     */
    private static final int RANDOM = 9;

    /**
     * Reads both indices with a default of 0. Because the values are cached in static fields, it
     * must be called again after the preferences change for a new effect to show.
     */
    public static void loadPreferences(SharedPreferences prefs) {
        WidgetEffect.prefs = prefs;

        effectPosition = WidgetEffect.prefs.getInt("widget_effect_position", 0);
        allAppsEffect = WidgetEffect.prefs.getInt("allapps_scroll_effect", 0);
    }

    /**
     * The current frame is drawn with the existing effect before the random pick is updated, so a
     * newly drawn effect first appears on the next call.
     */
    public static void applyEffect(WidgetScrollContainer container, int center) {

        int type = effectPosition;
        if (effectPosition == RANDOM) {
            type = randomEffect;
        }

        applyEffectType(container, center, type);

        // Update state: pick a different random effect once a page boundary is reached
        if (effectPosition == RANDOM) {
            int rollStep = container.getMeasuredWidth();
            // True when center is an odd multiple of half the container width. With width 1080,
            // center 540 gives (540+540)%1080 = 0, so a new effect is drawn; center 1080 gives
            // 1620%1080 = 540, so none is. A width of 0 before measurement makes the modulo throw
            // ArithmeticException.
            if ((rollStep / 2 + center) % rollStep == 0 && WidgetEffect.lastPage != center) {
                lastPage = center;
                int nextEffect;
                // Draws again until the pick differs from the current effect, so two pages in a
                // row never share an effect in random mode.
                do {
                    nextEffect = random.nextInt(RANDOM);
                } while (nextEffect == randomEffect);
                randomEffect = nextEffect;
            }
        }
    }

    /**
     * Maps type 0 to resetChildren and types 1–8 to the effect methods in order; any other value
     * leaves the children as they are.
     */
    private static void applyEffectType(WidgetScrollContainer container, int center, int type){
        Logger.debug("effect_debug", "center " + center + "type:" + type);
        switch (type){
            case 0:
                resetChildren(container, center);
                break;
            case 1:
                applyCylinder(container, center);
                break;
            case 2:
                applyFade(container, center);
                break;
            case 3:
                applyTilt(container, center);
                break;
            case 4:
                applyFlip(container, center);
                break;
            case 5:
                applySpin(container, center);
                break;
            case 6:
                applySpinX(container, center);
                break;
            case 7:
                applyZoomStack(container, center);
                break;
            case 8:
                applyDepthScale(container, center);
                break;
            default:
                break;
        }
    }

    /**
     * Resets only rotation, translation and alpha; scale, pivot and camera distance keep the
     * values last set.
     */
    private static void resetChildren(WidgetScrollContainer container, int center) {
        final int screenCount = container.getChildCount();
        for (int i = 0; i < screenCount; i++) {
            final View v = container.getChildAt(i);

            // Every effect method skips null children and LinearLayout children.
            if (v != null && !(v instanceof LinearLayout)) {
                v.setRotationX(0.0f);
                v.setRotationY(0.0f);
                v.setTranslationX(0.0f);
                v.setTranslationY(0.0f);
                v.setAlpha(1.0f);
            }
        }
    }

    /**
     * Turns pages around a cylinder: each page rotates up to 90 degrees about Y, with its pivot
     * and position shifted to follow the curve.
     */
    private static void applyCylinder(WidgetScrollContainer container, int center) {

        final int screenCount = container.getChildCount();
        for (int i = 0; i < screenCount; i++) {
            final View v = container.getChildAt(i);
            if (v != null && !(v instanceof LinearLayout)) {
                // getScrollProgress gets i − 1, one less than the child position; every effect
                // method does the same.
                final float scrollProgress = container.getScrollProgress(center, v, i - 1);

                final float halfHeight = v.getMeasuredHeight() / 2.0f;

                // The camera here is five times farther away than in the other effects.
                v.setCameraDistance(container.density * cameraDistance * 5.0f);

                float rotY = 0.0f;
                float translateX = 0.0f;
                float pivotX;
                // At exactly -1, 0 or 1 the page lies flat with a centred pivot; this also keeps
                // the sine below from being 0 at progress 0.
                if (scrollProgress == -1.0f || scrollProgress == 0.0f || scrollProgress == 1.0f) {
                    pivotX = v.getMeasuredWidth() / 2.0f;
                } else {
                    final int width = v.getMeasuredWidth();
                    float halfWidth = width / 2.0f;

                    // 1.57 approximates pi/2, so progress ±1 maps to about ±90 degrees, expressed
                    // in radians.
                    float rotradian = 1.57f * scrollProgress;
                    // For progress 0.5: angle 0.785, cos and sin both about 0.707, so translation
                    // = 0.293·halfWidth / 0.707 ≈ 0.414·halfWidth, or about 0.207 of the width.
                    float translation = (1.0f - (float) Math.cos(rotradian)) * halfWidth
                            / (float) Math.sin(rotradian);

                    rotY = -90.0f * scrollProgress;
                    // Continuing progress 0.5: rotY is -45, translateX = 0.5w − 0.414w ≈ 0.086w,
                    // and pivotX ≈ 0.707w.
                    translateX = scrollProgress * width - translation * 2.0f;

                    pivotX = halfWidth + translation;
                }

                v.setPivotX(pivotX);
                v.setPivotY(halfHeight);

                v.setTranslationX(translateX);
                v.setRotationY(rotY);
            }
        }
    }

    /**
     * Fades and slides pages: pages on the negative side shrink toward pivotRatio and move left,
     * and pages on either side change alpha along different curves.
     */
    private static void applyFade(WidgetScrollContainer container, int center) {
        for (int i = 0; i < container.getChildCount(); i++) {
            final View v = container.getChildAt(i);

            if (v != null && !(v instanceof LinearLayout)) {
                final float scrollProgress = container.getScrollProgress(center, v, i - 1);

                v.setCameraDistance(container.density * cameraDistance);

                float tx = 0;
                float scale = 1f;
                float alpha = 1f;
                if (scrollProgress != -1.0f && scrollProgress != 0.0f && scrollProgress != 1.0f) {
                    // Positive progress passes 0 to the interpolator, so only the negative side's
                    // scale depends on progress.
                    float interpolatedProgress = easeInterpolator.getInterpolation(Math.abs(Math.min(scrollProgress, 0)));
                    scale = (1 - interpolatedProgress) + interpolatedProgress * pivotRatio;

                    // Only negative progress moves the page: -0.25 on a 1000 px page gives a
                    // translation of -250.
                    tx = Math.min(0, scrollProgress) * v.getMeasuredWidth();
                    // The negative side uses AccelerateInterpolator(0.9), which is x^1.8, so
                    // progress -0.5 gives alpha ≈ 0.29; the positive side uses
                    // DecelerateInterpolator(4), which is 1 − (1−x)^8, so 0.5 gives alpha ≈ 0.996.
                    if (scrollProgress < 0) {
                        if (scrollProgress < 0)
                            alpha = accelerateInterpolator.getInterpolation(1.0f - Math.abs(scrollProgress));
                    } else
                        alpha = decelerateInterpolator.getInterpolation(1.0f - scrollProgress);
                }

                v.setTranslationX(tx);
                v.setScaleX(scale);
                v.setScaleY(scale);
                v.setAlpha(alpha);
            }
        }
    }

    /**
     * Tilts each page about Y by 40 degrees times its progress; 0.25 gives 10 degrees, and exactly
     * 0 or ±1 gives 0.
     */
    private static void applyTilt(WidgetScrollContainer container, int center) {

        final int screenCount = container.getChildCount();
        for (int i = 0; i < screenCount; i++) {
            final View v = container.getChildAt(i);

            if (v != null && !(v instanceof LinearLayout)) {
                final float scrollProgress = container.getScrollProgress(center, v, i - 1);

                v.setCameraDistance(container.density * cameraDistance);

                float rotY = 0.0f;

                if (scrollProgress != -1.0f && scrollProgress != 0.0f && scrollProgress != 1.0f) {
                    rotY = 40.0f * scrollProgress;

                }
                v.setRotationY(rotY);
            }
        }
    }

    /**
     * Rotates pages up to 90 degrees about Y while fading them linearly and sliding them by
     * progress·width; progress 0.5 gives rotY -45, alpha 0.5 and a shift of half the width.
     */
    private static void applyFlip(WidgetScrollContainer container, int center) {

        final int screenCount = container.getChildCount();
        for (int i = 0; i < screenCount; i++) {
            final View v = container.getChildAt(i);

            if (v != null && !(v instanceof LinearLayout)) {
                final float scrollProgress = container.getScrollProgress(center, v, i - 1);

                v.setCameraDistance(container.density * cameraDistance);

                float rotY = 0.0f;
                float translateX = 0.0f;
                float alpha = 1.0f;

                if (scrollProgress != -1.0f && scrollProgress != 0.0f && scrollProgress != 1.0f) {
                    alpha = 1.0f - Math.abs(scrollProgress);

                    rotY = -90.0f * scrollProgress;

                    final float width = v.getMeasuredWidth();
                    translateX = width * scrollProgress;
                }

                v.setTranslationX(translateX);
                v.setRotationY(rotY);
                v.setAlpha(alpha);
            }
        }
    }

    /**
     * Spins pages a full half turn about Y while sliding them by the page spacing times progress.
     */
    private static void applySpin(WidgetScrollContainer container, int center) {

        final int screenCount = container.getChildCount();
        int width = 0;
        // The page spacing is the distance between the first two children's left edges; with fewer
        // than two children it stays 0 and pages do not slide.
        if (screenCount > 1) {
            width = Math.abs(container.getChildAt(1).getLeft() - container.getChildAt(0).getLeft());
        }

        for (int i = 0; i < screenCount; i++) {
            final View v = container.getChildAt(i);

            if (v != null && !(v instanceof LinearLayout)) {
                final float scrollProgress = container.getScrollProgress(center, v, i - 1);

                v.setCameraDistance(container.density * cameraDistance);

                float rotY = 0.0f;
                float translateX = 0.0f;
                float alpha = 1.0f;

                if (scrollProgress != -1.0f && scrollProgress != 0.0f && scrollProgress != 1.0f) {
                    // Alpha switches hard: it is 1 while |progress| < 0.5 and 0 from 0.5 on, which
                    // hides the page once it has turned 90 degrees or more.
                    alpha = 1.0f - Math.abs(scrollProgress) > 0.5f ? 1.0f : 0.0f;

                    rotY = (float) -180.0f * scrollProgress;

                    translateX = width * scrollProgress;
                }

                v.setTranslationX(translateX);
                v.setRotationY(rotY);
                v.setAlpha(alpha);
            }
        }
    }

    /**
     * Works like applySpin, but rotates about the X axis, so pages flip vertically while they
     * slide sideways.
     */
    private static void applySpinX(WidgetScrollContainer container, int center) {

        final int screenCount = container.getChildCount();
        int width = 0;
        if (screenCount > 1) {
            width = Math.abs(container.getChildAt(1).getLeft() - container.getChildAt(0).getLeft());
        }

        for (int i = 0; i < screenCount; i++) {
            final View v = container.getChildAt(i);

            if (v != null && !(v instanceof LinearLayout)) {
                final float scrollProgress = container.getScrollProgress(center, v, i - 1);

                v.setCameraDistance(container.density * cameraDistance);

                float rotX = 0.0f;
                float translateX = 0.0f;
                float alpha = 1.0f;

                if (scrollProgress != -1.0f && scrollProgress != 0.0f && scrollProgress != 1.0f) {
                    alpha = 1.0f - Math.abs(scrollProgress) > 0.5f ? 1.0f : 0.0f;

                    rotX = (float) -180.0f * scrollProgress;

                    translateX = width * scrollProgress;
                }

                v.setTranslationX(translateX);
                v.setRotationX(rotX);
                v.setAlpha(alpha);
            }
        }
    }

    /**
     * Shrinks pages and pulls them toward the center, holding them at half size beyond half
     * progress.
     */
    private static void applyZoomStack(WidgetScrollContainer container, int center) {

        final int screenCount = container.getChildCount();
        for (int i = 0; i < screenCount; i++) {
            final View v = container.getChildAt(i);

            if (v != null && !(v instanceof LinearLayout)) {
                final float scrollProgress = container.getScrollProgress(center, v, i - 1);

                v.setCameraDistance(container.density * cameraDistance);

                float translateX = 0.0f;
                float scale = 1.0f;

                if (scrollProgress != -1.0f && scrollProgress != 0.0f && scrollProgress != 1.0f) {
                    // Beyond ±0.5 the scale is fixed at 0.5 and the offset at a quarter of the
                    // width, so a width of 800 gives ±200.
                    if (scrollProgress > 0.5f || scrollProgress < -0.5f) {
                        scale = 0.5f;
                        final float width = v.getMeasuredWidth();
                        translateX = (scrollProgress > 0 ? 0.5f : -0.5f) * width / 2;
                    } else {
                        // Inside ±0.5, progress 0.4 on 800 px gives scale 0.6 and an offset of
                        // 160; at exactly 0.5 both branches give 0.5 and 200, so there is no jump.
                        scale = 1.0f - Math.abs(scrollProgress);

                        final float width = v.getMeasuredWidth();
                        translateX = width * scrollProgress / 2;
                    }
                }

                v.setTranslationX(translateX);
                v.setScaleX(scale);
                v.setScaleY(scale);
            }
        }
    }

    /**
     * Shrinks and fades pages together and slides them by half of progress·width; progress -0.3
     * gives scale and alpha 0.7 and an offset of -0.15 of the width.
     */
    private static void applyDepthScale(WidgetScrollContainer container, int center) {
        final int screenCount = container.getChildCount();
        for (int i = 0; i < screenCount; i++) {
            final View v = container.getChildAt(i);

            if (v != null && !(v instanceof LinearLayout)) {
                final float scrollProgress = container.getScrollProgress(center, v, i - 1);

                v.setCameraDistance(container.density * cameraDistance);

                float translateX = 0.0f;
                float scale = 1.0f;
                float alpha = 1.0f;

                if (scrollProgress != -1.0f && scrollProgress != 0.0f && scrollProgress != 1.0f) {
                    scale = 1.0f - Math.abs(scrollProgress);
                    alpha = scale;

                    final float width = v.getMeasuredWidth();
                    translateX = width * scrollProgress / 2;
                }

                v.setTranslationX(translateX);
                v.setScaleX(scale);
                v.setAlpha(alpha);
            }
        }
    }
}
