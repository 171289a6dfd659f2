/*
 * Checks that PausableHandler holds runnables posted while paused and runs them in posting order
 * once resumed.
 */
package tiny.lib.misc.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PausableHandlerTest {

	@Test
	public void messagesHeldWhilePausedRunInTheirOrderOnResume() {
		final List<Integer> ran = new ArrayList<Integer>();
		PausableHandler handler = new PausableHandler(Looper.getMainLooper());
		handler.pause();
		for (int i = 1; i <= 3; i++) {
			final int n = i;
			handler.post(() -> ran.add(n));
		}
		// Idling while paused must run nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ran.size());

		handler.resume();
		// After resume the held runnables run in the order 1, 2, 3.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(1, 2, 3), ran);
	}
}
