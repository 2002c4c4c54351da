package com.zalritro.acl.validator.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that is added on methods to control access of the resources available on them.
 * <br>
 * <p>
 * 	<strong>roles: </strong> the roles which are needed to access the resource. Each role is mutually exclusive, i.e., 
 * if a user has any one of the roles, then the user should be able to access the method. 
 * </p>
 * <p>
 * 	<strong>clients: </strong> the client applications that can access the service. A request is allowed if its
 * IP matches the IP pattern of any one of the clients.
 * </p>
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ControlAccess {
	
	// Both defaults are a one-element array holding an empty string, not an empty array, so code
	// that checks the length sees one entry when the attribute is left out.
	String [] roles() default {""};
	String [] clients() default {""};
}
