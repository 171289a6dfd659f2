package com.oblatia.weather;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Weather condition bits shared by the renderer, the weather screens and the widgets, with their
 * names for log output.
 */
public final class WeatherConditionNames {
	public static final int SUN = 0x1;
	public static final int CLOUDS_LIGHT = 0x2;
	public static final int CLOUDS_MEDIUM = 0x4;
	public static final int CLOUDS_HEAVY = 0x8;
	public static final int FOG = 0x10;
	public static final int RAIN_LIGHT = 0x20;
	public static final int RAIN_MEDIUM = 0x40;
	public static final int RAIN_HEAVY = 0x80;
	public static final int THUNDER = 0x100;
	public static final int SNOW_LIGHT = 0x200;
	public static final int SNOW_MEDIUM = 0x400;
	public static final int SNOW_HEAVY = 0x800;
	public static final int FROST = 0x1000;
	public static final int NIGHT = 0x4000;
	public static final int STARS = 0x8000;

	/**
	 * RAIN_MASK is 0x20|0x40|0x80. SNOW_MASK holds the snow bits of the same strengths, each
	 * exactly four bits higher.
	 */
	static final int RAIN_MASK = 0xE0;
	static final int SNOW_MASK = 0xE00;

	private static IntConstant[] constants;

	private WeatherConditionNames() {
	}

	public static boolean hasAny(int flags, int mask) {
		return (flags & mask) != 0;
	}

	/**
	 * Rain in freezing cold falls as snow: the rain bits move to the snow bits of the same
	 * strength.
	 */
	public static int removeCold(int c) {
		// Example: RAIN_MEDIUM 0x40 << 4 = 0x400, which is SNOW_MEDIUM. All other bits stay as
		// they are.
		return (c & ~RAIN_MASK) | ((c & RAIN_MASK) << 4);
	}

	/**
	 * Snow above the thaw point falls as rain: the snow bits move to the rain bits of the same
	 * strength.
	 */
	public static int removeHot(int c) {
		// Example: SNOW_HEAVY 0x800 >> 4 = 0x80, which is RAIN_HEAVY. All other bits stay as they
		// are.
		return (c & ~SNOW_MASK) | ((c & SNOW_MASK) >> 4);
	}

	/**
	 * Built once on first use. The method is synchronized, so two threads cannot both build it.
	 */
	private static synchronized IntConstant[] getConstants() {
		if (constants == null) {
			ArrayList<IntConstant> list = new ArrayList<IntConstant>();
			for (Field f : WeatherConditionNames.class.getDeclaredFields()) {
				int m = f.getModifiers();
				// Every public static int field is picked up, so a new flag shows in nameOf with
				// no other change. The package-private masks are left out and never appear as
				// names.
				if (Modifier.isStatic(m) && Modifier.isPublic(m) && f.getType() == int.class) {
					list.add(new IntConstant(f));
				}
			}
			constants = list.toArray(new IntConstant[list.size()]);
		}
		return constants;
	}

	public static String nameOf(int flags) {
		StringBuilder sb = new StringBuilder();
		for (IntConstant c : getConstants()) {
			// Each set bit adds its name, so 0x21 gives SUN and RAIN_LIGHT joined by '|'. Bits
			// without a constant are ignored.
			if ((flags & c.value) != 0) {
				if (sb.length() > 0) {
					sb.append('|');
				}
				sb.append(c.name);
			}
		}
		return sb.length() == 0 ? "NONE" : sb.toString();
	}
}
