package com.appdynamics.analytics.agent.source.tail;

import com.appdynamics.analytics.agent.input.tail.TailFileState;
import com.appdynamics.analytics.agent.source.LogWatermarkState;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TailLogWatermarkState extends LogWatermarkState
{
    private List<TailFileState> tailFileStates;

    public TailLogWatermarkState()
    {
        // default constructor
    }

    /**
     * Jackson builds instances through this constructor from the "tailFileStates" property.
     */
    @JsonCreator
    public TailLogWatermarkState(@JsonProperty("tailFileStates") final List<TailFileState> tailFileStates)
    {
        this();
        this.tailFileStates = tailFileStates;
    }

    /**
     * Method that makes a copy of the state.
     *
     * @param other This is the input whose value is copied into a new instance being returned.
     * @return A new {@code TailLogWatermarkState} instance with the value copied over using the input param.
     */
    public static TailLogWatermarkState makeCopy(TailLogWatermarkState other)
    {
        final List<TailFileState> fileStates = new ArrayList<>();
        for (TailFileState otherFileState : other.getTailFileStates())
        {
            // Each entry is a new TailFileState, so the copy shares no element objects with the
            // source.
            fileStates.add(new TailFileState(otherFileState));
        }
        return new TailLogWatermarkState(fileStates);
    }
}
