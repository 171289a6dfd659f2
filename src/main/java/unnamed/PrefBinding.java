package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Preference bound to the field by its key string, "R.string.name", in either element.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrefBinding {

	/**
	 * Names the key string; a() is the other element that can name it.
	 */
	String value() default "";

	/**
	 * Both elements default to empty.
	 */
	String a() default "";

}
