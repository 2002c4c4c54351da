/*
 * Tests the access checks end to end against a CXF server backed by AccessControlServiceStub. That
 * server starts once for the class on a free loopback port, loaded with tokens, roles and client
 * IP patterns. Each test builds a Spring context from TestConfiguration, with the stage registered
 * beforehand so PRODUCTION and DEVTEST can be compared. TestConfiguration scans the validator
 * package with AspectJ proxies on and publishes two SOAP services. Page calls go through a proxied
 * ReportsPage with mock requests carrying the token cookie. Service calls go through CXF client
 * proxies that can add a forwarded-for header. The last test drives ServiceSecurityInInterceptor
 * directly.
 */
package com.zalritro.acl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalritro.acl.service.AccessControlServiceInterface;
import com.zalritro.acl.service.beans.ACLConstants;
import com.zalritro.acl.service.beans.ClientAccessInfoWO;
import com.zalritro.acl.service.client.AccessControlServiceClient;
import com.zalritro.acl.service.stub.AccessControlServiceStub;
import com.zalritro.acl.validator.ACLApplicationConfiguration;
import com.zalritro.acl.validator.annotations.ControlAccess;
import com.zalritro.acl.validator.service.interceptor.ServiceSecurityInInterceptor;
import com.zalritro.base.environment.Environment;
import com.zalritro.base.environment.Stage;
import com.zalritro.base.log.LoggerFactory;
import com.zalritro.platform.properties.reader.TypedPropertyReader;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import javax.jws.WebService;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.message.MessageImpl;
import org.apache.velocity.app.VelocityEngine;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.ui.velocity.VelocityEngineFactory;

public class AccessControlValidatorTest {

    /**
     * These addresses are set in startAclServer before any test builds a context, because the
     * configuration's bean methods read these static fields.
     */
    private static String aclAddress;
    private static String serviceAddress;
    private static String branchAddress;
    /**
     * Shared by the class-wide server and by the test that builds its own AccessControlServiceStub
     * over the same entries.
     */
    private static final Properties data = new Properties();
    private static Server aclServer;

    /**
     * The contract used both to publish the two servers and to build the client proxies that call
     * them.
     */
    @WebService
    public interface Greeting {
        String greet(String name);
    }

    /**
     * The partner entry in the data is a pattern for the loopback address, so calls made from this
     * machine should pass.
     */
    @ControlAccess(clients = "partner")
    public static class GreetingService implements Greeting {
        public String greet(String name) {
            return "Hello " + name;
        }
    }

    /**
     * The branch entry's pattern does not match the loopback address, so a call to this service
     * from this machine is expected to be refused in PRODUCTION.
     */
    @ControlAccess(clients = "branch")
    public static class BranchService extends GreetingService {
    }

    public static class ReportsPage {
        /**
         * In pageAccessFollowsTheUsersRoles, alice with admin and viewer passes, while bob with
         * only viewer is refused.
         */
        @ControlAccess(roles = {"admin", "auditor"})
        public void show(HttpServletRequest request, HttpServletResponse response) {
            request.setAttribute("shown", true);
        }

        @ControlAccess(roles = {"admin"})
        public String export() {
            return "exported";
        }
    }

    @Configuration
    @EnableAspectJAutoProxy
    @ComponentScan("com.zalritro.acl.validator")
    @Import(AccessControlServiceClient.class)
    static class TestConfiguration {
        @Bean
        public TypedPropertyReader yatraPropertyReader() {
            // Holds the ACL endpoint and the sign-in and sign-out page addresses; aclAddress must
            // already be set, which startAclServer ensures before any context exists.
            Properties settings = new Properties();
            settings.setProperty("acl.end.point", aclAddress);
            settings.setProperty("acl.login.url", "http://sso.example/login");
            settings.setProperty("acl.logout.url", "http://sso.example/logout");
            return new TypedPropertyReader(settings);
        }

        @Bean
        public LoggerFactory loggerFactory() {
            return new LoggerFactory();
        }

        @Bean
        public VelocityEngine velocityEngine() throws IOException {
            VelocityEngineFactory factory = new VelocityEngineFactory();
            factory.setResourceLoaderPath("classpath:");
            factory.setPreferFileSystemAccess(false);
            return factory.createVelocityEngine();
        }

        @Bean
        public ACLApplicationConfiguration reportsConfiguration() {
            // The roles and client entries are keyed by this name, as in roles.alice.reports and
            // client.reports.partner.
            return new ACLApplicationConfiguration() {
                public String getApplication() {
                    return "reports";
                }
            };
        }

        @Bean
        public ReportsPage reportsPage() {
            return new ReportsPage();
        }

        /**
         * destroyMethod stops the server when the context closes, freeing the port. Without it,
         * the next test's context would publish again at the same address and clash.
         */
        @Bean(destroyMethod = "destroy")
        public Server greetingServer() {
            return publish(serviceAddress, new GreetingService());
        }

        @Bean(destroyMethod = "destroy")
        public Server branchServer() {
            return publish(branchAddress, new BranchService());
        }
    }

    @BeforeClass
    public static void startAclServer() throws IOException {
        aclAddress = "http://127.0.0.1:" + freePort() + "/acl";
        serviceAddress = "http://127.0.0.1:" + freePort() + "/greeting";
        branchAddress = "http://127.0.0.1:" + freePort() + "/branch";
        data.setProperty("token.t1", "alice");
        data.setProperty("roles.alice.reports", "admin,viewer");
        data.setProperty("token.t2", "bob");
        data.setProperty("roles.bob.reports", "viewer");
        // Client patterns are regular expressions, so the dots are escaped; partner's pattern
        // therefore matches only the loopback address.
        data.setProperty("client.reports.partner", "127\\.0\\.0\\.1");
        data.setProperty("client.reports.branch", "10\\.1\\.2\\.3");
        aclServer = AccessControlServiceStub.publish(aclAddress, data);
    }

    @AfterClass
    public static void stopAclServer() {
        aclServer.destroy();
    }

    @Test
    public void pageAccessFollowsTheUsersRoles() throws Exception {
        try (AnnotationConfigApplicationContext context = context(Stage.PRODUCTION)) {
            ReportsPage page = context.getBean(ReportsPage.class);

            MockHttpServletResponse response = new MockHttpServletResponse();
            // With no cookie, the method must not run. The body must hold the login address with
            // the page address as pageURL, percent-encoded and built from the mock request's
            // default host localhost and its path.
            MockHttpServletRequest request = show(page, null, response);
            assertNull(request.getAttribute("shown"));
            assertTrue(response.getContentAsString().contains("http://sso.example/login?pageURL=http%3A%2F%2Flocalhost%2Freports"));

            // t1 is alice. The stored string admin,viewer is split on commas and trimmed into the
            // two-element list expected in the request attribute.
            request = show(page, "t1", new MockHttpServletResponse());
            assertEquals(true, request.getAttribute("shown"));
            assertEquals("alice", request.getAttribute(ACLConstants.USER_NAME));
            assertEquals(Arrays.asList("admin", "viewer"), request.getAttribute(ACLConstants.USER_ROLES));

            response = new MockHttpServletResponse();
            // t2 is bob, who holds only viewer. A known user without the role gets status 403 and
            // a body with the logout address, not the login one.
            request = show(page, "t2", response);
            assertNull(request.getAttribute("shown"));
            assertEquals(403, response.getStatus());
            assertTrue(response.getContentAsString().contains("http://sso.example/logout"));

            // export has no request, so there is no cookie to read; the proxied call is expected
            // to return null instead of running the method.
            assertNull(page.export());
        }
    }

    @Test
    public void webServiceCallsPassOnlyFromTheClientsIp() {
        try (AnnotationConfigApplicationContext context = context(Stage.PRODUCTION)) {
            // Without a header, the call arrives from the loopback address, which the partner
            // pattern matches.
            assertEquals("Hello partner", greeting(serviceAddress, null).greet("partner"));
            try {
                // The header names the address the branch pattern allows, yet the call must still
                // fail. So the check is expected to go by the connection's own address and not
                // X-FORWARDED-FOR.
                greeting(branchAddress, "10.1.2.3").greet("stranger");
                fail("a call from an unknown IP passed with a forwarded header");
            } catch (SOAPFaultException e) {
                // The fault's message reaches the client as the SOAPFaultException message and
                // must equal the library's constant.
                assertEquals(ACLConstants.UNAUTHORISED_CLIENT_IP_MESSAGE, e.getMessage());
            }
        }
    }

    @Test
    public void noClientCheckInDevtest() {
        try (AnnotationConfigApplicationContext context = context(Stage.DEVTEST)) {
            // The same loopback call to the branch service, refused in PRODUCTION, is expected to
            // pass here.
            assertEquals("Hello stranger", greeting(branchAddress, null).greet("stranger"));
        }
    }

    @Test
    public void aFailedLookupOfTheClientsIsNotKept() {
        // The first client lookup throws as if the ACL server were unreachable; later lookups
        // answer from the shared data.
        AccessControlServiceInterface acl = new AccessControlServiceStub(data) {
            private boolean down = true;

            @Override
            public ClientAccessInfoWO getClientAccessInfo(String application, String client) {
                if (down) {
                    down = false;
                    throw new WebServiceException("ACL server unreachable");
                }
                return super.getClientAccessInfo(application, client);
            }
        };
        // Built by hand with the application name, the allowed clients, the ACL service and a
        // logger, without Spring.
        ServiceSecurityInInterceptor interceptor = new ServiceSecurityInInterceptor("reports",
                new String[] {"partner"}, acl, new LoggerFactory().getLogger(getClass()));
        SoapMessage message = new SoapMessage(new MessageImpl());
        // HTTP.REQUEST is the key CXF uses for the servlet request; MockHttpServletRequest's
        // default remote address is the loopback one, which partner's pattern matches.
        message.put("HTTP.REQUEST", new MockHttpServletRequest());
        try {
            interceptor.handleMessage(message);
            fail("a call passed while the ACL server was unreachable");
        } catch (WebServiceException e) {
            // The retry must pass once the lookup recovers. If the failed lookup had been kept,
            // this call would throw again and fail the test.
            interceptor.handleMessage(message);
        }
    }

    private static AnnotationConfigApplicationContext context(Stage stage) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // Registered before refresh so the scanned components see the stage each test picks. The
        // caller closes the context, which also stops both SOAP servers.
        context.getBeanFactory().registerSingleton("platformEnvironment", new Environment(stage));
        context.register(TestConfiguration.class);
        context.refresh();
        return context;
    }

    /**
     * Sends a GET for /reports through the proxy, adding the token cookie only when one is given.
     * It returns the request so callers can read the attributes set by the method or by the check.
     */
    private static MockHttpServletRequest show(ReportsPage page, String token, MockHttpServletResponse response) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/reports");
        if (token != null) {
            request.setCookies(new Cookie(ACLConstants.USER_ACCESS_TOKEN, token));
        }
        page.show(request, response);
        return request;
    }

    private static Server publish(String address, GreetingService service) {
        JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
        factory.setAddress(address);
        factory.setServiceClass(Greeting.class);
        factory.setServiceBean(service);
        return factory.create();
    }

    private static Greeting greeting(String address, String forwardedFor) {
        JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
        factory.setAddress(address);
        Greeting greeting = factory.create(Greeting.class);
        // Puts the value in the request context's HTTP headers, so CXF sends it as an
        // X-FORWARDED-FOR header on each call through this proxy.
        if (forwardedFor != null) {
            ((BindingProvider) greeting).getRequestContext().put(MessageContext.HTTP_REQUEST_HEADERS,
                    Collections.singletonMap("X-FORWARDED-FOR", Collections.singletonList(forwardedFor)));
        }
        return greeting;
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system pick a free port; closing the socket releases it for the server
        // that binds it next.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
}
