/*
 * Wraps a reflected method that may be absent, makes it accessible when present, and invokes it
 * with logging in place of thrown exceptions.
 */
package tiny.lib.misc.utils;

import java.lang.reflect.Method;

import unnamed.Logger;

public final class MethodReflector {
    public final boolean exists;
    public final Method method;

    MethodReflector(Method method) {
        this.exists = method != null;
        this.method = method;
        if (method != null) {
            method.setAccessible(true);
        }
    }

    /**
     * Returns null on any failure, including an exception thrown inside the target method, and
     * also for void methods, so null alone does not signal failure.
     */
    public final Object invoke(Object instance, Object... arguments) {
        try {
            return this.method.invoke(instance, arguments);
        } catch (Exception e) {
            Logger.errorFormat("Method.m.invoke(%s): ", e, instance);
            return null;
        }
    }
}
