/*
 * A plain string-keyed HashMap of arbitrary values, adding no members.
 */
package com.appdynamics.analytics.framework.addl;

import java.util.HashMap;

public class DriverData extends HashMap<String, Object> {}
