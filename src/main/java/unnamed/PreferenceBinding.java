package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Preference bound to the field by its key string, "R.string.name"; enabled makes the host its change listener, clickable its click listener.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PreferenceBinding {

	/**
	 * Key string resource name, as "R.string.name".
	 */
	String id() default "";

	/**
	 * On by default: the host listens to changes unless turned off.
	 */
	boolean enabled() default true;

	/**
	 * Off by default: clicks reach the host only when set.
	 */
	boolean clickable() default false;

}
