/*
 * Holds an empty package-private class that has no members.
 */
package cn.belrotor.launcher2.recommend;

class AppHubPlaceholder {
}
