package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Type description.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface TypeDescription
{    
  /**
   * Type name.
   * @return type name.
   */
  public String name() default ""; 
 
  /**
   * Hidden type.
   * @return hidden flag
   */
  public boolean hidden() default false;
}
