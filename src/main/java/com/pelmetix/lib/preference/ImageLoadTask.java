/*
 * Background task that runs the preference's image transform on the key in execute. When it is
 * attached to a thread provider, it offers the result to the preference's change listener.
 */
package com.pelmetix.lib.preference;

import tiny.lib.misc.app.BackgroundTask;
import tiny.lib.misc.app.ThreadProvider;
import tiny.lib.misc.utils.StringUtils;

/**
 * A {@link BackgroundTask} that prepares the image value of an {@link ImagePreference} and applies it.
 */
final class ImageLoadTask extends BackgroundTask {

    private String value;
    final ImagePreference preference;
    final String key;

    ImageLoadTask(ImagePreference preference, String key) {
        super();
        this.preference = preference;
        this.key = key;
    }

    @Override
    public final void execute() {
        value = preference.transformImage(key);
    }

    @Override
    public final void attach(ThreadProvider provider) {
        // If the change is accepted, the cached bitmap is cleared only when the transform produced
        // something other than the key, and the value is then set. If it is rejected, the
        // preference is left unchanged.
        if (preference.callChangeListener(value)) {
            if (!StringUtils.equalsNullSafe(key, value)) {
                preference.clearBitmap();
            }
            preference.setValue(value);
        }
        super.attach(provider);
    }
}
