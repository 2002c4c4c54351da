/*
 * Checks AccessControlServiceClient against a live SOAP server. AccessControlServiceStub is
 * published by CXF on a free loopback port, holding one token and that user's roles. Spring builds
 * the client with that endpoint in its settings. A known token is expected to give the user's name
 * and roles, and an unknown one to give null.
 */
package com.zalritro.acl.service.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalritro.acl.service.beans.UserAccessInfoWO;
import com.zalritro.acl.service.stub.AccessControlServiceStub;
import com.zalritro.platform.properties.reader.TypedPropertyReader;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Properties;

import org.apache.cxf.endpoint.Server;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class AccessControlServiceClientTest {

    @Test
    public void getsTheUsersNameAndRolesFromTheServer() throws Exception {
        int port;
        // Port 0 lets the system choose a free port; the socket closes straight away so the server
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        Properties data = new Properties();
        data.setProperty("token.t1", "alice");
        data.setProperty("roles.alice.reports", "admin,viewer");
        Server server = AccessControlServiceStub.publish("http://127.0.0.1:" + port + "/acl", data);
        Properties settings = new Properties();
        settings.setProperty(ClientConstants.ACL_END_POINT, "http://127.0.0.1:" + port + "/acl");

        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // Registered before refresh, so the settings already exist when the client bean is
            // built.
            context.getBeanFactory().registerSingleton("yatraPropertyReader", new TypedPropertyReader(settings));
            context.register(AccessControlServiceClient.class);
            context.refresh();
            AccessControlServiceClient client = context.getBean(AccessControlServiceClient.class);

            UserAccessInfoWO userAccessInfoWO = client.getUserAccessInfo("t1", "reports", Arrays.asList("admin"));
            assertEquals("alice", userAccessInfoWO.getUserName());
            assertEquals(Arrays.asList("admin", "viewer"), userAccessInfoWO.getRoles());
            assertNull(client.getUserAccessInfo("unknown", "reports", Arrays.asList("admin")));
        } finally {
            // Runs in finally, so the port is released even when an assertion fails.
            server.destroy();
        }
    }
}
