package com.sylelix.mast.code;

import java.io.Serializable;

/**
 * One entry of a code catalog. The storages read and write every property, so the property names
 * are also the XML element names of an XMLStorage file.
 */
public class Item implements Serializable
{
	/** Answered for an empty or unknown code of a known catalog. */
	public static final Item EMPTY_ITEM = new Item("", "");

	/** Answered for a catalog that is not in the library. */
	public static final Item INVALID_ITEM = new Item("", "");

	private String code;
	private String info;
	private String note;
	private boolean display = true;
	private boolean deprecated = false;
	private boolean selectable = true;
	private boolean includable = true;
	private String sequence;
	private String groups;
	private String composite;
	private String hint;
	private String link;
	private String resv1;
	private String resv2;
	private String resv3;
	private int resv4;
	private int resv5;
	private int resv6;

	public Item()
	{
	}

	private Item(String code, String info)
	{
		this.code = code;
		this.info = info;
	}

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }

	public String getInfo() { return info; }
	public void setInfo(String info) { this.info = info; }

	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }

	public boolean isDisplay() { return display; }
	public void setDisplay(boolean display) { this.display = display; }

	public boolean isDeprecated() { return deprecated; }
	public void setDeprecated(boolean deprecated) { this.deprecated = deprecated; }

	public boolean isSelectable() { return selectable; }
	public void setSelectable(boolean selectable) { this.selectable = selectable; }

	public boolean isIncludable() { return includable; }
	public void setIncludable(boolean includable) { this.includable = includable; }

	/** The order key; in a tree catalog its length gives the layer and its prefix the parent. */
	public String getSequence() { return sequence; }
	public void setSequence(String sequence) { this.sequence = sequence; }

	/** Group ids separated by commas or semicolons. */
	public String getGroups() { return groups; }
	public void setGroups(String groups) { this.groups = groups; }

	/** The full name, built from the parents' names in a tree catalog. */
	public String getComposite() { return composite; }
	public void setComposite(String composite) { this.composite = composite; }

	/** The quick-search text, e.g. the pinyin initials of the info. */
	public String getHint() { return hint; }
	public void setHint(String hint) { this.hint = hint; }

	public String getLink() { return link; }
	public void setLink(String link) { this.link = link; }

	public String getResv1() { return resv1; }
	public void setResv1(String resv1) { this.resv1 = resv1; }

	public String getResv2() { return resv2; }
	public void setResv2(String resv2) { this.resv2 = resv2; }

	public String getResv3() { return resv3; }
	public void setResv3(String resv3) { this.resv3 = resv3; }

	public int getResv4() { return resv4; }
	public void setResv4(int resv4) { this.resv4 = resv4; }

	public int getResv5() { return resv5; }
	public void setResv5(int resv5) { this.resv5 = resv5; }

	public int getResv6() { return resv6; }
	public void setResv6(int resv6) { this.resv6 = resv6; }

	public String toString()
	{
		return new StringBuffer().append(code).append('[').append(info).append(']').toString();
	}
}
