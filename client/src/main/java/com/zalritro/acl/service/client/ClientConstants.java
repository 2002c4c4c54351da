/*
 * Holds the property key whose value gives the access control service endpoint address.
 */
package com.zalritro.acl.service.client;

public class ClientConstants {

    public static final String ACL_END_POINT = "acl.end.point";
}
