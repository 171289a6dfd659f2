/*
 * Captures a static int field's value and name through reflection; any failure to read becomes a
 * RuntimeException.
 */
package com.oblatia.weather;

import java.lang.reflect.Field;

final class IntConstant {
	public final int value;
	public final String name;
	
	public IntConstant(Field f)
    {
        try {
			value = f.getInt(null);
		} catch (Exception e) {
			throw new RuntimeException("WTF!!!");
		}
        name = f.getName();
    }

}
