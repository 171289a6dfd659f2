package unnamed;

import java.lang.annotation.Inherited;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Layout of an activity, "R.layout.name", in any of its elements; set by the base classes through ViewInjector.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface LayoutBinding {

	String value() default "";

	String layout() default "";

	String id() default "";

	String a() default "";

}
