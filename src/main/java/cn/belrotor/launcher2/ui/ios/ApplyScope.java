/*
 * Eight scope constants with no fields or methods of their own.
 */
package cn.belrotor.launcher2.ui.ios;

public enum ApplyScope  {
    APPLY_CURRENT, APPLY_ALL, APPLY_ALL_APP, APPLY_ALL_SHORTCUT, APPLY_CURRENT_PAGE,
    APPLY_ALL_SYSTEM_APP, APPLY_NON_SYSTEM_APP, APPLY_INVALIDATE;
}
