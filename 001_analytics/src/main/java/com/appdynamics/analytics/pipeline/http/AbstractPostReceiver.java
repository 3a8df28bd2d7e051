package com.appdynamics.analytics.pipeline.http;

import com.appdynamics.analytics.pipeline.framework.Pipeline;
import com.appdynamics.analytics.pipeline.framework.PipelineBuilder;
import com.appdynamics.analytics.pipeline.framework.PipelineConfiguration;
import com.appdynamics.common.framework.util.Module;
import com.google.inject.Inject;

import io.dropwizard.setup.Environment;

import java.io.IOException;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * A module that receives HTTP POSTs on the application port, under the path of its configuration, and hands
 * what {@link #process} makes of each request into the pipeline of its configuration. A request that process
 * refuses with a {@link ManagedException} gets that exception's status and message, and nothing reaches the
 * pipeline.
 */
public abstract class AbstractPostReceiver<OUT, CFG extends AbstractPostReceiver.Configuration> extends Module<CFG> {

    @Inject
    private volatile Environment environment;
    @Inject
    private volatile PipelineBuilder pipelineBuilder;
    private volatile Pipeline<OUT> pipeline;

    /**
     * Runs once the module is injected; a subclass that overrides it calls it first. The pipeline's stages
     * come from modules listed before this one.
     */
    @PostConstruct
    public void onStart() {
        pipeline = pipelineBuilder.build(getConfiguration().getPipeline());
        pipeline.start();
        environment.servlets().addServlet(getUri(), new PostServlet()).addMapping(getConfiguration().getPath() + "/*");
    }

    @PreDestroy
    public void onStop() {
        if (pipeline != null) {
            pipeline.stop();
        }
    }

    protected abstract OUT process(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ManagedException;

    private class PostServlet extends HttpServlet {

        @Override
        protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
            OUT out;
            try {
                out = process(request, response);
            } catch (ManagedException e) {
                response.sendError(e.getStatus(), e.getMessage());
                return;
            }
            // A pipeline is called by one thread at a time.
            synchronized (pipeline) {
                pipeline.call(out);
            }
        }
    }

    /**
     * A request that is refused, with the HTTP status and message of its response.
     */
    public static class ManagedException extends Exception {

        private final int status;

        public ManagedException(int status, String message) {
            super(message);
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * The path the receiver serves (such as "/bt"; the part after it is the request's path info) and the
     * pipeline that what it receives goes into.
     */
    @Data
    public static class Configuration {

        @NotBlank
        private String path;
        @Valid
        @NotNull
        private PipelineConfiguration pipeline;
    }
}
