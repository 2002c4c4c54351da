/*
 * Stand-in for the platform's deployment stages, which this project can't have.
 */
package com.zalritro.base.environment;

public enum Stage {
	DEVTEST, PRODUCTION
}
