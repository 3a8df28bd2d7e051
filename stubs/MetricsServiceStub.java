/*
 * Stand-in for the metrics service that the 015 metrics client calls (not the real service).
 * It serves the 013 endpoint interfaces with Jersey on loopback: metric configurations are held
 * in memory per account, searches are answered from what is held (a failure entry for a metric it
 * does not hold), and queries are checked with the project's own ADQL parser. It also answers
 * GET /_ping, and reads gzipped request bodies. Start it with `java ... stubs.MetricsServiceStub <port>`.
 */
package stubs;

import com.appdynamics.analytics.framework.adql.parser.ADQLQueryParser;
import com.appdynamics.analytics.framework.adql.parser.FuzzyEventTypeResolver;
import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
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
import com.appdynamics.analytics.metrics.api.dto.MetricValidationResponseFactory;
import com.appdynamics.analytics.metrics.api.dto.WindowedAggregation;
import com.appdynamics.analytics.metrics.api.resource.MetricConfigurationsEndpoint;
import com.appdynamics.analytics.metrics.api.resource.MetricsEndpoint;
import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers.ExceptionMapperProvider;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers.RestError;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

import io.dropwizard.jackson.Jackson;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.validation.ConstraintViolationException;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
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

public class MetricsServiceStub {
    /** account name (lower case) → unique metric id → configuration */
    private final Map<String, Map<String, MetricConfiguration>> configurations = new ConcurrentHashMap<>();
    private Server server;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("metrics.stub.port", "9090"));
        new MetricsServiceStub().start(port).server.join();
    }

    /**
     * Starts on the loopback address; port 0 takes a free one.
     */
    public MetricsServiceStub start(int port) throws Exception {
        ResourceConfig resources = new ResourceConfig()
                .register(new JacksonJsonProvider(Jackson.newObjectMapper()))
                .register(new Configurations())
                .register(new Metrics())
                .register(new Ping())
                .register(new ConstraintViolationMapper())
                .register(GZipEncoder.class);
        ExceptionMapperProvider.provideDefaultExceptionMappers().forEach(resources::register);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ServletContainer(resources)), "/*");
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(context);
        server.start();
        return this;
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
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
            return MetricValidationResponseFactory.success(MetricValidationResponse.MetricTimeRollupType.SUM,
                    query.toString());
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
