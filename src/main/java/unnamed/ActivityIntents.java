package unnamed;

import android.content.Intent;

import java.net.URISyntaxException;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.IntentUtils;

/**
 * Intents to the app's own activities and services, and launch intents kept as strings in the
 * settings (Intent.toUri form).
 */
public final class ActivityIntents {

    private ActivityIntents() {
    }

    /**
     * Explicit intent to the class registered for cls (or cls itself).
     */
    public static Intent create(Class cls) {
        return IntentUtils.createIntentFor(cls);
    }

    /**
     * Same as parse: the intent a serialized string stands for, null when empty or unreadable.
     */
    public static Intent create(String uri) {
        // A String argument takes this overload instead of the Class one.
        return parse(uri);
    }

    public static Intent parse(String uri) {
        if (uri == null || uri.length() == 0) {
            return null;
        }
        try {
            // Flags 0 reads the form that serialize writes.
            return Intent.parseUri(uri, 0);
        } catch (URISyntaxException e) {
            Logger.warn("ActivityIntents", "unreadable intent %s", uri);
            // An unreadable string is logged and gives null, like an empty one.
            return null;
        }
    }

    public static String serialize(Intent intent) {
        // A null intent gives null, which parse turns back into null.
        return intent == null ? null : intent.toUri(0);
    }

    /**
     * True when the intent is set and an installed activity can be started with it.
     */
    public static boolean resolves(Intent intent) {
        // resolveActivity gives null when no installed activity can take the intent.
        return intent != null && intent.resolveActivity(App.getPackageManager()) != null;
    }
}
