/*
 * Abstract base for log inputs that adds nothing to LogBase; its constructor passes the name,
 * component factory and executor straight to it.
 */
package com.appdynamics.analytics.agent.input;

import com.appdynamics.analytics.agent.base.LogBase;
import com.appdynamics.analytics.agent.source.LogComponentFactory;

import java.util.concurrent.ExecutorService;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class LogInput extends LogBase {


    protected LogInput(String name, LogComponentFactory logComponentFactory, ExecutorService executorService) {
        super(name,logComponentFactory,executorService);
    }




}
