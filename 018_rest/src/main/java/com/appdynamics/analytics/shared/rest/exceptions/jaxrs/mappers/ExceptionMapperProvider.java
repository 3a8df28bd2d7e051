package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.ws.rs.ext.ExceptionMapper;

/**
 * Provider class for retrieving the default exception mappers.
 */
public final class ExceptionMapperProvider
{
    /**
     * Provides a newly created list of default exception mappers.
     *
     * @return the default list of exception mappers
     */
    public static List<ExceptionMapper<? extends Exception>> provideDefaultExceptionMappers()
    {
        // JAX-RS picks the mapper whose type is closest to the thrown exception, not by list
        // order. The Exception and WebApplicationException mappers only catch what the specific
        // ones miss. Each call builds new mappers in an unmodifiable list.
        return ImmutableList.of(
            new BadRequestJaxrsExceptionMapper(),
            new ConflictJaxrsExceptionMapper(),
            new ForbiddenJaxrsExceptionMapper(),
            new NotAcceptableJaxrsExceptionMapper(),
            new NotAuthorizedJaxrsExceptionMapper(),
            new NotFoundJaxrsExceptionMapper(),
            new NotImplementedJaxrsExceptionMapper(),
            new PreconditionFailedExceptionMapper(),
            new RequestEntityTooLargeJaxrsExceptionMapper(),
            new UnavailableJaxrsExceptionMapper(),
            new UnknownExceptionMapper(),
            new WebApplicationExceptionMapper()
        );
    }

    /**
     * A {@code private} constructor, to avoid instantiation.
     */
    private ExceptionMapperProvider()
    {
    }
}
