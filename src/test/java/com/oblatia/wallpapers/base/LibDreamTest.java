/*
 * Checks LibDream as a screen-saver. The package exposes exactly one dream service. With a dream
 * manager made by a dynamic proxy installed, binding and attaching the dream starts a
 * DreamActivity. Its window holds a GLSurfaceView, and the renderer's native log shows it created
 * outside preview, resumed and at centred offsets. A touch then makes the activity finish. After
 * detach and the activity's destruction, the log shows the renderer paused after resuming and
 * finally released.
 */
package com.oblatia.wallpapers.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.opengl.GLSurfaceView;
import android.os.Binder;
import android.os.Bundle;
import android.os.IRemoteCallback;
import android.os.Looper;
import android.os.SystemClock;
import android.service.dreams.DreamActivity;
import android.service.dreams.DreamService;
import android.service.dreams.IDreamManager;
import android.service.dreams.IDreamService;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.oblatia.wallpapers.fx.color.app.LibDream;
import com.oblatia.wallpapers.fx.color.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import testsupport.NativeLog;

@RunWith(RobolectricTestRunner.class)
public class LibDreamTest {

	@Test
	public void dreamShowsTheWallpaperCentredUntilTouched() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(DreamService.SERVICE_INTERFACE).setPackage(app.getPackageName());
		// Limited to this package, so exactly one match means LibDream is the only dream declared.
		List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals(LibDream.class.getName(), found.get(0).serviceInfo.name);

		// the system's dream manager, as far as the dream calls it: it shows the dream in a DreamActivity
		final List<Intent> dreamActivities = new ArrayList<Intent>();
		// The proxy answers every IDreamManager call: startDreamActivity records its intent,
		// methods returning boolean get false, and any other call gets null.
		IDreamManager manager = (IDreamManager) Proxy.newProxyInstance(IDreamManager.class.getClassLoader(),
				new Class[] {IDreamManager.class}, (proxy, method, args) -> {
					if (method.getName().equals("startDreamActivity")) {
						dreamActivities.add((Intent) args[0]);
					}
					return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});
		// Registering the proxy as the dream service's binder and marking it available lets the
		// dream find this manager.
		ShadowServiceManager.addBinderService(DreamService.DREAM_SERVICE, IDreamManager.class, manager);
		ShadowServiceManager.setServiceAvailability(DreamService.DREAM_SERVICE, true);

		LibDream dream = Robolectric.buildService(LibDream.class, intent).create().get();
		// onBind's binder is wrapped as IDreamService so the test can call attach and detach as
		// the system does.
		IDreamService service = IDreamService.Stub.asInterface(dream.onBind(intent));
		final List<Bundle> started = new ArrayList<Bundle>();
		// The callback adds each result it is sent to started; exactly one is expected once the
		// dream is shown.
		service.attach(new Binder(), false, false, new IRemoteCallback.Stub() {
			@Override
			public void sendResult(Bundle data) {
				started.add(data);
			}
		});
		// Idling runs the work posted by attach, after which exactly one DreamActivity intent must
		// have been recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, dreamActivities.size());
		// Built from the recorded intent and set up here, before the dream's window content is
		// read.
		ActivityController<DreamActivity> window = Robolectric.buildActivity(DreamActivity.class, dreamActivities.get(0)).setup();
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup container = dream.getWindow().findViewById(R.id.dream_container);
		assertTrue(container.getChildAt(0) instanceof GLSurfaceView);
		long handle = dream.renderer.nativeHandle;
		// Offsets of 0.5,0.5 with zero steps and pixels are the centred position, since nothing
		// sends offsets in this test.
		List<String> log = NativeLog.await(handle, "offsets 0.50,0.50 steps 0.00,0.00 pixels 0,0");
		assertTrue(log.toString(), log.get(0).startsWith("created: preview=0"));
		assertTrue(log.toString(), NativeLog.has(log, "resumed"));
		assertEquals(1, started.size());

		// a touch wakes the device: the dream stops and its renderer is released
		long t = SystemClock.uptimeMillis();
		// A lone ACTION_UP at 10,10 is the whole touch.
		dream.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(window.get().isFinishing());
		service.detach();
		shadowOf(Looper.getMainLooper()).idle();
		// The activity is destroyed after detach; the log must then reach released, and paused
		// must appear after resumed.
		window.pause().stop().destroy();
		log = NativeLog.await(handle, "released");
		assertTrue(log.toString(), NativeLog.has(log.subList(log.indexOf("resumed"), log.size()), "paused"));
	}
}
