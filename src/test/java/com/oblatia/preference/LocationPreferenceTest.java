/*
 * Drives the location preference's dialog inside a settings activity built by Robolectric, and
 * checks what a city search does. A picked result becomes the stored manual location,
 * LocationSource sees it, and it is posted once as an event. A query that is too short, a failing
 * service or an empty answer stores nothing. setUp resets the shared weather test state and
 * subscribes to the location event before any test opens the screen. tearDown drops the
 * subscription, then ends the activity, the server and the outage handle, each only when the test
 * set it.
 */
package com.oblatia.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.oblatia.wallpapers.base.LocationSource;
import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.free.MySettings;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.weather.LocationInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import standin.weather.WeatherServer;
import testsupport.WeatherTestState;
import unnamed.ContextListener;
import unnamed.EventBus;
import unnamed.GpsFix;

@RunWith(RobolectricTestRunner.class)
public class LocationPreferenceTest {

	/**
	 * Started only by tests that need search answers, so it stays null otherwise and tearDown
	 * checks for that.
	 */
	private WeatherServer server;
	/**
	 * Handle from WeatherTestState.serviceDown. tearDown closes it when set, which covers a test
	 * that fails before its own close.
	 */
	private Closeable down;
	private ActivityController<MySettings> settings;
	private final List<Object> events = new ArrayList<>();
	/**
	 * Keeps only the first argument of each location event, so tests count events by this list's
	 * size.
	 */
	private final ContextListener eventListener = (event, args) -> events.add(args[0]);

	@Before
	public void setUp() throws Exception {
		WeatherTestState.reset();
		// Registered before any dialog opens, so the count includes every event the pick posts.
		EventBus.register(eventListener, LocationPreference.EVENT_LOCATION);
	}

	@After
	public void tearDown() throws Exception {
		EventBus.unregister(eventListener);
		if (settings != null) {
			// Takes the activity back through pause, stop and destroy so its dialog does not
			// outlive the test.
			settings.pause().stop().destroy();
		}
		if (server != null) {
			server.stop();
		}
		if (down != null) {
			down.close();
		}
	}

	/** Opens the location dialog from the settings with automatic location off: the search shows. */
	private LocationPreference openManualDialog() {
		settings = Robolectric.buildActivity(MySettings.class).setup();
		MySettings activity = settings.get();
		LocationPreference pref = (LocationPreference) activity.findPreference(activity.getString(R.string.cfg_location));
		// performClick only posts the dialog; idling the main looper shows it, so getDialog and
		// its views can be read.
		pref.performClick(activity.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		CheckBox auto = (CheckBox) pref.getDialog().findViewById(R.id.auto_location);
		// The checkbox starts from saved settings, so it is clicked only when checked; clicking
		// toggles it, and an unchecked box would become checked.
		if (auto.isChecked()) {
			auto.performClick();
		}
		assertEquals(View.VISIBLE, pref.getDialog().findViewById(R.id.manual_location).getVisibility());
		return pref;
	}

	/**
	 * Types the query and presses the search button as a user would; the answer arrives later, so
	 * callers wait on the views afterwards.
	 */
	private static void search(Dialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.search_field)).setText(text);
		dialog.findViewById(R.id.search_button).performClick();
	}

	@Test
	public void searchedCityIsStoredAsManualFixAndReachesLocationSource() throws Exception {
		server = WeatherTestState.startServer();
		LocationPreference pref = openManualDialog();
		final Dialog dialog = pref.getDialog();

		search(dialog, "United States");
		final ListView results = (ListView) dialog.findViewById(R.id.search_results);
		// The list is read only once it is visible and has an adapter, since the search answer
		// comes back after the click.
		WeatherTestState.await("search results", () -> results.getVisibility() == View.VISIBLE && results.getAdapter() != null);
		// Chicago comes without coordinates: picking it resolves them by its code
		int chicago = -1;
		// Scans every row; if Chicago appears more than once, the last such row is clicked.
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			if ("Chicago".equals(((LocationInfo) results.getAdapter().getItem(i)).city)) {
				chicago = i;
			}
		}
		results.performItemClick(null, chicago, chicago);
		WeatherTestState.await("dialog closed", () -> !dialog.isShowing());

		GpsFix stored = WeatherTestState.storedLocation();
		// The stored fix is the manual one: valid is false, the source is the city name and the
		// label is the city's code.
		assertFalse(stored.valid);
		assertEquals("Chicago", stored.getSource());
		assertEquals("US-CHI", stored.label);
		assertEquals(41.8781, stored.toLocation().getLatitude(), 1e-4);
		assertEquals(-87.6298, stored.toLocation().getLongitude(), 1e-4);
		// the location source and the screens see the change
		assertEquals(stored.serialize(), LocationSource.getInstance().getCurrentLocation().serialize());
		assertTrue(LocationSource.getInstance().isOverriden());
		// Exactly one event: one pick must not post twice.
		assertEquals(1, events.size());
		assertEquals("Chicago", pref.getDisplayText().toString());
	}

	@Test
	public void shortFailedOrEmptySearchesPickNothing() throws Exception {
		final Dialog dialog = openManualDialog().getDialog();
		// The list's empty view; it turning visible marks the end of a search both on error and
		// when nothing matches.
		final View empty = dialog.findViewById(android.R.id.empty);
		// fewer than three letters: no search
		search(dialog, "Pa");
		// With two letters the button stays enabled and the progress view stays gone, showing that
		// no request was started.
		assertTrue(dialog.findViewById(R.id.search_button).isEnabled());
		assertEquals(View.GONE, dialog.findViewById(R.id.search_progress).getVisibility());

		// service down: an error
		down = WeatherTestState.serviceDown();
		// Searching during the outage must end in the location_error toast; closing the handle
		// afterwards restores the service for the next step.
		search(dialog, "Paris");
		WeatherTestState.await("error", () -> empty.getVisibility() == View.VISIBLE);
		down.close();
		assertEquals(dialog.getContext().getString(R.string.location_error), ShadowToast.getTextOfLatestToast());

		// no match: the empty list, no error
		server = WeatherTestState.startServer();
		// Toasts are reset so the zero count below covers only the Atlantis search.
		ShadowToast.reset();
		search(dialog, "Atlantis");
		// Waits for the button to be enabled and the empty view to show together, so the search
		// has finished and not just started.
		WeatherTestState.await("no match", () -> dialog.findViewById(R.id.search_button).isEnabled()
				&& empty.getVisibility() == View.VISIBLE);
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(dialog.isShowing());
		// Nothing was picked, so no location key was written to the settings.
		assertFalse(FxColorAppHost.getInstance().contains(R.string.cfg_location));
	}
}
