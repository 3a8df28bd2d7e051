/*
 * Job settings with a version of at least 1 and an enabled flag, which default to 1 and true when
 * the JSON leaves them out.
 */
package com.appdynamics.analytics.log.shared.dynamic;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.validation.constraints.Min;

import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GenericJobConfiguration implements JobConfiguration
{
    @Min(1)
    @Setter
    int version = 1;
    @Setter
    boolean enabled = true;

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
