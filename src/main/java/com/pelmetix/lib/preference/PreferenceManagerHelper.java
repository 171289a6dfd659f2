package com.pelmetix.lib.preference;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.lang.reflect.Method;

import unnamed.PreferenceHost;

/**
 * {@link PreferenceManager} methods helper, that
 * provides access to some non-public methods, and provides
 * ability to flatten preference hierarchy.
 * 
 */
public final class PreferenceManagerHelper
{
	/**
	 * Flattens preference hierarchy
	 * 
	 * @param preference
	 *            Preference to flatten. If it is a {@link PreferenceGroup} then
	 *            all its descendants will be returned. See
	 *            {@link PreferenceTreeIterator} for details. If it's a plain
	 *            {@link Preference} then nothing will be returned.
	 * @return {@link Iterable} that yields all descendants of
	 *         {@code preference}, not including {@code preference} itself.
	 */
	public static Iterable<Preference> flattenPreferences(final Preference preference)
	{
		return new PreferenceTreeIterable(preference);
	}

	/**
	 * Flattens preference hierarchy
	 * 
	 * @param preferenceActivity
	 *            Activity to flatten preference screen of. All children will be
	 *            returned. See {@link PreferenceTreeIterator} for details.
	 * @return {@link Iterable} that yields all children
	 */
	public static Iterable<Preference> flattenPreferences(final PreferenceActivity preferenceActivity)
	{
		return flattenPreferences(preferenceActivity.getPreferenceScreen());
	}

	/**
	 * The wrapped manager whose hidden methods are called through reflection; set once and never
	 * null.
	 */
	private final PreferenceManager prefManager;


	public static PreferenceManagerHelper of(final PreferenceManager prefManager)
	{
		return new PreferenceManagerHelper(prefManager);
	}

	/**
	 * The activity that hosts the preference's screen.
	 */
	public static Activity getActivity(final Preference preference)
	{
		return new PreferenceManagerHelper(preference.getPreferenceManager()).getActivity();
	}

	public PreferenceManagerHelper(final PreferenceManager prefManager)
	{
		if (prefManager == null)
			throw new NullPointerException("prefManager can't be null");
		this.prefManager = prefManager;
	}

	private static final Method getActivity;

	private static final Method getNextRequestCode;

	private static final Method registerOnActivityResultListener;

	private static final Method registerActivityDestroyListener;

	/**
	 * Resolves the non-public PreferenceManager methods once per class load; if any is missing on
	 * this platform build, class initialization fails with a RuntimeException.
	 */
	static
	{
		try
		{
			getActivity = PreferenceManager.class.getDeclaredMethod("getActivity");
			getActivity.setAccessible(true);
			getNextRequestCode = PreferenceManager.class.getDeclaredMethod("getNextRequestCode");
			getNextRequestCode.setAccessible(true);
			registerOnActivityResultListener = PreferenceManager.class.getDeclaredMethod("registerOnActivityResultListener",
					PreferenceManager.OnActivityResultListener.class);
			registerOnActivityResultListener.setAccessible(true);
			registerActivityDestroyListener = PreferenceManager.class.getDeclaredMethod("registerOnActivityDestroyListener",
					PreferenceManager.OnActivityDestroyListener.class);
			registerActivityDestroyListener.setAccessible(true);
		}
		catch (Exception e)
		{
			throw new RuntimeException("Can't initialize PrefManagerHelper", e);
		}
	}

	/**
	 * Returns the activity the wrapped manager is bound to; reflection failures are rethrown
	 * unchecked.
	 */
	public final Activity getActivity()
	{
		Activity a = null;
		try
		{
			a = (Activity) getActivity.invoke(prefManager);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return a;
	}

	/**
	 * Hands out the manager's next request code, so results routed back through registered
	 * listeners do not collide with codes used by other preferences.
	 */
	public final int getNextRequestCode()
	{
		int i = 0;
		try
		{
			i = ((Integer) getNextRequestCode.invoke(prefManager)).intValue();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return i;
	}

	/**
	 * Adds a listener that the manager calls from its activity-result dispatch.
	 */
	public final void registerResultListener(PreferenceManager.OnActivityResultListener listener)
	{
		try
		{
			registerOnActivityResultListener.invoke(prefManager, listener);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Adds a listener that the manager calls when its activity is destroyed.
	 */
	public final void registerDestroyListener(PreferenceManager.OnActivityDestroyListener listener)
	{
		try
		{
			registerActivityDestroyListener.invoke(prefManager, listener);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * The host activity is inspected only on the first call; the listener found then, or its
	 * absence, is kept for the life of this helper.
	 */
	private boolean activityChecked;

	private DialogStateListener stateListener;

	/**
	 * Notifies host activity on dialog state change.
	 */
	public final void notifyHost(boolean showing)
	{
		// If the host does not implement DialogStateListener, later calls do nothing.
		if (!activityChecked)
		{
			activityChecked = true;
			if (getActivity() instanceof DialogStateListener)
			{
				stateListener = (DialogStateListener) getActivity();
			}
		}

		if (stateListener != null)
			stateListener.setDialogShowing(showing);
	}

	/**
	 * Tells the host activity that the preference's dialog opened or closed: a PreferenceHost
	 * learns which preference, a DialogStateListener the state.
	 */
	public final void setDialogShowing(Preference preference, boolean showing)
	{
		Activity host = getActivity();
		if (host instanceof PreferenceHost)
			((PreferenceHost) host).onPreferenceBusy(preference, showing);
		notifyHost(showing);
	}
}
