package com.garrezo.ide.editors;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class KeywordRule implements IPredicateRule {

	HashMap<String, IToken> keywordTokens = new HashMap<>();
	boolean unreadOnFail;
	int maxLength;
	char[] buffer;
	HashMap<Character, IToken> singleCharTokens = new HashMap<>();
	IToken successToken;

	/**
	 * create a keyword rule and specify if a failing rule should unread the characters that
	 * were read already (true) or if they should not be unread (false).
	 * 
	 * @param unreadOnFail
	 */
	public KeywordRule(boolean unreadOnFail) {
		super();
		this.unreadOnFail = unreadOnFail;
	}

	/**
	 * add a list of keywords for a given token.
	 * 
	 * @param token
	 * @param keywords
	 */
	public void addKeywords(IToken token, String[] keywords) {
		for (String s : keywords) {
			keywordTokens.put(s, token);
			// An empty keyword throws StringIndexOutOfBoundsException here.
			char sFirst = s.charAt(0);
			// Only non-alphanumeric one-character keywords such as ";" or "(" end a word, so "a;"
			// splits into "a" and ";".
			if (s.length() == 1 && !Character.isLetterOrDigit(sFirst))
				singleCharTokens.put(sFirst, token);
		}
		updateMaxLength();
		// The buffer is sized to the longest keyword so far, e.g. 18 once "END_FUNCTION_BLOCK" is
		// added; a longer word grows it while it is read, and then fails the lookup.
		buffer = new char[maxLength];
		// Only the token from the most recent call is kept, so the success token is the one for
		// the last keyword list added.
		this.successToken = token;
	}

	void updateMaxLength() {
		maxLength = 0;
		Set<String> keys = keywordTokens.keySet();
		for (String s : keys) {
			if (maxLength < s.length())
				maxLength = s.length();
		}
	}

	public IToken evaluate(ICharacterScanner scanner) {
		return evaluate(scanner, false);
	}

	public IToken evaluate(ICharacterScanner scanner, boolean resume) {

		int i = 0;
		for (;; i++) {
			// a word is read to its end, so no part of a longer word is taken for a keyword
			if (i == buffer.length)
				buffer = Arrays.copyOf(buffer, 2 * i);

			int next = scanner.read();
			char c = (char) next;
			// EOF is read like a character, so it is unread like the character that ends a word
			if ((next == ICharacterScanner.EOF) || (next == -1)) {
				scanner.unread();
				break;
			}
			// check if this keyword is a single character, that was not at the beginning
			// of a word
			if (Character.isWhitespace(c)
					|| (singleCharTokens.get(c) != null && i > 0)) {
				scanner.unread();
				break;
			} else {
				buffer[i] = c;
				// a single-character keyword at the beginning is a word of its own: "(a" is "(" and "a"
				if (singleCharTokens.get(c) != null) {
					i++;
					break;
				}
			}
		}
		// The buffer is reused between calls, so only the first i characters belong to this read.
		String s = new String(buffer);
		s = s.substring(0, i);
		// check if we have a valid keyword
		IToken token = keywordTokens.get(s);
		if (token != null)
			return keywordTokens.get(s);
		// we don't have so unread the buffer and return a non-success token
		if (this.unreadOnFail) {
			// Only the i characters of this read are unread, not stale ones from an earlier, longer read.
			for (int j = 0; j < i; j++)
				scanner.unread();
		} else if (i > 0) {
			// The scanner reads one more character after a failed rule and gives it the default token
			// with the word; leaving it the word's last character keeps the next one for the rules.
			scanner.unread();
		}
		return Token.UNDEFINED;
	}

	public IToken getSuccessToken() {
		return successToken;
	}

}
