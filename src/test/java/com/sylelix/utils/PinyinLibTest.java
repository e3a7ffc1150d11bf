/*
 * Converts Chinese text into full pinyin or into initials only. ASCII, punctuation and characters
 * it has no entry for add nothing, so such input can give an empty string, and null in gives null
 * out.
 */
package com.sylelix.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class PinyinLibTest {

	@Test
	public void wordsTurnIntoPinyinAndItsHeads() {
		assertEquals("zhonghuarenmingongheguo", PinyinLib.wordsToPinyin("\u4e2d\u534e\u4eba\u6c11\u5171\u548c\u56fd"));
		assertEquals("lv", PinyinLib.wordsToPinyin("\u7eff"));
		// ASCII and Chinese punctuation are skipped
		assertEquals("bjdx", PinyinLib.wordsToPinyinHead("\u5317\u4eac abc\u5927\u5b66\uff0c"));
		assertEquals("", PinyinLib.wordsToPinyin("\uac00"));
		assertEquals("", PinyinLib.wordsToPinyin(""));
		assertNull(PinyinLib.wordsToPinyinHead(null));
	}
}
