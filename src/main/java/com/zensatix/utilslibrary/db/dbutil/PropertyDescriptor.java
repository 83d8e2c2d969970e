/*
 * Reads and writes an object's properties through its public get and set methods, found by
 * reflection. Each method name is built from the capitalized attribute name. The setter only logs
 * a failure and returns, while the getter logs a failure and also rethrows it.
 */
package com.zensatix.utilslibrary.db.dbutil;

import com.zensatix.utilslibrary.tools.LogUtils;

import java.lang.reflect.Method;

/**
 * 作用：通过反射，字段的setter、getter方法
 */
public class PropertyDescriptor {

    private static final String TAG = "PropertyDescriptor";

    /**
     * type must exactly match the setter's declared parameter type, because getMethod looks the
     * method up by that type; on any failure the method only logs and returns normally.
     */
    public static void setter(Object obj,String att,Object value,Class<?> type){

        try{
            Method method = obj.getClass().getMethod("set" + capitalize(att),type);
            method.setAccessible(true);
            method.invoke(obj, value);
        }catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "反射报错 setter (" + att + " )  class = " + obj.getClass().getName());
        }

    }

    /**
     * Returns what the getter returns; a failed lookup or call is logged and thrown on.
     */
    public static Object getter(Object obj,String att)  {
        Object value = null;

        try{
            // getMethod finds only public methods, including inherited ones, so a property "id"
            // needs a public getId().
            Method method4get = obj.getClass().getMethod("get"+ capitalize(att));
             method4get.setAccessible(true);//允许访问
             value = method4get.invoke(obj);
        }catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "反射报错 getter (" + att + " )  class = " + obj.getClass().getName());
            throw new IllegalArgumentException("getter of " + att + " failed", e);
        }

        return value;
    }

    /**
     * Only the first character is uppercased, so "userName" becomes "UserName"; an empty string
     * makes substring throw.
     */
    public static String capitalize(String old) {
        return old.substring(0, 1).toUpperCase() + old.substring(1);
    }


}
