package com.sylelix.mast.security;

import java.io.Serializable;

/**
 * An IPv4 address span from start to end, both included. A span that is not effective matches no
 * address.
 */
public class AddrSpan implements Serializable, Comparable {

	private String start;
	private String end;
	private boolean effective = true;

	/**
	 * The address as a number, "10.0.0.1" giving 167772161.
	 *
	 * @throws IllegalArgumentException when host is not a dotted IPv4 address
	 */
	public static long valueOf(String host) {
		if (host == null) throw new IllegalArgumentException("null address");
		String[] parts = host.trim().split("\\.", -1);
		if (parts.length != 4) throw new IllegalArgumentException("Not an IPv4 address:" + host);
		long value = 0;
		for (int i = 0; i < 4; i++) {
			int b;
			try {
				b = Integer.parseInt(parts[i]);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Not an IPv4 address:" + host);
			}
			if (b < 0 || b > 255) throw new IllegalArgumentException("Not an IPv4 address:" + host);
			value = (value << 8) | b;
		}
		return value;
	}

	/**
	 * @throws IllegalArgumentException when an end is not an address or start lies after end
	 */
	public void validate() {
		if (valueOf(start) > valueOf(end))
			throw new IllegalArgumentException("Start after end:" + start + "-" + end);
	}

	public boolean inSpan(long value) {
		if (!effective) return false;
		return value >= valueOf(start) && value <= valueOf(end);
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public boolean isEffective() {
		return effective;
	}

	public void setEffective(boolean effective) {
		this.effective = effective;
	}

	/**
	 * Orders by start, then end.
	 */
	public int compareTo(Object o) {
		AddrSpan other = (AddrSpan) o;
		int c = Long.compare(valueOf(start), valueOf(other.start));
		return c != 0 ? c : Long.compare(valueOf(end), valueOf(other.end));
	}

	public boolean equals(Object o) {
		if (!(o instanceof AddrSpan)) return false;
		AddrSpan other = (AddrSpan) o;
		return String.valueOf(start).equals(String.valueOf(other.start))
				&& String.valueOf(end).equals(String.valueOf(other.end));
	}

	public int hashCode() {
		return String.valueOf(start).hashCode() * 31 + String.valueOf(end).hashCode();
	}
}
