package com.garrezo.util;

/**
 * Stand-in for the maker's com.garrezo.util library (not available): an enum with stable numeric codes.
 */
public interface CodeEnum<E> {
	Integer getCode();

	E fromCode(Integer code);
}
