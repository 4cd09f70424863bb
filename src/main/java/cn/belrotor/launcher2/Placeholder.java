/*
 * Empty package-private class with no members or behavior of its own.
 */
package cn.belrotor.launcher2;

class Placeholder {
}
