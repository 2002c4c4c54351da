package com.zalritro.acl.validator;

import com.zalritro.acl.service.AccessControlServiceInterface;
import com.zalritro.acl.service.beans.ACLConstants;
import com.zalritro.acl.service.beans.UserAccessInfoWO;
import com.zalritro.acl.validator.annotations.ControlAccess;
import com.zalritro.base.log.Logger;
import com.zalritro.base.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Aspect that validates the control access of the roles onto a request. All methods annotated with
 * @ControlAccess will have authorization validations on the roles that the user should possess to access the page.
 */
@Component
@Aspect
public class AccessControlValidator {
	
	@Autowired
	private AccessControlServiceInterface userAccessControlServiceInterface;
	/**
	 * Optional. With no application configuration, every annotated call proceeds unchecked.
	 */
	@Autowired(required=false)
	private ACLApplicationConfiguration aclApplicationConfiguration;
	private Logger logger;
	
	@Autowired
	public void init(LoggerFactory loggerFactory){
		this.logger = loggerFactory.getLogger(getClass());
	}

	/**
	 * Method that validates if a user having a role of accessing a particular method is allowed to access the same.
	 */
	@Around("@annotation(ca)")
	public Object authorizeUser(ProceedingJoinPoint pjp, ControlAccess ca) throws Throwable {		
		
		// Only the roles of @ControlAccess are read here. Every path that does not reach
		// pjp.proceed() returns null to the caller.
		if(aclApplicationConfiguration == null){
			logger.warn("ACL application name is not defined, so we cannot control access to the API");
			return pjp.proceed();
		}
		
		String[] roles = ca.roles();
		HttpServletRequest request = null;
		HttpServletResponse response = null;
		Object result = null;
		
		//finding the request and the response objects in the call
		Object [] args = pjp.getArgs();
		int count = 0;
		for(Object arg : args){
			if(arg instanceof HttpServletRequest){
				request =(HttpServletRequest)arg;
				count++;
			}else if(arg instanceof HttpServletResponse){
				response =(HttpServletResponse)arg;
				count++;
			}
			
			// The scan stops at the second match of either type. Two request arguments also count
			// as two, which leaves response null.
			if(count == 2){
				break; //breaking out of the loop once you find both the request and the response object
			}
		}
		
		// With no request, no token can be read, so the method never runs. The forbidden page is
		// written only if a response was passed.
		if(request == null){
			logger.info("Request object null: sending forbidden 403 response");
			if(response != null){
				response.getWriter().print(aclApplicationConfiguration.getAccessForbiddenResponse(request, response));
			}
		}else{
		
			//Checking for the token in the cookie
			Cookie [] cookies = request.getCookies();
			String accessToken = null;
			if(cookies != null){
				for (Cookie cookie : cookies) {
					// Only the first cookie with this name counts.
					if(cookie.getName().equals(ACLConstants.USER_ACCESS_TOKEN)){
						accessToken = cookie.getValue();
						break;
					}
				}
			}
		
			// The response is used without a null check here and below, so an annotated method
			// that takes a request must also take a response.
			if(accessToken == null){
				//user not logged in
				logger.info("User not logged in. Redirecting user to login page.");
				response.getWriter().print(aclApplicationConfiguration.getUserNotLoggedInResponse(request, response));
			}else{
				HttpSession httpSession = request.getSession();
				httpSession.setMaxInactiveInterval(30*60); //setting 30 minutes time for session
				// The lookup is kept in the session under the token itself, so the ACL server is
				// asked once per token per session. Role changes show only in a new session.
				// Storing null removes the attribute, so an unknown token is looked up again on
				// every call.
				if(httpSession.getAttribute(accessToken) == null){
					UserAccessInfoWO userAccessInfoWO = userAccessControlServiceInterface.getUserAccessInfo(accessToken, aclApplicationConfiguration.getApplication());
					httpSession.setAttribute(accessToken, userAccessInfoWO);
				}
				
				UserAccessInfoWO userAccessInfoWO = (UserAccessInfoWO)httpSession.getAttribute(accessToken);
				// Copied into an ArrayList because checkAuthorization removes elements, which the
				// fixed-size list from Arrays.asList does not allow.
				if(aclApplicationConfiguration.checkAuthorization(userAccessInfoWO, new ArrayList<String>(Arrays.asList(roles)), request, response)){
					logger.info("User is authorized. Granting access to {}", request.getRequestURL().toString());
					result = pjp.proceed();
				}else{
					logger.info("User is not authorized. Sending forbidden response");
					response.getWriter().print(aclApplicationConfiguration.getAccessForbiddenResponse(request, response));
				}
			}
		}
		
		return result;
	}
}
