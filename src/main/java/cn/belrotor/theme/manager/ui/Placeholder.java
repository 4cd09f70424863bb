/*
 * Declares an empty package-private class with no members or behavior.
 */
package cn.belrotor.theme.manager.ui;

class Placeholder {
}
