/*
 * Stand-in for the platform's logger factory, which this project can't have:
 * gives loggers that hand on to SLF4J.
 */
package com.zalritro.base.log;

public class LoggerFactory {

	public Logger getLogger(Class<?> clazz) {
		return new Logger(org.slf4j.LoggerFactory.getLogger(clazz));
	}
}
