package tiny.lib.misc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.free.MySettings;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.ui.UnitsAndCommonSettingsActivity;
import com.oblatia.wallpapers.fx.color.ui.WallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import testsupport.SettingsScreen;
import unnamed.InjectLayout;
import unnamed.InjectView;

/**
 * The binding annotations as the program's screens use them: layouts, preference files, preference
 * fields and view fields, and clicks on bound buttons handed to the screen's onClick.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewInjectorTest {

	@Test
	public void settingsBindPreferencesAndPreviewBindsButtonsWhoseClicksReachOnClick() throws Exception {
		SettingsScreen.liveWallpaperDevice();
		MySettings settings = SettingsScreen.open(MySettings.class).get();
		// @ContentLayout and @PreferencesXml: the screen's layout around the main_prefs list, kept in "fx.color"
		assertNotNull(settings.findViewById(R.id.apply_wp));
		assertEquals("fx.color", settings.getPreferenceManager().getSharedPreferencesName());
		// @BindPreference: the field is the preference of its key, with the screen as change listener
		Preference texture = SettingsScreen.pref(settings, R.string.cfg_texBg);
		// The field name is looked up, so renaming a bound field breaks this check.
		assertSame(texture, field(settings, "prefBgTex"));
		assertSame(settings, texture.getOnPreferenceChangeListener());
		// @ViewBinding: the apply button is bound and its clicks go to the screen
		assertSame(settings.findViewById(R.id.apply_wp), field(settings, "btnApplyWallpaper"));
		assertSame(settings, shadowOf((View) settings.findViewById(R.id.apply_wp)).getOnClickListener());

		// @PreferenceBinding(clickable): a tap on "fullscreen preview" reaches onPreferenceClick through the field
		SettingsScreen.tap(settings, SettingsScreen.pref(settings, R.string.cfg_fullscreen_preview));
		Intent preview = shadowOf(settings).getNextStartedActivity();
		assertEquals(WallpaperActivity.class.getName(), preview.getComponent().getClassName());
		assertTrue(preview.getBooleanExtra("hide_bar", false));

		// @LayoutBinding, @ViewBinding and @BindView on the preview; its plus button is handled in onClick
		WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class, preview).setup().get();
		Button plus = activity.findViewById(R.id.buttonSnowPlus);
		assertSame(plus, field(activity, "buttonPlus"));
		assertSame(activity.findViewById(R.id.fps), field(activity, "tvFps"));
		// The counter rises by exactly one for each click that reaches onClick.
		int before = (Integer) field(field(activity, "renderConfig"), "test");
		plus.performClick();
		assertEquals(before + 1, field(field(activity, "renderConfig"), "test"));
	}

	@Test
	public void unitsScreenBindsItsPreferenceScreenAndPreference() throws Exception {
		UnitsAndCommonSettingsActivity units = SettingsScreen.open(UnitsAndCommonSettingsActivity.class).get();
		// @PrefScreen and @PrefBinding: initPreferences sets the listener through the bound field
		assertEquals("fx.color", units.getPreferenceManager().getSharedPreferencesName());
		Preference source = SettingsScreen.pref(units, R.string.cfg_location_name_source);
		assertSame(source, field(units, "prefLocationNameSource"));
		assertSame(units, source.getOnPreferenceChangeListener());
	}

	/** A screen whose fields name a view its layout lacks and an id that does not exist. */
	@InjectLayout("R.layout.wallpaper_test_activity")
	public static class MissingViews extends ExActivity {
		@InjectView("R.id.fps")
		TextView fps;
		/**
		 * gl_root is an id in R but not in this layout, so the field stays null.
		 */
		@InjectView("R.id.gl_root")
		View notInLayout;
		/**
		 * An id missing from R is also left null, without throwing.
		 */
		@InjectView("R.id.no_such_view")
		View noSuchId;
	}

	@Test
	public void viewsMissingFromTheLayoutAreLeftNull() {
		MissingViews host = Robolectric.buildActivity(MissingViews.class).setup().get();
		assertSame(host.findViewById(R.id.fps), host.fps);
		assertNull(host.notInLayout);
		assertNull(host.noSuchId);
	}

	private static Object field(Object host, String name) throws Exception {
		// Bound fields can be declared in a superclass. The first match, starting from the
		// screen's own class, wins.
		for (Class<?> c = host.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(host);
			} catch (NoSuchFieldException ignored) {
			}
		}
		// Reached only when no class in the chain declares the field.
		throw new NoSuchFieldException(name);
	}
}
