/*
 * Finds declared members by name, starting at the given class and climbing its superclasses, and
 * wraps them in MethodReflector or FieldReflector. A failed lookup returns the shared noMethod or
 * noField placeholder, whose exists flag is false, rather than null or an exception.
 */
package tiny.lib.misc.utils;

import java.lang.reflect.Method;

public final class Reflector {

    /**
     * Returned for every failed lookup, so callers test exists instead of null.
     */
    public static final MethodReflector noMethod = new MethodReflector(null);
    public static final FieldReflector noField = new FieldReflector(null);

    public static MethodReflector findMethod(Class clazz, String name, Class... parameterTypes) {
        Class runner = clazz;

        while (true) {
            try {

                // getDeclaredMethod also sees private members but only of runner itself, hence the
                // climb; parameter types must match exactly.
                Method m = runner.getDeclaredMethod(name, parameterTypes);
                return new MethodReflector(m);

            } catch (Exception e) {
                // Object itself is never searched, so members declared only on Object are reported
                // as missing, as are those of an interface, which has no superclass.
                runner = runner.getSuperclass();
                if (runner != null && runner != Object.class) {
                    continue;
                }

                return Reflector.noMethod;
            }
        }
    }

    public static FieldReflector findField(Class clazz, String name) {
        Class runner = clazz;
        while (true) {
            try {

                return new FieldReflector(runner.getDeclaredField(name));

            } catch (Exception e) {
                // Same climb as findMethod, so fields a class gets only from an implemented
                // interface are reported missing.
                runner = runner.getSuperclass();
                if (runner != null && runner != Object.class) {
                    continue;
                }

                return Reflector.noField;
            }
        }
    }


}
