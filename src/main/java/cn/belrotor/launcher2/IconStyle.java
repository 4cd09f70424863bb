/*
 * Holds an icon's styling and copies it to and from an IconRule. copy makes a shallow clone, which
 * duplicates every field because each one is a primitive or a String.
 */
package cn.belrotor.launcher2;

import cn.belrotor.lib.IconRule;

public class IconStyle implements Cloneable {
    
    public String originPath = null;
    public int background = 0;
    public int iconRule = 3;
    public boolean hasCover = false;
    public boolean hasShadow = false;
    public boolean cutFillet = false;

    @Override
    public Object clone() {
        return copy();
    }

    public IconStyle copy() {
        IconStyle rv = null;
        try {
            rv = (IconStyle) super.clone();
        } catch (CloneNotSupportedException ex) {
        }
        return rv;
    }
    
    public static void readFrom(IconRule rule, IconStyle style) {
        style.background = rule.getIconId();
        style.iconRule = rule.getLevel();
        style.hasCover = rule.isRounded();
        style.hasShadow = rule.isFlipped();
        style.cutFillet = rule.isShadowed();
    }

    public static void writeTo(IconStyle style, IconRule rule) {
        rule.setIconId(style.background);
        // iconRule is written through setFlagsMasked with mask 255 rather than through a level
        // setter.
        rule.setFlagsMasked(style.iconRule, 255);
        rule.setShadowed(style.cutFillet);
        rule.setFlipped(style.hasShadow);
        rule.setRounded(style.hasCover);
    }

}
