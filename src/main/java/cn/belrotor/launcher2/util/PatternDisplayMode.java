/*
 * Three display states for a drawn lock pattern, each selecting how it is drawn.
 */
package cn.belrotor.launcher2.util;

public enum PatternDisplayMode {

    /**
     * The pattern drawn is correct (i.e draw it in a friendly color)
     */
    Correct,
    
    /**
     * The pattern is animating
     */
    Animate,

    /**
     * The pattern is wrong (i.e draw a foreboding color)
     */
    Wrong
}
