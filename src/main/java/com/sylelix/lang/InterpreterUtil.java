/*
 * Creates BeanShell interpreters that already import every package listed in IMPORTS. A script run
 * in one of them can then name classes from those packages without package prefixes.
 */
package com.sylelix.lang;

import bsh.Interpreter;
import bsh.NameSpace;

public class InterpreterUtil {
	
	/**
	 * Each entry is a package name passed to NameSpace.importPackage; adding a package here makes
	 * its classes visible to every interpreter created afterwards.
	 */
	private static String[] IMPORTS = {
		"com.sylelix.beans",
		"com.sylelix.beans.dyna",
		"com.sylelix.beans.swell",
		"com.sylelix.cache",
		"com.sylelix.dbf",
		"com.sylelix.dev",
		"com.sylelix.dev.sql",
		"com.sylelix.dev.web",
		"com.sylelix.etl",
		"com.sylelix.etl.extract",
		"com.sylelix.etl.load",
		"com.sylelix.etl.transform",
		"com.sylelix.excel",
		"com.sylelix.facet",
		"com.sylelix.facet.swt",
		"com.sylelix.images",
		"com.sylelix.io",
		"com.sylelix.lang",
		"com.sylelix.lang.converters",
		"com.sylelix.lang.elements",
		"com.sylelix.lang.endec",
		"com.sylelix.lang.endec.xml",
		"com.sylelix.lang.eval",
		"com.sylelix.lang.eval.objs",
		"com.sylelix.lang.eval.vars",
		"com.sylelix.lang.exception",
		"com.sylelix.lang.match",
		"com.sylelix.lang.reflect",
		"com.sylelix.lang.style",
		"com.sylelix.mail",
		"com.sylelix.mail.javamail",
		"com.sylelix.mast",
		"com.sylelix.mast.code",
		"com.sylelix.mast.config",
		"com.sylelix.mast.filters",
		"com.sylelix.mast.security",
		"com.sylelix.mast.servlet",
		"com.sylelix.mast.session",
		"com.sylelix.mast.upload",
		"com.sylelix.mdb",
		"com.sylelix.message",
		"com.sylelix.metadata",
		"com.sylelix.naming",
		"com.sylelix.naming.ldap",
		"com.sylelix.pool",
		"com.sylelix.pool.trace",
		"com.sylelix.sql",
		"com.sylelix.transaction",
		"com.sylelix.transaction.sql",
		"com.sylelix.utils",
		"com.sylelix.xdo",
		"com.sylelix.xdo.sql",
		"com.sylelix.xdo.sql.old",
		"com.sylelix.xml",
		"prefs",
		"prefs.bshfiles",
		"prefs.sql",
		"prefs.xdo.sql",
	};

	/**
	 * Returns a new interpreter on each call; imports go into that interpreter's own global
	 * namespace, so interpreters do not share them.
	 */
	public static Interpreter newInterpreter() {
		Interpreter interpreter = new Interpreter();
		int len = IMPORTS.length;
		NameSpace ns = interpreter.getNameSpace();
		for (int k = 0; k < len; k++) {
			ns.importPackage(IMPORTS[k]);
		}
		return interpreter;
	}

}
