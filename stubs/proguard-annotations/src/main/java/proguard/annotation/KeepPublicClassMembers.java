package proguard.annotation;

import java.lang.annotation.*;

/**
 * Stand-in (stubs/proguard-annotations) for the obfuscator's marker annotation:
 * the public members of the annotated class are kept. It only marks code; nothing reads it at run time.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface KeepPublicClassMembers {
}
