/*
 * Carries a user's name and the roles they hold in one application, as answered by a lookup by
 * token.
 */
package com.zalritro.acl.service.beans;

import java.util.List;

public class UserAccessInfoWO {
	private String userName;
	private List<String> roles;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public List<String> getRoles() {
		return roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}
}
