package com.sylelix.lang;

import com.sylelix.lang.style.TableToStringStyle;
import com.sylelix.lang.style.ToStringStyle;

import java.io.PrintStream;

/**
 * 打印信息
 */
public class Print {
    private static PrintStream OUT = System.out;
    private static ToStringStyle TSS = new TableToStringStyle();
	
	/**
	 * 打印整数
	 *
	 * @param value 整数
	 */
	public static final synchronized void out(int value) {
		OUT.println(String.valueOf(value));
	}
	
	/**
	 * 打印boolean值
	 *
	 * @param value boolean值
	 */
	public static final synchronized void out(boolean value) {
		OUT.println(String.valueOf(value));
	}
	
	/**
	 * 打印short值
	 *
	 * @param value short值
	 */
	public static final synchronized void out(short value) {
		OUT.println(String.valueOf(value));
	}
	
	/**
	 * 打印long值
	 *
	 * @param value long值
	 */
	public static final synchronized void out(long value) {
		OUT.println(String.valueOf(value));
	}
	
	/**
	 * 打印float值
	 *
	 * @param value float值
	 */
	public static final synchronized void out(float value) {
		OUT.println(String.valueOf(value));
	}
	
	/**
	 * 打印double值
	 *
	 * @param value double值
	 */
	public static final synchronized void out(double value) {
		OUT.println(String.valueOf(value));
	}
	
	/**
	 * 打印byte值
	 *
	 * @param value byte值
	 */
	public static final synchronized void out(byte value) {
		OUT.println(String.valueOf(value));
	}
	
	/**
	 * 打印char值
	 *
	 * @param value char值
	 */
	public static final synchronized void out(char value) {
		OUT.println("" + value);
	}
	
	/**
	 * 打印字符串
	 *
	 * @param value 字符串
	 */
	public static final synchronized void out(String value) {
		OUT.println("" + value);
	}
	
	/**
	 * 打印对象
	 *
	 * @param object 对象
	 */
	public static final synchronized void out(Object object) {
		OUT.println(TSS.style("obj", object));
	}
}
