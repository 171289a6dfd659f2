/*
 * Wraps a reflected field that may be absent, makes it accessible when present, and turns read
 * failures into a log entry plus a default value.
 */
package tiny.lib.misc.utils;

import java.lang.reflect.Field;

import unnamed.Logger;

public final class FieldReflector {
    /**
     * False when built with a null field, as Reflector.noField is; check it before reading.
     */
    public final boolean exists;
    public final Field field;

    FieldReflector(Field field) {
        this.exists = field != null;
        this.field = field;
        if (field != null) {
            field.setAccessible(true);
        }
    }

    /**
     * Returns null on any failure, such as an instance of the wrong type, but null is also a legal
     * field value, so it alone does not mean failure.
     */
    public final Object get(Object instance) {
        try {
            return this.field.get(instance);
        } catch (Exception e) {
            Logger.errorFormat("Reflector.F(%s).get(%s)", e, this.field.getName(), instance);
            return null;
        }
    }

    /**
     * Reads a static int by passing null as the instance; 0 on failure cannot be told apart from a
     * stored 0.
     */
    public final int getStaticInt() {
        try {
            return this.field.getInt(null);
        } catch (Exception e) {
            Logger.errorFormat("Reflector.F(%s).getInt(%s)", e, this.field.getName(), null);
            return 0;
        }
    }
}
