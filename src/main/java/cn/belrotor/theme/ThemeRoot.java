/*
 * Empty final class in the theme package; it declares no fields or methods.
 */
package cn.belrotor.theme;

public final class ThemeRoot {
}
