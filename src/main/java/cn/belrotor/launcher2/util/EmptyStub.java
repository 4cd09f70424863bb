/*
 * Empty package-private class with no members or behavior.
 */
package cn.belrotor.launcher2.util;

class EmptyStub {
}
