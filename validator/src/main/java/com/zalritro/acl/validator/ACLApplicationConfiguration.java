package com.zalritro.acl.validator;

import com.zalritro.acl.service.beans.ACLConstants;
import com.zalritro.acl.service.beans.UserAccessInfoWO;
import com.zalritro.base.log.Logger;
import com.zalritro.base.log.LoggerFactory;
import com.zalritro.platform.properties.reader.TypedPropertyReader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.app.VelocityEngine;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.ui.velocity.VelocityEngineUtils;

/**
 * Applications using the ACL client extend this class to provide the below details
 * <br>
 * <ul>
 * <li> The application for which this configuration is defined</li>
 * <li> The response to be sent to users who are not logged in, or whose session has expired</li>
 * <li> The response to be sent to users who are not authorized to access the page that they are accessing </li>
 * </ul>
 */
@Configuration
public abstract class ACLApplicationConfiguration {
	
	@Autowired
	private VelocityEngine velocityEngine;
	@Autowired
	private TypedPropertyReader yatraPropertyReader;
	
	private Logger logger;
	
	/**
	 * The logger stays null until Spring calls this method. getRequestURL needs it.
	 */
	@Autowired
	public void init(LoggerFactory loggerFactory){
		this.logger = loggerFactory.getLogger(getClass());
	}
	
	/**
	 * returns the application name
	 */
	public abstract String getApplication();
	
	/**
	 * The response which is sent to the user if they are not logged in
	 */

	public String getUserNotLoggedInResponse(HttpServletRequest request, HttpServletResponse response){
		
		// The status is left as it is (200 unless set elsewhere), unlike the forbidden response.
		Map<String, Object> map = new HashMap<>();
		map.put("redirectURL", yatraPropertyReader.getString(ACLConstants.LOGIN_REQUEST_URL));
		map.put("pageURL", getRequestURL(request));
		// Gives the template the request's parameters.
		map.put("params", request.getParameterMap());
		return VelocityEngineUtils.mergeTemplateIntoString(velocityEngine, "Templates/redirectResponse.vm", map);
	}
	
	/**
	 * The response which is sent to the user if he/she is not authorized to access a page
	 */
	public String getAccessForbiddenResponse(HttpServletRequest request, HttpServletResponse response) {
		// Set here because the caller writes the body only after this returns, and the status
		// can't change once the response is committed.
		response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		Map<String, Object> templateMap = new HashMap<>();
		templateMap.put("logoutURL", yatraPropertyReader.getString(ACLConstants.LOGOUT_REQUEST_URL));
		return VelocityEngineUtils.mergeTemplateIntoString(velocityEngine, "Templates/forbiddenResponse.vm", templateMap);
	}
	
	/**
	 * Checks whether the user holds at least one of the required roles. On success the user's roles and
	 * name are stored as request attributes. Note that requiredRoles is modified in place.
	 */
	public boolean checkAuthorization(UserAccessInfoWO userAccessInfoWO, List<String> requiredRoles, 
			HttpServletRequest request, HttpServletResponse response){
		
		// A null info (unknown token), null roles or empty roles all deny access.
		if(userAccessInfoWO != null && userAccessInfoWO.getRoles() != null
				&& !userAccessInfoWO.getRoles().isEmpty()){
			// Keeps only the required roles the user holds. For example, required [admin, auditor]
			// against held [admin, viewer] leaves [admin], so access is granted. A fixed-size list
			// would throw here.
			requiredRoles.retainAll(userAccessInfoWO.getRoles());
			if(requiredRoles.size() > 0){
				// Set only on success, so a denied request carries neither attribute.
				request.setAttribute(ACLConstants.USER_ROLES, userAccessInfoWO.getRoles());
				request.setAttribute(ACLConstants.USER_NAME, userAccessInfoWO.getUserName());
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	private String getRequestURL(HttpServletRequest request){
		
		String url = null;
		if(request.getQueryString() != null){
			// The query string is kept so the user comes back to the same page after login.
			url = request.getRequestURL()+ "?" + request.getQueryString();
		}else{
			url = request.getRequestURL().toString();
		}
		
		try{
			// Encoded so the whole URL, including its own ? and &, fits into one query parameter
			// of the login URL.
			return URLEncoder.encode(url, "UTF-8");
		}catch(UnsupportedEncodingException e){
			logger.error("Unsupported query string {}", request.getQueryString());
			return url;
		}
	}
}
