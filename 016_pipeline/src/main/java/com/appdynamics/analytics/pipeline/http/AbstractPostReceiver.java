package com.appdynamics.analytics.pipeline.http;

import com.appdynamics.analytics.pipeline.framework.Pipeline;
import com.appdynamics.analytics.pipeline.framework.PipelineBuilder;
import com.appdynamics.common.framework.util.Module;
import com.appdynamics.common.util.lifecycle.LifecycleAware;
import com.google.inject.Inject;

import io.dropwizard.setup.Environment;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

/**
 * A module that takes HTTP POSTs on the application port at its configuration's path and hands what
 * {@link #process} makes of each one to its pipeline; the POST is answered 202, or with the status of a
 * {@link ManagedException}. It starts with the module and its pipeline stops with the application.
 */
@Slf4j
public abstract class AbstractPostReceiver<OUT, CFG extends PostReceiverConfiguration> extends Module<CFG> implements LifecycleAware {

    @Inject
    private Environment environment;
    @Inject
    private PipelineBuilder pipelineBuilder;
    private Pipeline<OUT> pipeline;

    /**
     * Called once the pipeline runs, before the first POST.
     */
    public void onStart() {
    }

    /**
     * @return what goes into the pipeline, or null for nothing
     */
    protected abstract OUT process(HttpServletRequest request, HttpServletResponse response) throws IOException, ManagedException;

    @Override
    public void start() {
        pipeline = pipelineBuilder.build(getConfiguration().getPipeline());
        pipeline.start();
        onStart();
        environment.servlets().addServlet(getUri(), new HttpServlet() {
            @Override
            protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
                receive(request, response);
            }
        }).addMapping(getConfiguration().getPath());
    }

    @Override
    public void stop() {
        synchronized (this) {
            pipeline.stop();
        }
    }

    private void receive(HttpServletRequest request, HttpServletResponse response) throws IOException {
        OUT out;
        try {
            out = process(request, response);
        } catch (ManagedException e) {
            response.sendError(e.getStatus(), e.getMessage());
            return;
        }
        if (out != null) {
            // a pipeline is called by one thread at a time
            synchronized (this) {
                pipeline.call(out);
            }
        }
        response.setStatus(HttpServletResponse.SC_ACCEPTED);
    }

    /**
     * A failure that the POST is answered with: its HTTP status and message.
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
}
