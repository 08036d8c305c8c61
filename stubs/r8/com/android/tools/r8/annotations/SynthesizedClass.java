// Stand-in for R8's SynthesizedClass marker annotation (a build tool's annotation, not a library on Maven Central); it only records the kind of class R8 made.
package com.android.tools.r8.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface SynthesizedClass {

    String kind();
}
