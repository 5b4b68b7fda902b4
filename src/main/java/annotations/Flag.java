package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Indicates a logical flag (indicating that something is possible or not). */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Flag {

  /** Indicates that some component is enabled. */
  boolean enabled() default true;

  /** True if this component is visible to the user. */
  boolean visible() default true;
}
