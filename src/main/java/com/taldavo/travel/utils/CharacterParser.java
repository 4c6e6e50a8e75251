/*
 * Converts Chinese text to toneless pinyin through jpinyin, using one shared, eagerly created
 * instance.
 */
package com.taldavo.travel.utils;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

/**
 * 汉字转拼音
 */
public class CharacterParser {
	private static CharacterParser characterParser = new CharacterParser();

	private CharacterParser() {
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 把一个词语转为拼音，非汉字原样保留
	 */
	public String getSelling(String chs) {
		try {
			// Syllables are joined with no separator, so "北京" becomes "beijing"; on
			// PinyinException the input is returned unchanged.
			return PinyinHelper.convertToPinyinString(chs, "", PinyinFormat.WITHOUT_TONE);
		} catch (PinyinException e) {
			e.printStackTrace();
			return chs;
		}
	}
}
