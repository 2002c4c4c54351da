/*
 * Builds a CXF JAX-WS proxy for the access control web service, pointed at the address read from
 * properties under ClientConstants.ACL_END_POINT. Before the proxy is returned, its request
 * context turns off schema validation and the JAXB validation event handler, and sets the receive
 * timeout.
 */
package com.zalritro.acl.service.client;

import com.zalritro.acl.service.AccessControlServiceInterface;
import com.zalritro.platform.properties.reader.TypedPropertyReader;

import javax.xml.ws.BindingProvider;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@Configuration("AccessControlServiceConfigurator")
public class AccessControlServiceClientConfigurator {

    private static final String SET_JAXB_VALIDATION_EVENT_HANDLER = "set-jaxb-validation-event-handler";
    
    @Autowired
    private TypedPropertyReader yatraPropertyReader;
    
    /**
     * Lazy defers building the proxy, and with it the endpoint lookup, until the bean is first
     * requested, so the property only has to be readable by then.
     */
    @Bean
    @Lazy
    public AccessControlServiceInterface getAccessControlService() {
        JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
        factory.setAddress(yatraPropertyReader.getString(ClientConstants.ACL_END_POINT));
        factory.setServiceClass(AccessControlServiceInterface.class);
        AccessControlServiceInterface service = factory.create(AccessControlServiceInterface.class);

        ((BindingProvider) service).getRequestContext().put("schema-validation-enabled", Boolean.FALSE);
        ((BindingProvider) service).getRequestContext().put(SET_JAXB_VALIDATION_EVENT_HANDLER,Boolean.FALSE);
        // 0 disables the receive timeout
        ((BindingProvider) service).getRequestContext().put("javax.xml.ws.client.receiveTimeout", 0);

        return service;
    }
}
