package cn.belrotor.launcher2.util;

/*
 * 空的占位类
 */
class EmptyMarker2 {
}
