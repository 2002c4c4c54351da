/*
 * Runs a small web application on the ACL library. It has a Spring MVC page whose handler is
 * marked @ControlAccess for the admin role, and a JAX-WS service marked for the client partner.
 * main builds a web application context from this configuration class, puts a DispatcherServlet
 * over it in an embedded Jetty server and blocks until the server stops. The configuration scans
 * the validator package with AspectJ auto-proxying on and imports the ACL client. It also defines
 * beans for settings read from example.properties, a logger factory, the deployment stage, a
 * Velocity engine and the application name.
 */
package com.zalritro.acl.example;

import com.zalritro.acl.service.beans.ACLConstants;
import com.zalritro.acl.service.client.AccessControlServiceClient;
import com.zalritro.acl.validator.ACLApplicationConfiguration;
import com.zalritro.acl.validator.annotations.ControlAccess;
import com.zalritro.base.environment.Environment;
import com.zalritro.base.environment.Stage;
import com.zalritro.base.log.LoggerFactory;
import com.zalritro.platform.properties.reader.TypedPropertyReader;

import java.io.IOException;
import java.net.InetSocketAddress;

import javax.jws.WebService;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.ws.Endpoint;

import org.apache.velocity.app.VelocityEngine;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.stereotype.Controller;
import org.springframework.ui.velocity.VelocityEngineFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * The shortest web application that uses the library: the page /reports on 127.0.0.1:8080 for users
 * holding the role admin, and a SOAP service on 127.0.0.1:8081 for the client partner.
 */
@Configuration
@EnableAspectJAutoProxy
@ComponentScan("com.zalritro.acl.validator")
@Import(AccessControlServiceClient.class)
public class ExampleApplication {

    @Controller
    public static class ReportsController {

        @RequestMapping(value = "/reports", method = RequestMethod.GET)
        @ControlAccess(roles = {"admin"})
        public void reports(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // Reads the user's name and roles from request attributes; the validator test expects
            // these to be set once a call with a valid token passes the check.
            response.getWriter().print("Reports of " + request.getAttribute(ACLConstants.USER_NAME)
                    + ", roles " + request.getAttribute(ACLConstants.USER_ROLES) + "\n");
        }
    }

    @WebService
    @ControlAccess(clients = {"partner"})
    public static class ReportService {

        public String getReport(String name) {
            return "Report " + name;
        }
    }

    @Bean
    public TypedPropertyReader yatraPropertyReader() throws IOException {
        return new TypedPropertyReader(PropertiesLoaderUtils.loadProperties(new ClassPathResource("example.properties")));
    }

    @Bean
    public LoggerFactory loggerFactory() {
        return new LoggerFactory();
    }

    @Bean
    public Environment platformEnvironment() {
        // The validator test expects web service client checks to be skipped under DEVTEST, so
        // PRODUCTION keeps them in force.
        return new Environment(Stage.PRODUCTION);
    }

    @Bean
    public VelocityEngine velocityEngine() throws IOException {
        VelocityEngineFactory factory = new VelocityEngineFactory();
        factory.setResourceLoaderPath("classpath:");
        // Turned off so templates always load through Spring's resource loader from the classpath
        // root, which also finds templates packed in jars instead of only files on disk.
        factory.setPreferFileSystemAccess(false);
        return factory.createVelocityEngine();
    }

    @Bean
    public ACLApplicationConfiguration reportsConfiguration() {
        return new ACLApplicationConfiguration() {
            public String getApplication() {
                // The role and client entries in the ACL data are keyed by this application name.
                return "reports";
            }
        };
    }

    @Bean
    public Endpoint reportService() {
        // Publishes the SOAP service as soon as the bean is created, which happens during context
        // refresh.
        return Endpoint.publish("http://127.0.0.1:8081/reports", new ReportService());
    }

    public static void main(String[] args) throws Exception {
        AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
        context.register(ExampleApplication.class);
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ServletHolder dispatcher = new ServletHolder(new DispatcherServlet(context));
        // Init order 1 makes Jetty initialise the servlet, and so refresh the Spring context, when
        // the server starts rather than at the first request; the SOAP endpoint is therefore
        // published at startup.
        dispatcher.setInitOrder(1);
        handler.addServlet(dispatcher, "/");
        Server server = new Server(new InetSocketAddress("127.0.0.1", 8080));
        server.setHandler(handler);
        server.start();
        // join blocks the main thread until the server stops.
        server.join();
    }
}
