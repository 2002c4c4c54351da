package com.zalritro.acl.service.client;

import com.zalritro.acl.service.AccessControlServiceInterface;
import com.zalritro.acl.service.beans.UserAccessInfoWO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Import;
import org.springframework.stereotype.Component;

/**
 * 
 * Client class to be used by other services
 *
 */
@Component
@Import({AccessControlServiceClientConfigurator.class})
public class AccessControlServiceClient {

    // The @Import on the class registers this configurator as a bean, so injection works without
    // scanning its package.
    @Autowired
    private AccessControlServiceClientConfigurator accessControlServiceClientConfigurator;

    private AccessControlServiceInterface getAccessControlService(){
        return accessControlServiceClientConfigurator.getAccessControlService();
    }
    
    /**
     * This method should be called by other services to get the user's access info for a particular application
     * @param userToken
     * @param application
     * @param requiredAccessRoles not passed on to the service
     * @return
     */
    public UserAccessInfoWO getUserAccessInfo(String userToken,String application,List<String> requiredAccessRoles){
        // The roles list has no effect here; callers get the same result for any value, including
        // null.
        return getAccessControlService().getUserAccessInfo(userToken, application);
    }
}
