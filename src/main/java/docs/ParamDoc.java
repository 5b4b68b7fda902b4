package docs;

import hints.Hint;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Parameter documentation.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.PARAMETER, ElementType.METHOD})
public @interface ParamDoc {
    /**
     * Default description of the annotated parameter or container.
     */
    @Hint String PARAM_DESCRIPTION =
            "The method argument (if parameter was annotated) or this container (if instance method was annotated)";

    /**
     * A description of the annotated parameter or container.
     */
    String parameterDescription() default PARAM_DESCRIPTION;

    /**
     * True if the parameter is described.
     */
    boolean describesParameter() default false;

    /** The string used to indicate this container. */
    @Hint String SELF_KEYWORD = "this";

    @Hint String RETURN_DESCRIPTION = "This container (if the parameter was annotated) or the return value (if instance method was annotated)";

    /** A description of the container or the return value. */
    String returnDescription() default RETURN_DESCRIPTION;

    /**
     * True if the return value is described.
     */
    boolean describesReturn() default false;

    @Hint String RETURN_DOC = "The return value of this method";

    /** Label of '{@code this}'. */
    @Hint String SELF_LABEL = "this";
}
