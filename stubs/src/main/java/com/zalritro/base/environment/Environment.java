/*
 * Stand-in for the platform's environment, which this project can't have:
 * holds the stage the application runs in.
 */
package com.zalritro.base.environment;

public class Environment {

	private final Stage domain;

	public Environment(Stage domain) {
		this.domain = domain;
	}

	public Stage getDomain() {
		return domain;
	}
}
