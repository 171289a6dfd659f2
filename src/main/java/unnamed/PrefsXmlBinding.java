package unnamed;

import java.lang.annotation.Inherited;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Preference screen xml ("R.xml.name", value) and the preferences file its values go to (namespace).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface PrefsXmlBinding {

	/**
	 * Screen xml resource name, as "R.xml.name".
	 */
	String value() default "";

	/**
	 * Name of the preferences file; both elements default to empty.
	 */
	String namespace() default "";

}
