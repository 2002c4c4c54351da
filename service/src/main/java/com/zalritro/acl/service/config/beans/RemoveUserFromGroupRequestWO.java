/*
 * An empty class: no fields, no methods, no data carried.
 */
package com.zalritro.acl.service.config.beans;

public class RemoveUserFromGroupRequestWO {
}
