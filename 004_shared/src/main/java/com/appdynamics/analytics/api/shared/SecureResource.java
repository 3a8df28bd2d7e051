package com.appdynamics.analytics.api.shared;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface SecureResource {

    /**
     * Declares a list of permitted roles to access all endpoints in an @SecureResource resource class. A copy of this
     * annotation with an non-empty list of roles on a resource-side method definition overrides this annotation.
     * @return a list of roles to try and match against a caller's valid AppDRoles header.
     */
    Role[] roles() default {};
}
