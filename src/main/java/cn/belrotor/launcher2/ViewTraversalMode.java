/*
 * Lists seven named traversal modes as enum constants.
 */
package cn.belrotor.launcher2;

public enum ViewTraversalMode
{
    TRAVERSAL_ALL,
    TRAVERSAL_ALL_APP,
    TRAVERSAL_ALL_SYSTEM,
    TRAVERSAL_ALL_NON_SYSTEM,
    TRAVERSAL_ALL_SHORTCUT,
    TRAVERSAL_ASSIGNED_PAGE,
    TRAVERSAL_ASSIGNED_VIEW
}
