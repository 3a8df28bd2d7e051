package com.appdynamics.analytics.shared.rest.dto.slm.validation.group;

/**
 * Groups a set of constraints applicable to creating.
 */
public interface Create {

}
