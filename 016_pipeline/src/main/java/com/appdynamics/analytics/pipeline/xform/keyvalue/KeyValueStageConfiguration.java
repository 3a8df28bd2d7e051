package com.appdynamics.analytics.pipeline.xform.keyvalue;

import com.appdynamics.analytics.pipeline.xform.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.validator.constraints.NotEmpty;

import lombok.Data;

/**
 * The source text is cut into pairs at each separator, and each pair into key and value at its
 * first split. The trim strings are taken off both ends of keys and values. Only the included keys
 * are extracted (all when none are listed), each under the field keyToField names (the key itself
 * when it names none).
 */
@Data
public class KeyValueStageConfiguration {

    private String source = Constants.FIELD_MESSAGE;

    @NotEmpty
    private List<String> separators;

    @NotEmpty
    private List<String> splits;

    private List<String> trim = new ArrayList<>();

    private List<String> include = new ArrayList<>();

    private Map<String, String> keyToField = new HashMap<>();
}
