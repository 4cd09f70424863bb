/*
 * Empty final class in the manager package; it declares no fields or methods.
 */
package cn.belrotor.theme.manager;

public final class ManagerRoot {
}
