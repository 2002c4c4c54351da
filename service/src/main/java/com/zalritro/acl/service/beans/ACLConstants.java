/*
 * Holds shared string constants: keys for user access data, user-facing messages for login, logout
 * and unauthorized client IPs, and names of login and logout URL settings.
 */
package com.zalritro.acl.service.beans;

public class ACLConstants {
	public static final String USER_ACCESS_TOKEN = "accessToken";
	public static final String USER_ROLES = "userRoles";
	public static final String USER_NAME = "userName";
	
	public static final String LOGIN_FAILURE_MESSAGE = "Login Unsuccessfull";
	
	/**
	 * These three values are dotted setting names, not URLs themselves.
	 */
	public static final String LOGIN_REQUEST_URL =  "acl.login.url";
	public static final String SOCIAL_LOGIN_REQUEST_URL =  "social.acl.login.url";
	public static final String LOGOUT_REQUEST_URL =  "acl.logout.url";
	
	public static final String LOGOUT_SUCCESSFUL_MESSAGE = "You have been sucessfully logged out.";
	
	public static final String UNAUTHORISED_CLIENT_IP_MESSAGE = "Unauthorized client IP. You are not authorized to make this request";

	
}
