/*
 * Declares an empty package-private class with no members or behavior.
 */
package cn.belrotor.launcher2.util;

class EmptyMarker {}
