package cn.belrotor.theme.manager.service;

/**
 * The type of AppInfo.serviceInfo, which nothing reads or writes; it holds nothing.
 */
public class ThemeServiceInfo {
}
