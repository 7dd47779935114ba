package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation which indicates the component configuration.
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ComponentConfig {

    /**
     * The modules included in the component.
     */
    Class<?>[] modules() default {};

    /**
     * The component dependencies.
     */
    Class<?>[] dependencies() default {};

    /**
     * Marker annotations with no members, retained at runtime on types so they can be found by
     * reflection.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface Scoped {

    }

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface Reusable {

    }

}
