package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * View bound to the field by id ("R.id.name" or "android.R.id.name") in any of its elements; clickable makes the host its click listener.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewBinding {

	String value() default "";

	String id() default "";

	String a() default "";

	/**
	 * False by default: binding alone sets no click listener.
	 */
	boolean clickable() default false;

}
