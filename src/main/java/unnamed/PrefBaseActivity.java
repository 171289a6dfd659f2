package unnamed;

import tiny.lib.misc.app.ExPreferenceActivity;

/**
 * ExPreferenceActivity under another name.
 */
public abstract class PrefBaseActivity extends ExPreferenceActivity {
}
