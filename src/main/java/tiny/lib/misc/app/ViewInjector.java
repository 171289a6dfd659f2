package tiny.lib.misc.app;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import tiny.lib.misc.utils.ResourceIds;
import tiny.lib.misc.utils.ResourceUtils;
import unnamed.BindPreference;
import unnamed.BindView;
import unnamed.ContentLayout;
import unnamed.InjectLayout;
import unnamed.InjectView;
import unnamed.LayoutBinding;
import unnamed.Logger;
import unnamed.PrefBinding;
import unnamed.PrefScreen;
import unnamed.PreferenceBinding;
import unnamed.PreferencesXml;
import unnamed.PrefsXmlBinding;
import unnamed.ViewBinding;

/**
 * Applies the binding annotations. Resource names are strings: "R.type.name" (this package, by
 * name) or "android.R.type.name". Fields are searched on the whole class chain; a bound Button,
 * and every view marked clickable, gets the host as click listener when the host is one.
 */
public final class ViewInjector {

	private ViewInjector() {
	}

	/**
	 * Id of "R.type.name" / "android.R.type.name"; 0 when there is none.
	 */
	public static int resolve(Context context, String name) {
		// Null or empty names give 0, which callers treat as no resource.
		if (name == null || name.length() == 0) {
			return 0;
		}
		if (!name.startsWith("R.")) {
			// Names not starting with "R.", such as "android.R.id.list", are looked up by
			// ResourceIds.
			return ResourceIds.getResourceId(name);
		}
		// The type runs from index 2 to the next dot. "R.layout.main" gives type "layout" and name
		// "main"; "R.main" has no such dot and gives 0.
		int dot = name.indexOf('.', 2);
		if (dot < 0) {
			return 0;
		}
		return ResourceUtils.getResourceId(context, name.substring(2, dot), name.substring(dot + 1));
	}

	private static String first(String... names) {
		for (String name : names) {
			if (name != null && name.length() > 0) {
				return name;
			}
		}
		// Empty when every name is empty, which resolves to 0.
		return "";
	}

	/**
	 * The layout named by the class's InjectLayout, LayoutBinding or ContentLayout (inherited from
	 * superclasses); 0 when none.
	 */
	public static int getLayoutId(Context context, Class cls) {
		// InjectLayout wins over LayoutBinding, which wins over ContentLayout.
		InjectLayout il = (InjectLayout) cls.getAnnotation(InjectLayout.class);
		if (il != null) {
			return resolve(context, il.value());
		}
		LayoutBinding lb = (LayoutBinding) cls.getAnnotation(LayoutBinding.class);
		if (lb != null) {
			return resolve(context, first(lb.value(), lb.layout(), lb.id(), lb.a()));
		}
		ContentLayout cl = (ContentLayout) cls.getAnnotation(ContentLayout.class);
		if (cl != null) {
			return resolve(context, first(cl.value(), cl.layout()));
		}
		return 0;
	}

	/**
	 * Sets the annotated layout as the activity's content; false when the class names none.
	 */
	public static boolean setContentView(Activity activity) {
		int layout = getLayoutId(activity, activity.getClass());
		if (layout != 0) {
			activity.setContentView(layout);
			return true;
		}
		return false;
	}

	/**
	 * The fragment's annotated layout, inflated with its view fields bound; null when the class
	 * names none.
	 */
	static View createView(Fragment fragment, LayoutInflater inflater, ViewGroup container) {
		int layout = getLayoutId(fragment.getActivity(), fragment.getClass());
		if (layout == 0) {
			return null;
		}
		// attachToRoot is false because the fragment manager adds the view to container itself.
		View root = inflater.inflate(layout, container, false);
		injectViews(fragment, fragment.getActivity(), root);
		return root;
	}

	/**
	 * Binds the activity's view fields and, for a preference screen, its preference fields. May be
	 * called again: it binds the same values.
	 */
	public static void inject(Activity activity) {
		injectViews(activity, activity, null);
		if (activity instanceof PreferenceActivity) {
			injectPreferences((PreferenceActivity) activity);
		}
	}

	private static String viewName(Field f) {
		InjectView iv = f.getAnnotation(InjectView.class);
		if (iv != null) {
			return iv.value();
		}
		ViewBinding vb = f.getAnnotation(ViewBinding.class);
		if (vb != null) {
			return first(vb.value(), vb.id(), vb.a());
		}
		BindView bv = f.getAnnotation(BindView.class);
		if (bv != null) {
			return bv.id();
		}
		return null;
	}

	/**
	 * Binds the view fields of host, found in root (or in the activity when root is null).
	 */
	public static void injectViews(Object host, Context context, View root) {
		// Walks up to the first android. or java. class, so fields of this library's base classes
		// are bound, framework fields never.
		for (Class c = host.getClass(); isOwnClass(c); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				String name = viewName(f);
				if (name == null) {
					continue;
				}
				int id = resolve(context, name);
				View view = null;
				if (id != 0) {
					// Without a root, host must be an Activity, or the cast throws.
					view = root != null ? root.findViewById(id) : ((Activity) host).findViewById(id);
				}
				// A missing view is logged, and the field is still set, to null.
				if (view == null) {
					Logger.warn("%s: no view %s for %s", host.getClass().getSimpleName(), name, f.getName());
				}
				set(host, f, view);
				ViewBinding vb = f.getAnnotation(ViewBinding.class);
				// A Button always gets the host as click listener; other views only when
				// ViewBinding marks them clickable.
				if (view != null && host instanceof View.OnClickListener
						&& (view instanceof Button || (vb != null && vb.clickable()))) {
					view.setOnClickListener((View.OnClickListener) host);
				}
			}
		}
	}

	/**
	 * Points the activity's preference manager at the annotated preferences file and adds the
	 * annotated preference xml; false when the class names none.
	 */
	public static boolean addPreferences(PreferenceActivity activity) {
		Class cls = activity.getClass();
		String xml = null;
		String prefsName = null;
		PreferencesXml px = (PreferencesXml) cls.getAnnotation(PreferencesXml.class);
		PrefsXmlBinding pb = (PrefsXmlBinding) cls.getAnnotation(PrefsXmlBinding.class);
		PrefScreen ps = (PrefScreen) cls.getAnnotation(PrefScreen.class);
		if (px != null) {
			xml = px.xml();
			prefsName = px.prefsName();
		} else if (pb != null) {
			xml = pb.value();
			prefsName = pb.namespace();
		} else if (ps != null) {
			xml = ps.xml();
			prefsName = ps.prefsName();
		}
		// An empty name keeps the default preferences file.
		if (prefsName != null && prefsName.length() > 0) {
			activity.getPreferenceManager().setSharedPreferencesName(prefsName);
		}
		// With no annotation xml stays null and resolves to 0.
		int xmlId = resolve(activity, xml);
		if (xmlId != 0) {
			activity.addPreferencesFromResource(xmlId);
			return true;
		}
		return false;
	}

	/**
	 * Binds the preference fields by key string; the activity becomes the change / click listener
	 * where the annotation asks for it.
	 */
	public static void injectPreferences(PreferenceActivity activity) {
		for (Class c = activity.getClass(); isOwnClass(c); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				String key;
				boolean change = false;
				boolean click = false;
				PrefBinding pb = f.getAnnotation(PrefBinding.class);
				BindPreference bp = f.getAnnotation(BindPreference.class);
				PreferenceBinding pr = f.getAnnotation(PreferenceBinding.class);
				if (pb != null) {
					key = first(pb.value(), pb.a());
				} else if (bp != null) {
					key = bp.key();
					change = bp.changeListener();
					click = bp.clickListener();
				} else if (pr != null) {
					key = pr.id();
					// For PreferenceBinding, enabled is what attaches the change listener.
					change = pr.enabled();
					click = pr.clickable();
				} else {
					continue;
				}
				int id = resolve(activity, key);
				// The annotation names a string resource, and that string's text is the preference
				// key.
				Preference p = id != 0 ? activity.findPreference(activity.getString(id)) : null;
				// A missing preference is logged, and the field is still set, to null.
				if (p == null) {
					Logger.warn("%s: no preference %s for %s", c.getSimpleName(), key, f.getName());
				}
				set(activity, f, p);
				if (p != null && change && activity instanceof Preference.OnPreferenceChangeListener) {
					p.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) activity);
				}
				if (p != null && click && activity instanceof Preference.OnPreferenceClickListener) {
					p.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) activity);
				}
			}
		}
	}

	private static boolean isOwnClass(Class c) {
		if (c == null) {
			return false;
		}
		String name = c.getName();
		// A null class also ends the walk, at the top of the chain.
		return !name.startsWith("android.") && !name.startsWith("java.");
	}

	private static void set(Object host, Field f, Object value) {
		try {
			// Lets private fields be set too.
			f.setAccessible(true);
			f.set(host, value);
		} catch (Exception e) {
			// a value of another type than the field's: the field stays unbound
			Logger.error("Can't bind " + f.getName(), e);
		}
	}

}
