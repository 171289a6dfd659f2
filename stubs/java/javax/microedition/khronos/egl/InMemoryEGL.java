// Stand-in for the device's EGL (javax.microedition.khronos.egl): an in-memory display with a fixed set of
// configs, contexts and window surfaces bound per thread, error codes per thread as EGL keeps them, and
// eglSwapBuffers paced to the display's refresh rate. It draws nothing: there is no GPU behind it, and a GL
// call on getGL()'s object throws.
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps one display, nine fixed configs and per-thread bindings as plain Java objects. Each call
 * checks its handles and stores any failure in a per-thread slot, which eglGetError reads and then
 * clears. eglSwapBuffers sleeps to a 60 Hz beat and presents no frame. Unlike a device EGL, the
 * configs do not depend on any hardware, and no context renders anything.
 */
final class InMemoryEGL implements EGL11 {

	/** Refresh rate of the stand-in display: one buffer swap per frame period. */
	static final long FRAME_NANOS = 1000000000L / 60;

	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private static final int EGL_OPENGL_ES_BIT = 0x01;
	private static final int EGL_OPENGL_ES2_BIT = 0x04;

	private static final String[] WINDOW_TYPES = {
		"android.view.Surface", "android.view.SurfaceView", "android.view.SurfaceHolder",
		"android.graphics.SurfaceTexture"
	};

	/** Attributes compared "at least" in eglChooseConfig; the others are compared exactly or as masks. */
	private static final int[] AT_LEAST = {
		EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE
	};
	private static final int[] MASKS = { EGL_SURFACE_TYPE, EGL_RENDERABLE_TYPE };

	private final Display display = new Display();
	private final List configs = new ArrayList();
	private final Map windows = new IdentityHashMap();
	private final ThreadLocal current = new ThreadLocal();
	private final ThreadLocal error = new ThreadLocal();

	/**
	 * All nine configs accept window surfaces and both OpenGL ES 1 and 2 on any device, where a
	 * real EGL reports the hardware's own set.
	 */
	InMemoryEGL() {
		// red, green, blue, alpha, depth, stencil
		addConfig(5, 6, 5, 0, 0, 0);
		addConfig(5, 6, 5, 0, 16, 0);
		addConfig(5, 6, 5, 0, 24, 8);
		addConfig(8, 8, 8, 0, 0, 0);
		addConfig(8, 8, 8, 0, 16, 0);
		addConfig(8, 8, 8, 0, 24, 8);
		addConfig(8, 8, 8, 8, 0, 0);
		addConfig(8, 8, 8, 8, 16, 0);
		addConfig(8, 8, 8, 8, 24, 8);
	}

	private void addConfig(int r, int g, int b, int a, int depth, int stencil) {
		Config c = new Config();
		c.attribs.put(Integer.valueOf(EGL_CONFIG_ID), Integer.valueOf(configs.size() + 1));
		c.attribs.put(Integer.valueOf(EGL_RED_SIZE), Integer.valueOf(r));
		c.attribs.put(Integer.valueOf(EGL_GREEN_SIZE), Integer.valueOf(g));
		c.attribs.put(Integer.valueOf(EGL_BLUE_SIZE), Integer.valueOf(b));
		c.attribs.put(Integer.valueOf(EGL_ALPHA_SIZE), Integer.valueOf(a));
		c.attribs.put(Integer.valueOf(EGL_DEPTH_SIZE), Integer.valueOf(depth));
		c.attribs.put(Integer.valueOf(EGL_STENCIL_SIZE), Integer.valueOf(stencil));
		c.attribs.put(Integer.valueOf(EGL_SURFACE_TYPE), Integer.valueOf(EGL_WINDOW_BIT));
		c.attribs.put(Integer.valueOf(EGL_RENDERABLE_TYPE), Integer.valueOf(EGL_OPENGL_ES_BIT | EGL_OPENGL_ES2_BIT));
		configs.add(c);
	}

	private boolean fail(int code) {
		error.set(Integer.valueOf(code));
		return false;
	}

	private boolean checkDisplay(EGLDisplay d) {
		if (d != display) {
			return fail(EGL_BAD_DISPLAY);
		}
		if (display.refs <= 0) {
			return fail(EGL_NOT_INITIALIZED);
		}
		return true;
	}

	private boolean checkConfig(EGLDisplay d, EGLConfig config) {
		return checkDisplay(d) && (configs.contains(config) || fail(EGL_BAD_CONFIG));
	}

	public EGLDisplay eglGetDisplay(Object native_display) {
		if (native_display != EGL_DEFAULT_DISPLAY) {
			fail(EGL_BAD_PARAMETER);
			return EGL_NO_DISPLAY;
		}
		return display;
	}

	public synchronized boolean eglInitialize(EGLDisplay d, int[] major_minor) {
		if (d != display) {
			return fail(EGL_BAD_DISPLAY);
		}
		// Reference counted, as on Android: each initialize needs its own terminate.
		display.refs++;
		// Always reports version 1.4, where a device EGL reports the version of its own
		// implementation.
		if (major_minor != null && major_minor.length >= 2) {
			major_minor[0] = 1;
			major_minor[1] = 4;
		}
		return true;
	}

	public synchronized boolean eglTerminate(EGLDisplay d) {
		if (d != display) {
			return fail(EGL_BAD_DISPLAY);
		}
		if (display.refs > 0 && --display.refs == 0) {
			// Contexts and surfaces die with the display.
			for (Iterator it = display.objects.iterator(); it.hasNext(); ) {
				Object o = it.next();
				if (o instanceof Context) {
					((Context) o).destroyed = true;
				} else {
					((Surface) o).destroyed = true;
				}
			}
			display.objects.clear();
			windows.clear();
		}
		return true;
	}

	public synchronized boolean eglChooseConfig(EGLDisplay d, int[] attrib_list, EGLConfig[] out, int config_size, int[] num_config) {
		if (num_config == null || num_config.length < 1) {
			throw new IllegalArgumentException("num_config");
		}
		if (!checkDisplay(d)) {
			return false;
		}
		int count = 0;
		// Matches come back in list order, while the EGL specification sorts them, for example
		// putting larger color sizes first when a color size is requested.
		for (Iterator it = configs.iterator(); it.hasNext(); ) {
			Config c = (Config) it.next();
			int match = matches(c, attrib_list);
			if (match < 0) {
				return fail(EGL_BAD_ATTRIBUTE);
			}
			if (match == 1) {
				if (out != null) {
					if (count >= config_size || count >= out.length) {
						continue;
					}
					out[count] = c;
				}
				count++;
			}
		}
		num_config[0] = count;
		return true;
	}

	/** 1 = matches, 0 = does not, -1 = unknown attribute in the list. */
	private static int matches(Config c, int[] attrib_list) {
		if (attrib_list == null) {
			return 1;
		}
		// Any attribute the configs do not store, such as EGL_SAMPLES or EGL_LEVEL, fails the
		// whole call with EGL_BAD_ATTRIBUTE here, while a device EGL accepts every attribute the
		// specification defines.
		for (int i = 0; i + 1 < attrib_list.length && attrib_list[i] != EGL_NONE; i += 2) {
			int attr = attrib_list[i];
			int want = attrib_list[i + 1];
			Integer have = (Integer) c.attribs.get(Integer.valueOf(attr));
			if (have == null) {
				return -1;
			}
			if (want == EGL_DONT_CARE) {
				continue;
			}
			if (contains(AT_LEAST, attr)) {
				if (have.intValue() < want) {
					return 0;
				}
			} else if (contains(MASKS, attr)) {
				if ((have.intValue() & want) != want) {
					return 0;
				}
			} else if (have.intValue() != want) {
				return 0;
			}
		}
		return 1;
	}

	private static boolean contains(int[] list, int v) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] == v) {
				return true;
			}
		}
		return false;
	}

	public synchronized boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
		if (!checkConfig(d, config)) {
			return false;
		}
		Integer v = (Integer) ((Config) config).attribs.get(Integer.valueOf(attribute));
		if (v == null) {
			return fail(EGL_BAD_ATTRIBUTE);
		}
		value[0] = v.intValue();
		return true;
	}

	public synchronized EGLContext eglCreateContext(EGLDisplay d, EGLConfig config, EGLContext share_context, int[] attrib_list) {
		if (!checkConfig(d, config)) {
			return EGL_NO_CONTEXT;
		}
		if (share_context != EGL_NO_CONTEXT && !display.objects.contains(share_context)) {
			fail(EGL_BAD_CONTEXT);
			return EGL_NO_CONTEXT;
		}
		int version = 1;
		for (int i = 0; attrib_list != null && i + 1 < attrib_list.length && attrib_list[i] != EGL_NONE; i += 2) {
			if (attrib_list[i] != EGL_CONTEXT_CLIENT_VERSION) {
				fail(EGL_BAD_ATTRIBUTE);
				return EGL_NO_CONTEXT;
			}
			version = attrib_list[i + 1];
		}
		int api = version == 1 ? EGL_OPENGL_ES_BIT : version == 2 ? EGL_OPENGL_ES2_BIT : 0;
		int renderable = ((Integer) ((Config) config).attribs.get(Integer.valueOf(EGL_RENDERABLE_TYPE))).intValue();
		if ((renderable & api) == 0) {
			fail(EGL_BAD_CONFIG);
			return EGL_NO_CONTEXT;
		}
		Context ctx = new Context(version);
		display.objects.add(ctx);
		return ctx;
	}

	public synchronized boolean eglDestroyContext(EGLDisplay d, EGLContext context) {
		if (!checkDisplay(d)) {
			return false;
		}
		// The context is marked destroyed at once, even while current; the EGL specification
		// defers deletion until it is current to no thread.
		if (!(context instanceof Context) || !display.objects.remove(context)) {
			return fail(EGL_BAD_CONTEXT);
		}
		((Context) context).destroyed = true;
		return true;
	}

	public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig config, Object native_window, int[] attrib_list) {
		if (!checkConfig(d, config)) {
			return EGL_NO_SURFACE;
		}
		if (native_window == null || !isWindow(native_window.getClass())) {
			// Same rule as Android's EGL for the Java binding.
			throw new UnsupportedOperationException("eglCreateWindowSurface() can only be called with an instance of "
					+ "Surface, SurfaceView, SurfaceHolder or SurfaceTexture");
		}
		int surfaceType = ((Integer) ((Config) config).attribs.get(Integer.valueOf(EGL_SURFACE_TYPE))).intValue();
		if ((surfaceType & EGL_WINDOW_BIT) == 0) {
			fail(EGL_BAD_MATCH);
			return EGL_NO_SURFACE;
		}
		if (windows.containsKey(native_window)) {
			// A window carries at most one EGL surface at a time.
			fail(EGL_BAD_ALLOC);
			return EGL_NO_SURFACE;
		}
		Surface s = new Surface(native_window);
		windows.put(native_window, s);
		display.objects.add(s);
		return s;
	}

	private static boolean isWindow(Class cls) {
		for (; cls != null; cls = cls.getSuperclass()) {
			for (int i = 0; i < WINDOW_TYPES.length; i++) {
				if (WINDOW_TYPES[i].equals(cls.getName())) {
					return true;
				}
			}
			Class[] interfaces = cls.getInterfaces();
			for (int i = 0; i < interfaces.length; i++) {
				if (isWindow(interfaces[i])) {
					return true;
				}
			}
		}
		return false;
	}

	public synchronized boolean eglDestroySurface(EGLDisplay d, EGLSurface surface) {
		if (!checkDisplay(d)) {
			return false;
		}
		// As with contexts, a current surface is destroyed at once, so a later eglSwapBuffers on
		// it fails with EGL_BAD_SURFACE, where the specification keeps it usable until it is
		// released.
		if (!(surface instanceof Surface) || !display.objects.remove(surface)) {
			return fail(EGL_BAD_SURFACE);
		}
		Surface s = (Surface) surface;
		s.destroyed = true;
		windows.remove(s.window);
		return true;
	}

	public synchronized boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext context) {
		Binding old = (Binding) current.get();
		if (context == EGL_NO_CONTEXT) {
			if (draw != EGL_NO_SURFACE || read != EGL_NO_SURFACE) {
				return fail(EGL_BAD_MATCH);
			}
			if (d != display) {
				return fail(EGL_BAD_DISPLAY);
			}
			release(old);
			current.set(null);
			return true;
		}
		if (!checkDisplay(d)) {
			return false;
		}
		if (!(context instanceof Context) || ((Context) context).destroyed) {
			return fail(EGL_BAD_CONTEXT);
		}
		if (((Context) context).lost) {
			return fail(EGL_CONTEXT_LOST);
		}
		if (!(draw instanceof Surface) || !(read instanceof Surface)
				|| ((Surface) draw).destroyed || ((Surface) read).destroyed) {
			return fail(EGL_BAD_SURFACE);
		}
		Thread me = Thread.currentThread();
		Context ctx = (Context) context;
		if ((ctx.thread != null && ctx.thread != me)
				|| (((Surface) draw).thread != null && ((Surface) draw).thread != me)
				|| (((Surface) read).thread != null && ((Surface) read).thread != me)) {
			// Bound to another thread.
			return fail(EGL_BAD_ACCESS);
		}
		release(old);
		Binding b = new Binding(ctx, (Surface) draw, (Surface) read);
		ctx.thread = me;
		b.draw.thread = me;
		b.read.thread = me;
		current.set(b);
		return true;
	}

	private static void release(Binding b) {
		if (b != null) {
			b.context.thread = null;
			b.draw.thread = null;
			b.read.thread = null;
		}
	}

	public EGLSurface eglGetCurrentSurface(int readdraw) {
		Binding b = (Binding) current.get();
		if (readdraw != EGL_READ && readdraw != EGL_DRAW) {
			fail(EGL_BAD_PARAMETER);
			return EGL_NO_SURFACE;
		}
		if (b == null) {
			return EGL_NO_SURFACE;
		}
		return readdraw == EGL_READ ? b.read : b.draw;
	}

	public boolean eglSwapBuffers(EGLDisplay d, EGLSurface surface) {
		final Surface s;
		synchronized (this) {
			if (!checkDisplay(d)) {
				return false;
			}
			Binding b = (Binding) current.get();
			if (!(surface instanceof Surface) || ((Surface) surface).destroyed || b == null || b.draw != surface) {
				// Only the calling thread's current draw surface can be posted.
				return fail(EGL_BAD_SURFACE);
			}
			if (b.context.lost) {
				return fail(EGL_CONTEXT_LOST);
			}
			s = (Surface) surface;
		}
		// Vsync: the buffer is posted at the next frame boundary of the display.
		long now = System.nanoTime();
		long due = s.nextFrame;
		if (due > now) {
			try {
				Thread.sleep((due - now) / 1000000L, (int) ((due - now) % 1000000L));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			now = System.nanoTime();
		}
		s.nextFrame = Math.max(due, now) + FRAME_NANOS;
		s.frames++;
		return true;
	}

	/**
	 * A power-management event, as when the device wakes from sleep: every context is lost, and the
	 * next eglSwapBuffers or eglMakeCurrent with it fails with EGL_CONTEXT_LOST.
	 */
	synchronized void powerEvent() {
		for (Iterator it = display.objects.iterator(); it.hasNext(); ) {
			Object o = it.next();
			if (o instanceof Context) {
				((Context) o).lost = true;
			}
		}
	}

	public int eglGetError() {
		Integer e = (Integer) error.get();
		error.set(null);
		return e == null ? EGL_SUCCESS : e.intValue();
	}

	private static final class Display extends EGLDisplay {
		int refs;
		final List objects = new ArrayList();

		public String toString() {
			return "EGLDisplay[default]";
		}
	}

	private static final class Config extends EGLConfig {
		final Map attribs = new java.util.HashMap();

		public String toString() {
			return "EGLConfig" + attribs.get(Integer.valueOf(EGL_CONFIG_ID));
		}
	}

	private static final class Binding {
		final Context context;
		final Surface draw;
		final Surface read;

		Binding(Context context, Surface draw, Surface read) {
			this.context = context;
			this.draw = draw;
			this.read = read;
		}
	}

	private static final class Surface extends EGLSurface {
		final Object window;
		long nextFrame;
		long frames;
		volatile boolean destroyed;
		Thread thread;

		Surface(Object window) {
			this.window = window;
		}
	}

	private static final class Context extends EGLContext {
		final int clientVersion;
		volatile boolean destroyed;
		volatile boolean lost;
		Thread thread;
		private GL gl;

		Context(int clientVersion) {
			this.clientVersion = clientVersion;
		}

		public synchronized GL getGL() {
			if (gl == null) {
				gl = (GL) Proxy.newProxyInstance(InMemoryEGL.class.getClassLoader(), new Class[] { GL10.class }, new NoGpu(this));
			}
			return gl;
		}
	}

	/** The GL interface of a context with no GPU: the object exists, a GL call fails. */
	private static final class NoGpu implements InvocationHandler {
		private final Context context;

		NoGpu(Context context) {
			this.context = context;
		}

		public Object invoke(Object proxy, Method method, Object[] args) {
			if (method.getDeclaringClass() == Object.class) {
				String name = method.getName();
				if ("equals".equals(name)) {
					return Boolean.valueOf(proxy == args[0]);
				}
				if ("hashCode".equals(name)) {
					return Integer.valueOf(System.identityHashCode(proxy));
				}
				return "GL10[ES" + context.clientVersion + ", no GPU]";
			}
			throw new UnsupportedOperationException(method.getName() + ": the EGL stand-in has no GPU");
		}
	}
}
