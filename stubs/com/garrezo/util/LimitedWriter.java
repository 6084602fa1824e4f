package com.garrezo.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Stand-in for the maker's com.garrezo.util library (not available): a writer that cuts each line after
 * a number of characters, so a runaway program cannot flood the console.
 */
public class LimitedWriter extends Writer {
	private final Writer out;
	private final int limit;
	private int column;

	public LimitedWriter(Writer out, int limit) {
		this.out = out;
		this.limit = limit;
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		StringBuilder sb = new StringBuilder(len);
		for (int i = off; i < off + len; i++) {
			char c = cbuf[i];
			if (c == '\n')
				column = 0;
			else if (column++ >= limit)
				continue;
			sb.append(c);
		}
		out.write(sb.toString());
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void close() throws IOException {
		out.close();
	}
}
