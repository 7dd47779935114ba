/*
 * A runtime-retained Dagger map key for methods: the annotation's string value becomes the key of
 * its map entry.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import dagger.MapKey;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({java.lang.annotation.ElementType.METHOD})
@MapKey
public @interface MethodQualifier
{
  public abstract String value();
}
