/*
 * Keeps an ordered array of named layout items, each with a display flag, in line with a given
 * list of names. sync appends a displayed item for each new name and then drops items whose names
 * are absent, keeping their existing order. displayable returns the names of the displayed items
 * in array order.
 */
package com.sylelix.cache;

import com.sylelix.lang.ArrayUtil;

import java.io.Serializable;

public class CustomLayout implements Serializable {

	private CustomLayoutItem[] items;

	public CustomLayoutItem[] getItems() {
		// A null array is replaced with an empty one and stored, so callers always get a non-null
		// array.
		if (items == null) {
			items = new CustomLayoutItem[0];
		}
		return items;
	}

	public void setItems(CustomLayoutItem[] items) {
		this.items = items;
	}

	public String[] displayable() {
		String[] names = new String[0];
		// Reads the field directly, so a null array gives an empty result without storing
		// anything.
		int size = (items == null) ? 0 : items.length;
		for (int i = 0; i < size; i++) {
			if (items[i].isDisplay()) {
				names =
					(String[]) ArrayUtil.addElement(
						names,
						items[i].getName(),
						String.class);
			}
		}
		return names;
	}

	public boolean has(String name) {
		if (indexOf(name) >= 0) {
			return true;
		}
		return false;
	}

	public int indexOf(String name) {
		if (name != null && name.length() != 0 && items != null && items.length != 0) {
			int len = items.length;
			for (int i = 0; i < len; i++) {
				if (name.equals(items[i].getName())) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	public void swap(int index1, int index2) {
		ArrayUtil.swap(items, index1, index2);
	}

	public void sync(String[] names) {
		int len = names == null ? 0 : names.length;
		for (int i = 0; i < len; i++) {
			if (!has(names[i])) {
				this.items =
					(CustomLayoutItem[]) ArrayUtil.addElement(
						this.items,
						new CustomLayoutItem(names[i], true),
						CustomLayoutItem.class);
			}
		}

		int size = this.items == null ? 0 : this.items.length;
		// For example, names {a, b} with items {a} leads to items {a, b}; the size 2 equals 2, so
		// nothing is pruned.
		if (size == len) {
			return;
		}

		// keep only the items whose names are still present
		CustomLayoutItem[] temp = new CustomLayoutItem[0];

		for (int i = 0; i < size; i++) {
			for (int j = 0; j < len; j++) {
				if (this.items[i].getName().equals(names[j])) {
					temp =
						(CustomLayoutItem[]) ArrayUtil.addElement(
							temp,
							this.items[i],
							CustomLayoutItem.class);
					// Setting j to len ends the inner loop, so each item is copied at most once.
					j = len;
				}
			}
		}
		setItems(temp);
	}
}
