/*
 * Holds an ordered array of label/value options and converts it to and from a semicolon-separated
 * text form. Lookups and edits by label or by value scan the array in order and act on the first
 * match only. Additions and removals rebuild the array through ArrayUtil. toString writes each
 * option followed by ';', and decode parses text back into a new Options.
 */
package com.sylelix.lang;

import java.io.Serializable;

/**
 提供名-值对形式的选项数据
 注意，当name和value相同时，在进行编码操作时只会保存value
 */

public class Options implements Serializable {

	public Options() {
	}

	/**
	 * The copy shares src's items array and Option objects instead of duplicating them, so a put
	 * on one changes the other.
	 */
	public Options(Options src) {
		if (src == null) {
			return;
		}
		setItems(src.getItems());
	}

	/**
	 添加项目
	 */
	public void addItems(Option[] os) {
		if (os == null || os.length == 0) {
			return;
		}
		// When empty, the caller's array itself becomes the items array.
		if (items == null || items.length == 0) {
			this.items = os;
			return;
		}
		// optionClass is cached lazily and passed to ArrayUtil as the element type of the rebuilt
		// array.
		this.items = (com.sylelix.lang.Options.Option[]) ArrayUtil.addElements(items, os, optionClass != null ? optionClass : (optionClass = com.sylelix.lang.Options.Option.class));
	}

	public void addItem(Option o) {
		if (o == null) {
			return;
		}
		addItems(new Option[]{
					o
				});
	}

	/**
	 添加或替换一个项目
	 */
	public void put(String label, String value) {
		// A null label or value makes this a no-op. Otherwise the first option with an equal label
		// gets the new value in place; if none matches, a new option is appended.
		if (label == null || value == null) {
			return;
		}
		Option[] is = getItems();
		int c = is.length;
		for (int i = 0; i < c; i++) {
			Option io = is[i];
			if (label.equals(io.getLabel())) {
				io.setValue(value);
				return;
			}
		}
		addItem(new Option(label, value));
	}

	/**
	 根据value删除项目
	 */
	public void removeItemByValue(String value) {
		if (value == null) {
			return;
		}
		Option[] is = getItems();
		int c = is.length;
		for (int i = 0; i < c; i++) {
			Option io = is[i];
			if (value.equals(io.getValue())) {
				// Only the first option with the matching value is removed.
				this.items = (com.sylelix.lang.Options.Option[]) ArrayUtil.removeElement(items, i, optionClass != null ? optionClass : (optionClass = com.sylelix.lang.Options.Option.class));
				return;
			}
		}

	}

	public void modifyItemByValue(String value, String label) {
		if (value == null) {
			return;
		}
		Option[] is = getItems();
		int c = is.length;
		for (int i = 0; i < c; i++) {
			Option io = is[i];
			if (value.equals(io.getValue())) {
				io.setLabel(label);
				return;
			}
		}
	}

	public void moveItemByValue(String value, boolean up) {
		if (value == null) {
			return;
		}
		Option[] is = getItems();
		int c = is.length;
		for (int i = 0; i < c; i++) {
			Option io = is[i];
			if (value.equals(io.getValue())) {
				// Moving up swaps with the previous index, toward position 0; moving down swaps
				// with the next.
				if (up) {
					ArrayUtil.swap(items, i, i - 1);
				} else {
					ArrayUtil.swap(items, i, i + 1);
				}
				return;
			}
		}
	}

	/**
	 * Lazily creates an empty array, so callers never receive null.
	 */
	public Option[] getItems() {
		if (items == null) {
			items = new Option[0];
		}
		return items;
	}

	public void setItems(Option[] items) {
		this.items = items;
	}

	/**
	 生成所有label数组
	 */
	public String[] labels() {
		Option[] is = getItems();
		int c = is.length;
		String[] ls = new String[c];
		for (int i = 0; i < c; i++) {
			ls[i] = is[i].getLabel();
		}
		return ls;
	}

	/**
	 生成所有value数组
	 */
	public String[] values() {
		Option[] is = getItems();
		int c = is.length;
		String[] ls = new String[c];
		for (int i = 0; i < c; i++) {
			ls[i] = is[i].getValue();
		}
		return ls;
	}

	public String valueOf(String lable) {
		if (lable == null) {
			return null;
		}
		Option[] is = getItems();
		int c = is.length;
		for (int i = 0; i < c; i++) {
			Option io = is[i];
			if (lable.equals(io.getLabel())) {
				return io.getValue();
			}
		}
		return null;
	}

	public String lableOf(String value) {
		if (value == null) {
			return null;
		}
		Option[] is = getItems();
		int c = is.length;
		for (int i = 0; i < c; i++) {
			Option io = is[i];
			if (value.equals(io.getValue())) {
				return io.getLabel();
			}
		}
		return null;
	}

	/**
	 把选项编码成字符串
	 */
	public String toString() {
		StringBuffer out = new StringBuffer("");
		Option[] is = getItems();
		int c = is.length;
		for (int i = 0; i < c; i++) {
			out.append(is[i]);
			out.append(";");
		}
		return out.toString();
	}

	/**
	 从字符串解码
	 */
	public static Options decode(String str) {
		Assert.notNull(str, "str");
		Options options = new Options();
		if (str.length() == 0) {
			return options;
		}
		String[] tokens = StringUtil.split(str.trim(), ";\r\n");
		int len = tokens.length;
		Options.Option[] items = new Options.Option[len];
		for (int i = 0; i < len; i++) {
			Option option = options.new Option();
			String token = tokens[i];
			// Escaped backslashes are swapped for a placeholder before escaped '=' is handled, so
			// a backslash pair ahead of '=' still lets that '=' split the token. Example: x\=y=z
			// gives label "x=y" and value "z".
			token = StringUtil.replace(token, "\\\\", "\252");
			token = StringUtil.replace(token, "\\=", "\253");
			if (token.indexOf('=') >= 0 || token.indexOf("\t=\t") >= 0) {
				int idx = token.indexOf("\t=\t");
				int off = 3;
				idx = token.indexOf("=");
				off = 1;
				// The split is on the first unescaped '='; label and value are trimmed, then
				// placeholders are restored.
				String l = token.substring(0, idx).trim();
				l = StringUtil.replace(l, "\253", "=");
				l = StringUtil.replace(l, "\252", "\\");
				option.setLabel(l);
				String v = token.substring(idx + off).trim();
				v = StringUtil.replace(v, "\253", "=");
				v = StringUtil.replace(v, "\252", "\\");
				option.setValue(v);
			} else {
				// A token with no '=' becomes both the label and the value.
				String l = token.trim();
				l = StringUtil.replace(l, "\253", "=");
				l = StringUtil.replace(l, "\252", "\\");
				option.setLabel(l);
				option.setValue(option.getLabel());
			}
			items[i] = option;
		}

		options.setItems(items);
		return options;
	}

	private Option[] items;

	/**
	 * Inner, non-static class, so each Option needs an enclosing Options instance, as decode's
	 * options.new Option() shows.
	 */
	public class Option implements Serializable {

		public Option() {
		}

		public Option(String label, String value) {
			this.label = label;
			this.value = value;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String toString() {
			if (label == null) {
				return "";
			}
			// The value is left out when null or equal to the label, so decode reads it back with
			// value equal to label.
			if (label.equals(value) || value == null) {
				return label;
			}
			return (new StringBuilder()).append(label).append("=").append(value).toString();
		}

		private String label;
		private String value;

	}
	static Class optionClass;
}
