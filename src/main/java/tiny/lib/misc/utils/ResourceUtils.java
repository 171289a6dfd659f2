/*
 * Looks up string and integer resources by name at run time rather than by generated id, with
 * caller-supplied fallback text. A static cache keeps the first string resolved for each name. A
 * defaults map supplies the fallback for getCachedString, so setDefaultString must run before the
 * first getCachedString for a name to have any effect.
 */
package tiny.lib.misc.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;

import tiny.lib.misc.MiscLib;

public final class ResourceUtils {

    private static HashMap cache = new HashMap();
    private static HashMap defaults = new HashMap();

    /**
     * Returns 0 when the context or resources are null or no resource matches; callers treat 0 as
     * missing.
     */
    public static int getResourceId(Context c, String type, String key) {
        int identifier = 0;
        if (c != null) {
            Resources r = c.getResources();
            String pName = c.getPackageName();
            if (r != null) {
                identifier = r.getIdentifier(key, type, pName);
            }
        }

        return identifier;
    }

    public static String getStringResource(Context c, String key, String missing) {
        int id = getResourceId(c, "string", key);
        if (id != 0) {
            try {
                // missing is replaced only on success, so the fallback survives a failed lookup.
                missing = c.getString(id);
            } catch (android.content.res.Resources.NotFoundException e) {
                // keep the fallback text
            }
        }

        return missing;
    }

    public static String getFormattedString(Context c, String key, String missing, Object... args) {
        int id = getResourceId(c, "string", key);
        if (id != 0) {
            try {
                // On NotFoundException the fallback is formatted with args instead. When no id
                // exists at all, missing is returned unformatted: "%d files" with args 3 stays "%d
                // files".
                missing = c.getString(id, args);
            } catch (android.content.res.Resources.NotFoundException e) {
                missing = String.format(missing, args);
            }
        }

        return missing;
    }

    public static int getIntegerResource(Context c, String key) {
        int id = getResourceId(c, "integer", key);
        if (id == 0) {
            // -1 for an unknown name, which cannot be told apart from a real -1.
            return -1;
        } else {
            Resources res = c.getResources();
            return res.getInteger(id);
        }
    }

    public static void setDefaultString(String name, String text) {
        defaults.put(name, text);
    }

    /**
     * The fallback is null if no default was set for this name, and that null is then cached.
     */
    public static String getCachedString(String name) {
        return getOrCacheString(MiscLib.getContext(),
                name, (String) defaults.get(name));
    }

    public static String getOrCacheString(Context c, String name, String missing) {
        if (!cache.containsKey(name)) {
            // Caches whatever resolved, fallback included, so a different fallback passed later
            // for the same name is ignored.
            cache.put(name, getStringResource(c, name, missing));
        }

        return (String) cache.get(name);
    }

}
