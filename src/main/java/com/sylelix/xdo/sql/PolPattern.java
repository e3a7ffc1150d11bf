package com.sylelix.xdo.sql;

/**
 * Shared instance held by Operator.PP, made once by load() when Operator is first used. No caller
 * reads anything from it.
 */
public class PolPattern {

	public static PolPattern load() {
		return new PolPattern();
	}
}
