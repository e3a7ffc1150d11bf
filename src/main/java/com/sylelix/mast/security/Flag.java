/*
 * Defines three flag states, inherited (0), disabled (-1) and enabled (1), and exposes them as a
 * labelled option list through an OptionsGenerator.
 */
package com.sylelix.mast.security;

import com.sylelix.lang.Options;
import com.sylelix.lang.OptionsGenerator;

/**
 * 标志
 */
public abstract class Flag {

	/**
	 * 继承
	 */
	public final static int INHERITED = 0;

	/**
	 * 禁止
	 */
	public final static int DISABLED = -1;

	/**
	 * 启用
	 */
	public final static int ENABLED = 1;

	private final static Options FLAG_OPTIONS = new Options();

	static {

		FLAG_OPTIONS.setItems(new Options.Option[] {
			FLAG_OPTIONS. new Option("INHERIT", String.valueOf(INHERITED)),
			FLAG_OPTIONS. new Option("DISABLED", String.valueOf(DISABLED)),
			FLAG_OPTIONS. new Option("ENABLED", String.valueOf(ENABLED))
		});

	}

	/**
	 * 获取Flag的可选项生成器
	 *
	 * @return Options
	 */
	public static OptionsGenerator flagsToOptionsGenerator() {

		// Each generator returned hands out the same static Options built in the static block, so
		// any change to it is seen by every caller.
		return new OptionsGenerator() {

			public Options toOptions() {

				return FLAG_OPTIONS;
			}

		};
	}

}
