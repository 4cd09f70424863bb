/*
 * Gives the launcher reflective access to non-public Android members: View scroll and padding
 * fields, WifiManager hotspot constants, and methods on ConnectivityManager, AppWidgetManager and
 * SearchManager. initReflection looks each one up and stores the handle in a static field, and it
 * must run before the accessors, which otherwise find null handles. Each accessor catches the
 * reflection errors, including the NullPointerException from a handle that was never found, and
 * falls back: setters do nothing, getters return a default or the public equivalent. Callers
 * therefore get no signal that a hidden member was unavailable.
 */
package cn.belrotor.launcher2.util;

import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class HiddenApiHelper {
    
    private static Field scrollXField;
    private static Field scrollYField;
    private static Field paddingLeftField;
    private static Field paddingRightField;
    private static Field paddingTopField;
    private static Field wifiApStateEnablingField;
    private static Field wifiApStateField;
    
    private static Method setMobileDataMethod;
    private static Method getMobileDataMethod;
    private static Method bindAppWidgetIdMethod;
    private static Method globalSearchActivityMethod = null;
    /**
     * Scans only the methods declared on clazz itself, not inherited ones, and requires exact
     * parameter types: for boolean.class only a parameter typed primitive boolean matches, not
     * Boolean. Returns the first match, or null when none fits.
     */
    private static final Method findDeclaredMethod(Class clazz,String method, Class... args){
        Method methods[]=clazz.getDeclaredMethods();
        Method theOne;
        if (methods == null) {
            return null;
        }
        int parameterLength = args.length;
        for (Method meth : methods) {
            int unmatchParametersCount = 0;
            if(meth==null){
                continue;
            }
            if(meth.getName().equals(method)){
                // equal
            } else {
                // not equal.
                continue;
            }
            Class param[]=meth.getParameterTypes();
            // With no requested args, the first same-named method taking no parameters wins; a
            // same-named overload with parameters is skipped by the next check because it requires
            // a non-zero count.
            if (parameterLength == 0) {
                if (param == null || param.length == 0) {
                    Logger.debug("ReflectClass", "In " + clazz + ", found method(null parameter) " + method);
                    return meth;
                }
            }
            if(param.length==parameterLength&&parameterLength!=0){
                theOne=meth;
                for(int i=0;i<parameterLength;i++){
                    // Class.equals compares identity, so a subclass or a boxed type counts as a
                    // mismatch.
                    if(!param[i].equals(args[i])){
                        unmatchParametersCount++;
                    }
                }
                if(unmatchParametersCount == 0){
                    Logger.debug("ReflectClass", "In " + clazz + ", found method " + method);
                    return theOne;
                }
            }
            
        }
        
        return null;
    }
    
    /**
     * initReflection for some efficiency should be invoked before using other functions.
     */
    public static void initReflection() {

        // The View fields share one try, so if an earlier name is missing the later fields stay
        // null; the other lookups have their own handlers and still run.
        try {
            scrollXField = View.class.getDeclaredField("mScrollX");
            scrollXField.setAccessible(true);
            scrollYField = View.class.getDeclaredField("mScrollY");
            scrollYField.setAccessible(true);
            paddingTopField = View.class.getDeclaredField("mPaddingTop");
            paddingTopField.setAccessible(true);
            paddingRightField = View.class.getDeclaredField("mPaddingRight");
            paddingRightField.setAccessible(true);
            paddingLeftField = View.class.getDeclaredField("mPaddingLeft");
            paddingLeftField.setAccessible(true);
        } catch (Exception e) {
            // Hidden View fields are not available.
        }
        
        try {
            wifiApStateEnablingField = WifiManager.class.getDeclaredField("WIFI_AP_STATE_ENABLING");
            wifiApStateEnablingField.setAccessible(true);
            wifiApStateField = WifiManager.class.getDeclaredField("WIFI_AP_STATE_ENABLING");
            wifiApStateField.setAccessible(true);
        } catch (Exception e) {
            // Hidden WifiManager fields are not available.
        }
        
        // Above SDK level 8 each method is fetched with getDeclaredMethod in its own try, so one
        // missing method leaves only its own handle null; on older levels findDeclaredMethod does
        // the lookup by scanning and returns null instead of throwing.
        if (Build.VERSION.SDK_INT > 8) {
            try {
                setMobileDataMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled",
                        boolean.class);
            } catch (NoSuchMethodException e) {
            }
            try {
                getMobileDataMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            } catch (NoSuchMethodException e) {
            }
            try {
                bindAppWidgetIdMethod = AppWidgetManager.class.getDeclaredMethod(
                        "bindAppWidgetId", int.class, ComponentName.class);
            } catch (NoSuchMethodException e) {
            }
            try {
                globalSearchActivityMethod = SearchManager.class.getDeclaredMethod("getGlobalSearchActivity");
            } catch (NoSuchMethodException e) {
            }
        } else {
            setMobileDataMethod = HiddenApiHelper.findDeclaredMethod(
                    ConnectivityManager.class, "setMobileDataEnabled", boolean.class);
            getMobileDataMethod = HiddenApiHelper.findDeclaredMethod(
                    ConnectivityManager.class, "getMobileDataEnabled");
            bindAppWidgetIdMethod = HiddenApiHelper.findDeclaredMethod(
                    AppWidgetManager.class, "bindAppWidgetId", int.class, ComponentName.class);
            globalSearchActivityMethod = HiddenApiHelper.findDeclaredMethod(
                    SearchManager.class, "getGlobalSearchActivity");
        }

    }

    public final static int getWifiApState(){
        int state;
        try {
            // The field is static, so getInt receives null as its target; if initReflection never
            // found it, the NullPointerException is caught and 2 is returned.
            state= wifiApStateField.getInt(null);
        } catch (IllegalAccessException e) {
            state = 2;
        } catch (NullPointerException e) {
            state = 2;
        } catch (IllegalArgumentException e) {
            state = 2;
        }
        return state;
    }

    public final static void setScrollX(View v, int x) {
        try {
            // Writes the field directly, so none of View's scroll methods or callbacks run for
            // this change.
            scrollXField.setInt(v, x);
        } catch (IllegalAccessException e) {
        } catch (NullPointerException e) {
        } catch (IllegalArgumentException e) {
        }
    }

    public final static void setScrollY(View v, int y) {
        try {
            scrollYField.setInt(v, y);
        } catch (IllegalAccessException e) {
        } catch (NullPointerException e) {
        } catch (IllegalArgumentException e) {
        }

    }

    /**
     * As with setScrollX, a missing field or a wrong object type leaves the padding unchanged
     * without error.
     */
    public final static void setPaddingTop(View v, int y) {
        try {
            paddingTopField.setInt(v, y);
        } catch (IllegalAccessException e) {
        } catch (NullPointerException e) {
        } catch (IllegalArgumentException e) {
        }

    }
    
    public final static int getPaddingLeft(View v) {
        int paddingLeft;
        try {
            paddingLeft = paddingLeftField.getInt(v);
        } catch (IllegalAccessException e) {
            // When the hidden field cannot be read, the public getter supplies the value instead.
            paddingLeft = v.getPaddingLeft();
        } catch (NullPointerException e) {
            paddingLeft = v.getPaddingLeft();
        } catch (IllegalArgumentException e) {
            paddingLeft = v.getPaddingLeft();
        }
        return paddingLeft;
    }
    public final static int getPaddingRight(View v) {
        int paddingRight;
        try {
            paddingRight = paddingRightField.getInt(v);
        } catch (IllegalAccessException e) {
            paddingRight = v.getPaddingRight();
        } catch (NullPointerException e) {
            paddingRight = v.getPaddingRight();
        } catch (IllegalArgumentException e) {
            paddingRight = v.getPaddingRight();
        }
        return paddingRight;
        
    }

    public final static boolean getMobileDataEnabled(ConnectivityManager cm) {
        boolean ret;
        try {
            // A null result from the hidden method also ends as false, because the unboxing
            // NullPointerException is caught here.
            ret = (Boolean) getMobileDataMethod.invoke(cm);
        } catch (IllegalAccessException e) {
            ret = false;
        } catch (InvocationTargetException e) {
            ret = false;
        } catch (NullPointerException e) {
            ret = false;
        } catch (IllegalArgumentException e) {
            ret = false;
        }
        return ret;
    }

    public final static void setMobileDataEnabled(ConnectivityManager cm, boolean enabled) {
        try {
            // Any failure, including a method that was never found, is swallowed and the call does
            // nothing.
            setMobileDataMethod.invoke(cm, enabled);
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (NullPointerException e) {
        } catch (IllegalArgumentException e) {
        }
    }

    public final static void bindAppWidgetId(AppWidgetManager awm, int appWidgetId,
            ComponentName provider) {
        try {
            // Failures are swallowed, so the caller cannot tell whether the widget id was bound.
            bindAppWidgetIdMethod.invoke(awm, appWidgetId, provider);
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (NullPointerException e) {
        } catch (IllegalArgumentException e) {
        }
        return;
    }

    public static ComponentName getGlobalSearchActivity(SearchManager sm) {
        // Returns null when the method was not found or the call failed.
        if (globalSearchActivityMethod != null) {
            try {
                return (ComponentName) globalSearchActivityMethod.invoke(sm);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NullPointerException e) {
            } catch (IllegalArgumentException e) {
            }
        }
        return null;
    }

}
