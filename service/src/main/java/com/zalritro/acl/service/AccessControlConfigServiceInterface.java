/*
 * Declares a JAX-WS SOAP contract for changing group membership: one operation adds a user to a
 * group and one removes a user, each taking a request bean and returning a response bean.
 */
package com.zalritro.acl.service;

import com.zalritro.acl.service.config.beans.AddUserToGroupRequestWO;
import com.zalritro.acl.service.config.beans.AddUserToGroupResponseWO;
import com.zalritro.acl.service.config.beans.RemoveUserFromGroupRequestWO;
import com.zalritro.acl.service.config.beans.RemoveUserFromGroupResponseWO;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

@WebService
public interface AccessControlConfigServiceInterface {

	@WebMethod(operationName="addUserToGroup")
	@WebResult(name="addUserToGroupResponseWO")
	public AddUserToGroupResponseWO addUserToGroup(@WebParam(name="addUserToGroupRequest")AddUserToGroupRequestWO addUserToGroupRequestWO);

	/**
	 * The parameter element is named removeUserFromGroup, not removeUserFromGroupRequest, so SOAP
	 * callers must wrap the request under that name.
	 */
	@WebMethod(operationName="removeUserFromGroup")
	@WebResult(name="removeUserFromGroupResponseWO")
	public RemoveUserFromGroupResponseWO removeUserFromGroup(@WebParam(name = "removeUserFromGroup")RemoveUserFromGroupRequestWO removeUserFromGroupRequestWO);
}
