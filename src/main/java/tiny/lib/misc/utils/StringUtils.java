/*
 * Null-safe string helpers, plus expandPlaceholders. expandPlaceholders fills in the app name,
 * full name and version from AppInfo, and removes the pro and lite tags while keeping the text
 * between them.
 */
package tiny.lib.misc.utils;

import java.util.regex.Pattern;

public final class StringUtils {
	public static final CharSequence EMPTY = "";
    /**
     * Each pattern matches one tagged section and captures its body; matching is non-greedy,
     * case-insensitive and spans line breaks.
     */
    private static final Pattern PRO_PATTERN = Pattern.compile("<pro>(.*?)</pro>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern LITE_PATTERN = Pattern.compile("<lite>(.*?)</lite>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	public static boolean isEmpty(CharSequence str) {
		return ((str == null) || (str.length() == 0));
	}

	public static boolean equalsNullSafe(String a, String b) {
		if (a == b)
			return true;
		if ((a == null) || (b == null))
			return false;
		return a.equals(b);
	}

	public static boolean equalsIgnoreCaseNullSafe(String a, String b) {
		if (a == b)
			return true;
		if ((a == null) || (b == null))
			return false;
		return a.equalsIgnoreCase(b);
	}

	public static String expandPlaceholders(String text) {
        String appName = AppInfo.getAppLabel();
        String appVersion = AppInfo.getVersionName();
        String appNameFull = appName + " " + appVersion;
		// %app_name% cannot match inside %app_name_full%, because the character after app_name
		// differs, so the order of these replacements does not matter.
		String result = text.replace("%app_name%", appName);
        result = result.replace("%app_name_full%",
                appNameFull);
        result = result.replace("%app_version%", appVersion);

        // Unlike the patterns, these removals are case-sensitive, so "<PRO>" stays in the text.
        result = result.replace("<pro>", "");
        result = result.replace("</pro>", "");
        result = result.replace("<lite>", "");
        result = result.replace("</lite>", "");

		return result;
	}

	public static String nullToEmpty(String text) {
		if (text == null)
			text = "";
		return text;
	}
}
