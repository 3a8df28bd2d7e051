package com.appdynamics.analytics.log.shared.dynamic;

import com.appdynamics.analytics.pipeline.framework.PipelineStageConfiguration;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

/**
 * What the job template renders for a version 2 job: that of version 1 without its fixed extraction stages,
 * and the job's own stages, each with its properties as JSON.
 */
@Getter
@ToString(callSuper = true)
public class TemplateConfigurationV2 extends TemplateConfiguration {

    List<Stage> stages = new ArrayList<>();

    private TemplateConfigurationV2(DslConfigurationV2 job) {
        super(job, job.getSource(), job.getFields());
    }

    public static TemplateConfigurationV2 from(DslConfigurationV2 job) {
        TemplateConfigurationV2 template = new TemplateConfigurationV2(job);
        for (PipelineStageConfiguration stage : job.getStages()) {
            template.stages.add(new Stage(stage.getUri(), json(stage.getProperties())));
        }
        return template;
    }

    @Getter
    @ToString
    public static class Stage {

        final String uri;
        final String properties;

        Stage(String uri, String properties) {
            this.uri = uri;
            this.properties = properties;
        }
    }
}
