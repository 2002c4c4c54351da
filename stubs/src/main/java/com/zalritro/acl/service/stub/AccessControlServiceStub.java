/*
 * Stand-in for the ACL server, which this project can't have: answers AccessControlServiceInterface
 * from a properties file, published with CXF. Its data:
 *   token.<accessToken>=<userName>
 *   roles.<userName>.<application>=<role>,<role>
 *   client.<application>.<client>=<IP pattern, a Java regex>
 * main publishes it at 127.0.0.1:9090/acl, with the data of the file it is given, else of acl-data.properties.
 */
package com.zalritro.acl.service.stub;

import com.zalritro.acl.service.AccessControlServiceInterface;
import com.zalritro.acl.service.beans.ClientAccessInfoWO;
import com.zalritro.acl.service.beans.UserAccessInfoWO;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;

public class AccessControlServiceStub implements AccessControlServiceInterface {

	public static final String ADDRESS = "http://127.0.0.1:9090/acl";

	private final Properties data;

	public AccessControlServiceStub(Properties data) {
		this.data = data;
	}

	@Override
	public UserAccessInfoWO getUserAccessInfo(String userToken, String application) {
		String userName = data.getProperty("token." + userToken);
		if (userName == null) {
			return null;
		}
		List<String> roles = new ArrayList<>();
		for (String role : data.getProperty("roles." + userName + "." + application, "").split(",")) {
			if (!role.trim().isEmpty()) {
				roles.add(role.trim());
			}
		}
		UserAccessInfoWO userAccessInfoWO = new UserAccessInfoWO();
		userAccessInfoWO.setUserName(userName);
		userAccessInfoWO.setRoles(roles);
		return userAccessInfoWO;
	}

	@Override
	public ClientAccessInfoWO getClientAccessInfo(String application, String client) {
		String ipPattern = data.getProperty("client." + application + "." + client);
		if (ipPattern == null) {
			return null;
		}
		ClientAccessInfoWO clientAccessInfoWO = new ClientAccessInfoWO();
		clientAccessInfoWO.setIpPattern(ipPattern);
		return clientAccessInfoWO;
	}

	public static Server publish(String address, Properties data) {
		JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
		factory.setAddress(address);
		factory.setServiceClass(AccessControlServiceInterface.class);
		factory.setServiceBean(new AccessControlServiceStub(data));
		return factory.create();
	}

	public static void main(String[] args) throws IOException {
		Properties data = new Properties();
		try (InputStream in = args.length > 0 ? new FileInputStream(args[0])
				: AccessControlServiceStub.class.getResourceAsStream("/acl-data.properties")) {
			data.load(in);
		}
		publish(ADDRESS, data);
		System.out.println("ACL server stand-in at " + ADDRESS);
	}
}
