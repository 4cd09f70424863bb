/*
 * Package-private class with no fields, constructors or methods.
 */
package cn.belrotor.theme.manager.online;

class EmptyHolder {
}
