/*
 * Marker annotation with no members, kept at runtime so reflection can find it on types or
 * methods.
 */
package com.appdynamics.analytics.api.shared;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface MeteredHttpHealthCheck {
}
