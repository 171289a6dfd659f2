/*
 * Checks that the test runtime starts the app through MyApp with FreeAppBindings as App's
 * component, and that the native init call left a log in the cache directory, gathered by
 * NativeLogCollector.
 */
package com.oblatia.wallpapers.fx.color.free;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.utils.NativeLogCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void applicationStartsThroughMyAppWithTheNativeRenderer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApp);
		assertTrue(App.getComponent() instanceof FreeAppBindings);

		// nInitAppEnv reached the native stand-in: its internal log records the call with the density.
		File[] logs = NativeLogCollector.collect(app.getCacheDir(), new BufferedWriter(new StringWriter()));
		// Reads the first collected file; matching the dpi ties the log line to this runtime's
		// display metrics.
		String log = new String(Files.readAllBytes(logs[0].toPath()));
		assertTrue(log, log.contains("init: ") && log.contains("dpi=" + app.getResources().getDisplayMetrics().densityDpi));
	}
}
