/*
 * Rejects incoming SOAP messages whose remote IP address matches none of the IP patterns of the
 * configured clients. On first use it asks the access control service for each client's access
 * info and caches the non-null results, and later messages reuse that map. A match on any single
 * pattern admits the message; otherwise an UnauthorizedClientException is thrown.
 */
package com.zalritro.acl.validator.service.interceptor;

import com.zalritro.acl.service.AccessControlServiceInterface;
import com.zalritro.acl.service.beans.ACLConstants;
import com.zalritro.acl.service.beans.ClientAccessInfoWO;
import com.zalritro.acl.validator.service.exception.UnauthorizedClientException;
import com.zalritro.base.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.ws.security.wss4j.WSS4JInInterceptor;

public class ServiceSecurityInInterceptor extends WSS4JInInterceptor {
	
	private final Logger logger;
	/**
	 * Stays null until the first message triggers the load; after that it is never rebuilt.
	 */
	private Map<String, ClientAccessInfoWO> clientAccessInfoMap = null;
	private final String application;
	private final String[] clients;
	private final AccessControlServiceInterface accessControlServiceInterface;

	public ServiceSecurityInInterceptor(String application, String[] clients, AccessControlServiceInterface accessControlServiceInterface, Logger logger) {
		this.logger = logger;
		this.application = application;
		this.clients = clients;
		this.accessControlServiceInterface = accessControlServiceInterface;
	}

	@Override
	public void handleMessage(SoapMessage msg) throws Fault {

		// The servlet request is read from the message context, and its remote address is the
		// value checked.
		HttpServletRequest request = (HttpServletRequest) msg.getContextualProperty("HTTP.REQUEST");
		String clientIPAddress = request.getRemoteAddr();

		logger.debug("Received request from client IP {}", clientIPAddress);
		boolean verified = false;
		for(String client: getClientAccessInfoMap().keySet()){
			verified = Pattern.matches(getClientAccessInfoMap().get(client).getIpPattern(), clientIPAddress);
			if(verified){
				break;
			}
		}
		if(!verified){
			logger.error("Client IP {} is not authorized to access this service ", clientIPAddress);
			throw new UnauthorizedClientException(ACLConstants.UNAUTHORISED_CLIENT_IP_MESSAGE);
		}
	}
	
	// lazily loads the access info of the configured clients on first use
	private synchronized Map<String, ClientAccessInfoWO> getClientAccessInfoMap(){
		
		// Being synchronized, only one thread builds the map, which is assigned whole; clients for
		// which the service returns null are left out for good.
		if(clientAccessInfoMap == null){
			Map<String, ClientAccessInfoWO> map = new HashMap<String, ClientAccessInfoWO>();
			ClientAccessInfoWO clientAccessInfoWO;
			for(String client: clients){
				clientAccessInfoWO = accessControlServiceInterface.getClientAccessInfo(application, client);
				if(clientAccessInfoWO != null){
					map.put(client, clientAccessInfoWO);
				}
			}
			clientAccessInfoMap = map;
		}
		
		return clientAccessInfoMap;
	}

}
