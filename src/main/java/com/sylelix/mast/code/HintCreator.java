package com.sylelix.mast.code;

/**
 * ClassName: HintCreator
 */

public interface HintCreator {
	/**
	 * generate a hint text for an item.
	 *
	 * @param item
	 * @return the hint text
	 */
	String generateHint(Item item);
}
