/*
 * Marks a method with an optional text value and a skip flag; class retention keeps it in bytecode
 * but not at run time.
 */
package hints;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Hint attached to a method. */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface MethodHint {

  boolean isSkipped() default false;

  String value() default "";
}
