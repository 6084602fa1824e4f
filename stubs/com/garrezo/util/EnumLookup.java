package com.garrezo.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's com.garrezo.util library (not available): finds an enum constant by its code.
 */
public class EnumLookup<E extends Enum<E> & CodeEnum<E>> {
	private final Map<Integer, E> byCode = new HashMap<Integer, E>();

	public EnumLookup(Class<E> type) {
		for (E e : type.getEnumConstants())
			byCode.put(e.getCode(), e);
	}

	/** The constant with that code, or null. */
	public E fromCode(Integer code) {
		return byCode.get(code);
	}
}
