/*
 * CXF Fault thrown when a caller's IP matches no allowed client pattern.
 */
package com.zalritro.acl.validator.service.exception;

import org.apache.cxf.interceptor.Fault;

public class UnauthorizedClientException extends Fault {

	private static final long serialVersionUID = 1L;

	public UnauthorizedClientException(String message){
		super(new Exception(message));
	}
}
