package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Preference bound to the field by its key string, "R.string.name"; the host becomes its change and/or click listener.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindPreference {

	String key() default "";

	/**
	 * By default the host listens for changes only, not clicks.
	 */
	boolean changeListener() default true;

	boolean clickListener() default false;

}
