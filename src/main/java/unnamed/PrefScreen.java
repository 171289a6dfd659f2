package unnamed;

import java.lang.annotation.Inherited;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Preference screen xml ("R.xml.name") and the preferences file its values go to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface PrefScreen {

	String xml() default "";

	/**
	 * Name of the SharedPreferences file the screen's values are stored in.
	 */
	String prefsName() default "";

}
