/*
 * On Spring context refresh, attaches an IP-checking SOAP interceptor to every CXF JAX-WS endpoint
 * whose service class carries @ControlAccess. Nothing is attached when no
 * ACLApplicationConfiguration bean exists or when the environment domain is DEVTEST. Each
 * interceptor receives the application name, the annotation's clients list and the shared access
 * control service, and does the per-request check itself.
 */
package com.zalritro.acl.validator.service;

import com.zalritro.acl.service.AccessControlServiceInterface;
import com.zalritro.acl.validator.ACLApplicationConfiguration;
import com.zalritro.acl.validator.annotations.ControlAccess;
import com.zalritro.acl.validator.service.interceptor.ServiceSecurityInInterceptor;
import com.zalritro.base.environment.Environment;
import com.zalritro.base.environment.Stage;
import com.zalritro.base.log.Logger;
import com.zalritro.base.log.LoggerFactory;

import java.util.List;

import org.apache.cxf.Bus;
import org.apache.cxf.bus.CXFBusFactory;
import org.apache.cxf.endpoint.Endpoint;
import org.apache.cxf.endpoint.Server;
import org.apache.cxf.endpoint.ServerRegistry;
import org.apache.cxf.jaxws.support.JaxWsEndpointImpl;
import org.apache.cxf.service.invoker.FactoryInvoker;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component
public class WebServiceSecurityInitializer implements
		ApplicationListener<ContextRefreshedEvent> {

	@Autowired
	private AccessControlServiceInterface accessControlServiceInterface;
	@Autowired(required=false)
	private ACLApplicationConfiguration aclApplicationConfiguration;
	private Logger logger;
	@Autowired
	private Environment environment; 
	
	@Autowired
	public void init(LoggerFactory loggerFactory){
		this.logger = loggerFactory.getLogger(this.getClass());
	}
	
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {

		// The configuration bean is optional, so without it web services run with no client check
		// at all, and only a warning is logged.
		if(aclApplicationConfiguration == null){
			logger.warn("ACL application name is not defined, so we cannot control access to the API");
			return;
		}

		if(Stage.DEVTEST.equals(environment.getDomain())){
			return;
		}
		// The default bus's server registry lists the servers registered on it, which the loop
		// inspects one by one.
		Bus bus = CXFBusFactory.getDefaultBus();
		ServerRegistry serverRegistry = bus
				.getExtension(ServerRegistry.class);
		List<Server> servers = serverRegistry.getServers();
		for (Server server : servers) {
			Endpoint endpoint = server.getEndpoint();

			if (endpoint instanceof JaxWsEndpointImpl) {

				FactoryInvoker invoker = (FactoryInvoker) endpoint.getService()
						.getInvoker();
				// The service instance is fetched only so that its class-level annotation can be
				// read.
				Object serviceObject = invoker.getServiceObject(null);

				// Only the class annotation is consulted here, so @ControlAccess on individual
				// service methods has no effect on this client check.
				ControlAccess caAnnotation = serviceObject
						.getClass().getAnnotation(ControlAccess.class);

				if (caAnnotation == null) {
					continue;
				}
				
				String [] clients = caAnnotation.clients();
				endpoint.getInInterceptors().add(
						new ServiceSecurityInInterceptor(aclApplicationConfiguration
								.getApplication(), clients, accessControlServiceInterface, logger));
			}

		}

	}
}
