/*
 * Declares a JAX-WS SOAP contract for reading access data: one operation returns a user's access
 * info for an application from a user token, the other a client's access info for an application.
 */
package com.zalritro.acl.service;

import com.zalritro.acl.service.beans.ClientAccessInfoWO;
import com.zalritro.acl.service.beans.UserAccessInfoWO;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface AccessControlServiceInterface {
    @WebMethod(operationName = "getUserAccessInfo")
    public UserAccessInfoWO getUserAccessInfo(@WebParam(name = "userToken") String userToken, @WebParam(name = "application") String application);
    
    @WebMethod(operationName = "getClientAccessInfo")
    public ClientAccessInfoWO getClientAccessInfo(@WebParam(name = "application") String application,@WebParam(name = "client") String client);
}
