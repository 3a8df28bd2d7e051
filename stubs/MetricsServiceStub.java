/*
 * Stand-in for the metrics service that the 015 metrics client calls (not the real service).
 * It serves the 013 endpoint interfaces with Jersey on loopback: metric configurations are held
 * in memory per account, searches are answered from what is held (a failure entry for a metric it
 * does not hold), and queries are checked with the project's own ADQL parser. It also answers
 * GET /_ping, and reads gzipped request bodies. Every other request must carry the metrics client's
 * "Authorization: Basic base64(principal:key)" with the access key given at start, else 401.
 *
 * Start: java -cp <classpath> stubs.MetricsServiceStub <port> <accessKey>
 */
package stubs;

import com.appdynamics.analytics.framework.adql.parser.ADQLQueryParser;
import com.appdynamics.analytics.framework.adql.parser.FuzzyEventTypeResolver;
import com.appdynamics.analytics.framework.adql.parser.function.QueryFunction;
import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.results.frame.DataTable;
import com.appdynamics.analytics.metrics.api.dto.Metric;
import com.appdynamics.analytics.metrics.api.dto.MetricConfiguration;
import com.appdynamics.analytics.metrics.api.dto.MetricConfigurationCreationFailure;
import com.appdynamics.analytics.metrics.api.dto.MetricConfigurationCreationResponse;
import com.appdynamics.analytics.metrics.api.dto.MetricConfigurationCreationResponseBuilder;
import com.appdynamics.analytics.metrics.api.dto.MetricIdentifier;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchFailure;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchRequest;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchResponse;
import com.appdynamics.analytics.metrics.api.dto.MetricValidationRequest;
import com.appdynamics.analytics.metrics.api.dto.MetricValidationResponse;
import com.appdynamics.analytics.metrics.api.dto.MetricValidationResponse.MetricTimeRollupType;
import com.appdynamics.analytics.metrics.api.dto.MetricValidationResponseFactory;
import com.appdynamics.analytics.metrics.api.dto.WindowedAggregation;
import com.appdynamics.analytics.metrics.api.resource.MetricConfigurationsEndpoint;
import com.appdynamics.analytics.metrics.api.resource.MetricsEndpoint;
import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.auth.AccountNotAuthorizedException;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers.ExceptionMapperProvider;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers.RestError;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import io.dropwizard.jackson.Jackson;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.validation.ConstraintViolationException;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.message.GZipEncoder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.slf4j.LoggerFactory;

/**
 * Runs a Jetty server whose single Jersey servlet hosts the endpoint classes, the ping resource,
 * the error mappers, the authorization filter and the gzip encoder, all registered by the
 * constructor, which also starts the server, so getPort and close apply only once construction has
 * returned. The two endpoint inner classes share the one configurations map: creating stores each
 * configuration whose query parses, deleting removes by account and unique id, and searching
 * reports each requested id either as a hit holding an empty table or as a failure. Validation
 * parses the query and picks the rollup from the first metric function: avg gives AVERAGE, count
 * or sum give SUM, and any other function or none gives CURRENT.
 */
public class MetricsServiceStub implements AutoCloseable {
    /** account name (lower case) → unique metric id → configuration */
    private final Map<String, Map<String, MetricConfiguration>> configurations = new ConcurrentHashMap<>();
    private final String accessKey;
    private final Server server;

    public static void main(String[] args) throws Exception {
        // started by hand, logback has no configuration and would print DEBUG
        ((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.INFO);
        new MetricsServiceStub(Integer.parseInt(args[0]), args[1]).server.join();
    }

    /**
     * Starts on the loopback address; port 0 takes a free one.
     */
    public MetricsServiceStub(int port, String accessKey) throws Exception {
        this.accessKey = accessKey;
        ResourceConfig resources = new ResourceConfig()
                .register(new JacksonJsonProvider(Jackson.newObjectMapper()))
                .register(new Configurations())
                .register(new Metrics())
                .register(new Ping())
                .register(new ConstraintViolationMapper())
                .register(new Authorization())
                .register(GZipEncoder.class);
        ExceptionMapperProvider.provideDefaultExceptionMappers().forEach(resources::register);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ServletContainer(resources)), "/*");
        server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        server.setHandler(context);
        server.start();
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }

    /** Refuses a request, but the ping, without the principal and access key as the metrics client sends them. */
    private class Authorization implements ContainerRequestFilter {
        @Override
        public void filter(ContainerRequestContext request) {
            String header = request.getHeaderString("Authorization");
            String[] credentials = header == null || !header.startsWith("Basic ") ? new String[0]
                    : new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            if (!"_ping".equals(request.getUriInfo().getPath())
                    && !(credentials.length == 2 && credentials[1].equals(accessKey))) {
                throw new AccountNotAuthorizedException();
            }
        }
    }

    private static ParsedQuery parse(String adqlQuery) {
        return ADQLQueryParser.parseQuery(adqlQuery, FuzzyEventTypeResolver.noOpResolver());
    }

    public class Configurations implements MetricConfigurationsEndpoint {
        @Override
        public MetricConfigurationCreationResponse createMetricConfigurations(List<MetricConfiguration> metricConfigurations) {
            MetricConfigurationCreationResponseBuilder response = MetricConfigurationCreationResponseBuilder.newBuilder();
            for (MetricConfiguration configuration : metricConfigurations) {
                try {
                    parse(configuration.getAdqlQuery());
                } catch (RuntimeException e) {
                    response.addFailure(MetricConfigurationCreationFailure.makeQueryParseFailure(configuration));
                    continue;
                }
                MetricIdentifier id = configuration.getMetricId();
                configurations.computeIfAbsent(id.getAccountName(), account -> new ConcurrentHashMap<>())
                        .put(id.getUniqueMetricId(), configuration);
                response.addCreated(configuration);
            }
            return response.build();
        }

        @Override
        public Response deleteMetricConfigurations(List<MetricIdentifier> metricIds, boolean force, String cluster) {
            for (MetricIdentifier id : metricIds) {
                configurations.getOrDefault(id.getAccountName(), new ConcurrentHashMap<>()).remove(id.getUniqueMetricId());
            }
            return Response.noContent().build();
        }
    }

    public class Metrics implements MetricsEndpoint {
        @Override
        public MetricSearchResponse searchMetrics(String accountName, MetricSearchRequest searchRequest) {
            Map<String, MetricConfiguration> held = configurations.get(accountName.toLowerCase());
            List<Metric> hits = new ArrayList<>();
            List<MetricSearchFailure> failures = new ArrayList<>();
            for (MetricIdentifier id : searchRequest.getMetricIds()) {
                if (held == null) {
                    failures.add(MetricSearchFailure.makeAccountNotFoundFailure(id, accountName));
                } else if (!held.containsKey(id.getUniqueMetricId())) {
                    failures.add(new MetricSearchFailure(id, MetricSearchFailure.ErrorCode.METRIC_NOT_FOUND,
                            "Metric [" + id.getUniqueMetricId() + "] could not be found"));
                } else {
                    hits.add(new Metric(id, new WindowedAggregation(searchRequest.getStartTime(),
                            searchRequest.getEndTime(), DataTable.empty())));
                }
            }
            return new MetricSearchResponse(hits, failures);
        }

        @Override
        public MetricValidationResponse validateMetricQuery(String accountName, MetricValidationRequest validationRequest) {
            ParsedQuery query;
            try {
                query = parse(validationRequest.getAdqlQuery());
            } catch (RuntimeException e) {
                return MetricValidationResponseFactory.customErrorMessage(e.getMessage());
            }
            String aggregate = query.getValueReferences().stream().filter(FunctionReference.class::isInstance)
                    .map(reference -> ((FunctionReference) reference).getQueryFunction())
                    .filter(QueryFunction::isMetricFunction).map(QueryFunction::getFunctionName).findFirst().orElse("");
            return MetricValidationResponseFactory.success("avg".equals(aggregate) ? MetricTimeRollupType.AVERAGE
                    : "count".equals(aggregate) || "sum".equals(aggregate) ? MetricTimeRollupType.SUM
                    : MetricTimeRollupType.CURRENT, query.toString());
        }
    }

    @Path("_ping")
    public static class Ping {
        @GET
        @Produces(MediaType.TEXT_PLAIN)
        public String ping() {
            return "pong";
        }
    }

    /**
     * An invalid request body gets the services' JSON error body.
     */
    public static class ConstraintViolationMapper implements ExceptionMapper<ConstraintViolationException> {
        @Override
        public Response toResponse(ConstraintViolationException exception) {
            return RestError.createErrorResponse(Response.Status.BAD_REQUEST,
                    StandardErrorSubStatusCodes.INVALID_CONSTRAINT_VIOLATIONS, exception.getMessage(), null);
        }
    }
}
