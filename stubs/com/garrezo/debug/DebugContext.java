package com.garrezo.debug;

import com.garrezo.util.Log;

/**
 * Stand-in for the maker's runtime and debugger library (not available): the debugger's trace.
 */
public class DebugContext {

	public static void trace(Object... parts) {
		StringBuilder sb = new StringBuilder("TRACE ");
		for (Object p : parts)
			sb.append(p);
		Log.debug(sb);
	}
}
