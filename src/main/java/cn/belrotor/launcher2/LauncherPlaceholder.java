/*
 * An empty public class with no fields or methods.
 */
package cn.belrotor.launcher2;

public class LauncherPlaceholder {
}
