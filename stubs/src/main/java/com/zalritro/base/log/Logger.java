/*
 * Stand-in for the platform's logger, which this project can't have:
 * hands each call on to SLF4J, with its {} placeholders.
 */
package com.zalritro.base.log;

public class Logger {

	private final org.slf4j.Logger logger;

	Logger(org.slf4j.Logger logger) {
		this.logger = logger;
	}

	public void debug(String format, Object... args) {
		logger.debug(format, args);
	}

	public void info(String format, Object... args) {
		logger.info(format, args);
	}

	public void warn(String format, Object... args) {
		logger.warn(format, args);
	}

	public void error(String format, Object... args) {
		logger.error(format, args);
	}
}
