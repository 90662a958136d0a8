/*
 * Thin wrappers over java.lang.reflect that create an instance, call a method or set a field named
 * by strings, calling setAccessible first. Blank class, method or field names throw
 * IllegalArgumentException. Other failures inside the try are logged and yield null or, for
 * setField, no change.
 */
package com.selvovel.glxss.common.utils;

import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射相关
 */

public class ReflectUtils {
    /**
     * 新建类
     *
     * @param className 类的包名
     * @param args      构造参数
     * @return 类实例
     */
    public static Object newInstance(String className, Object... args) throws IllegalArgumentException {
        if (TextUtils.isEmpty(className)) {
            throw new IllegalArgumentException("className is null");
        }
        try {
            Class<?> cls = Class.forName(className);
            // Parameter types come from the runtime classes of args, so the match is exact. An
            // Integer argument looks for an Integer parameter, not int, and a null element throws
            // NullPointerException, which is caught and yields null.
            if (args != null) {
                Class<?>[] clags = new Class<?>[args.length];
                for (int i = 0; i < clags.length; i++) {
                    clags[i] = args[i].getClass();
                }
                // getDeclaredConstructor sees non-public constructors, but only those of this
                // class itself.
                Constructor<?> cl = cls.getDeclaredConstructor(clags);
                cl.setAccessible(true);
                return cl.newInstance(args);
            }
            // Reached only when args is an explicit null; a call with no arguments passes an empty
            // array and finds the no-arg constructor through the branch above.
            Constructor<?> cl = cls.getDeclaredConstructor();
            cl.setAccessible(true);
            return cl.newInstance();
        } catch (Exception e) {
            Logger.w(e);
        }
        return null;
    }

    /**
     * 调用静态方法/成员方法
     *
     * @param className  类的包名
     * @param obj        如果是成员参数，需要传实例
     * @param methodName 方法名
     * @return data
     */
    public static Object invokeStatic(String className, Object obj, String methodName, Object... args) throws IllegalArgumentException {
        if (TextUtils.isEmpty(className)) {
            throw new IllegalArgumentException("className is null");
        }
        if (TextUtils.isEmpty(methodName)) {
            throw new IllegalArgumentException("methodName is null");
        }
        try {
            // obj selects the target: null for a static method, an instance for a member method.
            Class<?> cls = Class.forName(className);
            if (args != null) {
                Class<?>[] clags = new Class<?>[args.length];
                for (int i = 0; i < clags.length; i++) {
                    clags[i] = args[i].getClass();
                }
                // getDeclaredMethod finds only methods declared in this class, not inherited ones.
                Method method = cls.getDeclaredMethod(methodName, clags);
                method.setAccessible(true);
                // A void method returns null here, the same value a logged failure gives.
                return method.invoke(obj, args);
            }
            Method method = cls.getDeclaredMethod(methodName);
            method.setAccessible(true);
            return method.invoke(obj);
        } catch (Exception e) {
            Logger.w(e);
        }
        return null;
    }

    /**
     * 反射调用
     *
     * @param obj    实例对象
     * @param method 方法
     * @return data
     */
    public static Object invokeMethod(Object obj, Method method, Object... args) throws IllegalArgumentException {
        if (method == null) {
            throw new IllegalArgumentException("method is null");
        }
        // Called before the try, so an exception from it reaches the caller instead of being
        // logged.
        method.setAccessible(true);
        try {
            return method.invoke(obj, args);
        } catch (Exception e) {
            Logger.w(e);
        }
        return null;
    }

    /**
     * 设置成员对象的值
     *
     * @param className 类的包名
     * @param obj       实例对象
     * @param fieldName 字段名
     * @param value     值
     */
    public static void setField(String className, Object obj, String fieldName, Object value) throws IllegalArgumentException {
        if (TextUtils.isEmpty(className)) {
            throw new IllegalArgumentException("className can not be null");
        }
        if (TextUtils.isEmpty(fieldName)) {
            throw new IllegalArgumentException("fieldName can not be null");
        }
        try {
            Class<?> cls = Class.forName(className);
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            // obj is null for a static field; Field.set unboxes wrapper values for primitive
            // fields, and a type mismatch is logged.
            field.set(obj, value);
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    /**
     * 类是否存在
     *
     * @param className 包名类名
     * @return true 类存在
     */
    public static boolean classExists(String className) {
        try {
            // Uses the thread's context class loader, whereas the other methods resolve names with
            // Class.forName.
            Thread.currentThread().getContextClassLoader().loadClass(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
