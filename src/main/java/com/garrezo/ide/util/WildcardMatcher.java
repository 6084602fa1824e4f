/*
 * Matches text against a pattern in which '*' stands for any run of characters and '?' for any
 * single character, and a backslash escapes either of them or itself. In literal mode the whole
 * pattern is compared as plain text. The constructor splits the pattern once into the literal
 * segments between stars. It marks '?' positions with a sentinel char and records leading and
 * trailing stars and the minimum text length. find locates the first span that holds all segments
 * in order, and matchesRegion tests whether a whole region fits the pattern, optionally ignoring
 * case.
 */
package com.garrezo.ide.util;

import java.util.Vector;

import org.eclipse.core.text.StringMatcher.Position;

/**
 * Simple 'match with wildcards' class
 * 
 */
public class WildcardMatcher
{
  protected String pattern;
  
  protected int patternLength;
  
  protected boolean literal;
  
  protected boolean ignoreCase;
  
  protected boolean leadingWildcard;
  
  protected boolean trailingWildcard;
  
  protected String[] segments;
  
  /**
   * This is the sum of all segment lengths, which is the shortest text that can match. For
   * example, "a*bc?" has segments "a" and "bc?", giving 4.
   */
  protected int minLength = 0;
  
  /**
   * Marks a '?' position inside a segment; charsMatch accepts any text char there unless the
   * matcher is literal.
   */
  protected static final char ANY_CHAR = (char) 0;
  
  public WildcardMatcher(String pattern, boolean ignoreCase,
      boolean literal)
  {
    if (pattern == null) throw new IllegalArgumentException();
    
    this.ignoreCase = ignoreCase;
    this.literal = literal;
    this.pattern = pattern;
    this.patternLength = pattern.length();
    
    if (literal) {
      initLiteral();
    } else {
      parsePattern();
    }
  }//fn
  
  public Position find(String text, int start, int end)
  {
    if (text == null) throw new IllegalArgumentException();
    
    int textLength = text.length();
    if (start < 0) start = 0;
    if (end > textLength) end = textLength;
    // The region is clamped to the text first. An empty or inverted region gives null, even for an
    // empty pattern.
    if (end < 0 || start >= end) return null;
    
    if (patternLength == 0) {
      return new Position(start, start);
    }
    
    if (literal) {
      int i = findLiteral(text, start, end);
      if (i < 0) return null;
      return new Position(i, i + patternLength);
    }
    
    int segCount = segments.length;
    if (segCount == 0) return new Position(start, end);
    
    int matchStart = -1;
    int i = 0;
    int j = start;
    // Each segment is searched from the end of the previous one, so segments match in order and
    // never overlap. The span runs from the first segment's start to the last segment's end. For
    // example, "b*d" in "abcde" gives 1 to 4.
    for (; i < segCount && j < end; i++) {
      String s = segments[i];
      int k = findSegment(text, j, end, s);
      if (k < 0) return null;
      
      if (i == 0) matchStart = k;
      j = k + s.length();
    }
    
    // not all segments were found before the end of the region
    if (i < segCount) return null;
    
    return new Position(matchStart, j);
  }//fn
  
  public boolean matches(String text)
  {
    if (text == null) return false;
    return matchesRegion(text, 0, text.length());
  }//fn
  
  public boolean matchesRegion(String text, int start, int end)
  {
    if (text == null) throw new IllegalArgumentException();
    
    if (start > end) return false;
    
    if (literal) {
      return (end - start == patternLength
          && pattern.regionMatches(ignoreCase, 0, text, start,
              patternLength));
    }
    
    int segCount = segments.length;
    // A pattern made only of stars matches any region, including an empty one.
    if (segCount == 0 && (leadingWildcard || trailingWildcard)) {
      return true;
    }
    
    if (start == end) {
      if (patternLength == 0) {
        return true;
      }
      return false;
    }
    
    if (patternLength == 0) {
      if (start == end) return true;
      return false;
    }
    
    int length = text.length();
    if (start < 0) start = 0;
    if (end > length) end = length;
    
    int i = 0;
    int j = start;
    
    if (end - start < minLength) return false;
    
    String seg = segments[i];
    int segLength = seg.length();
    
    // Without a leading star, the first segment must sit exactly at the region start.
    if (!leadingWildcard) {
      if (!charsMatch(text, start, seg, 0, segLength)) {
        return false;
      }
      i++;
      j += segLength;
    }
    
    // A single segment with no stars must fill the region exactly.
    if ((segments.length == 1) && (!leadingWildcard)
        && (!trailingWildcard)) {
      if (j == end) return true;
      return false;
    }
    
    int k;
    // The remaining segments are taken left to right at their earliest position. Segments holding
    // '?' need the char-by-char scan instead.
    while (i < segCount) {
      seg = segments[i];
      k = seg.indexOf(ANY_CHAR);
      if (k < 0) {
        k = indexOfSegment(text, j, end, seg);
        if (k < 0) return false;
      } else {
        k = findSegment(text, j, end, seg);
        if (k < 0) return false;
      }
      j = k + seg.length();
      i++;
    }
    
    // Without a trailing star, the region must end with the last segment. When the greedy scan
    // stopped earlier, that segment is compared against the region's tail. For example, with "*ab"
    // on "abab" the scan stops at 2, and the tail "ab" matches.
    if ((!trailingWildcard) && (j != end)) {
      int x = seg.length();
      return charsMatch(text, end - x, seg, 0, x);
    }
    
    if (i == segCount) return true;
    
    return false;
  }//fn
  
  private void initLiteral()
  {
    segments = new String[1];
    segments[0] = pattern;
    minLength = patternLength;
  }//fn
  
  private void parsePattern()
  {
    // A trailing star counts only when it is not escaped, so "a\*" ends in a literal star.
    if (pattern.startsWith("*")) leadingWildcard = true; //$NON-NLS-1$
    
    if (pattern.endsWith("*") //$NON-NLS-1$
        && patternLength > 1
        && (pattern.charAt(patternLength - 2) != '\\'))
      trailingWildcard = true;
    
    Vector vector = new Vector();
    int i = 0;
    StringBuilder builder = new StringBuilder();
    while (i < patternLength) {
      char c = pattern.charAt(i++);
      switch (c) {
        case '?' :
          builder.append(ANY_CHAR);
          break;
        // A star closes the current segment; consecutive stars add no empty segment.
        case '*' :
          if (builder.length() > 0) {
            vector.addElement(builder.toString());
            minLength += builder.length();
            builder.setLength(0);
          }
          break;
        // Before any other char, or at the pattern's end, the backslash is kept literally.
        case '\\' :
          if (i >= patternLength) {
            builder.append(c);
          } else {
            char next = pattern.charAt(i++);
            if (next == '*' || next == '?' || next == '\\') {
              builder.append(next);
            } else {
              builder.append(c);
              builder.append(next);
            }
          }
          break;
        default :
          builder.append(c);
      }
    }
    if (builder.length() > 0) {
      vector.addElement(builder.toString());
      minLength += builder.length();
    }
    
    this.segments = new String[vector.size()];
    vector.copyInto(this.segments);
  }//fn
  
  /**
   * Returns the first index at or after start where the whole pattern fits before end, or -1.
   */
  protected int findLiteral(String text, int start, int end)
  {
    int max = end - patternLength;
    if (!ignoreCase) {
      int i = text.indexOf(this.pattern, start);
      if (i == -1 || i > max) return -1;
      return i;
    }
    
    for (int i = start; i <= max; i++) {
      if (text.regionMatches(true, i, pattern, 0, patternLength))
        return i;
    }
    
    return -1;
  }//fn
  
  protected int findSegment(String text, int start, int end, String seg)
  {
    int segLength = seg.length();
    int max = end - segLength;
    for (int i = start; i <= max; i++) {
      if (charsMatch(text, i, seg, 0, segLength)) return i;
    }
    return -1;
  }//fn
  
  /**
   * Compares len chars pairwise; with ignoreCase, both upper-case and lower-case folding are
   * tried. Both ranges must lie inside their strings.
   */
  protected boolean charsMatch(String text, int i1, String s, int i2,
      int len)
  {
    while (true) {
      if (len-- <= 0) return true;
      char cText = text.charAt(i1++);
      char cSeg = s.charAt(i2++);
      
      if (!literal && cSeg == ANY_CHAR) continue;
      if (cSeg == cText) continue;
      
      if (ignoreCase
          && ((Character.toUpperCase(cText) == Character
              .toUpperCase(cSeg)) || (Character
              .toLowerCase(cText) == Character
              .toLowerCase(cSeg)))) continue;
      
      break;
    }
    return false;
  }//fn
  
  /**
   * Works like findLiteral but for a given segment; within this class it is called only for
   * segments without '?'.
   */
  protected int indexOfSegment(String text, int start, int stop,
      String s)
  {
    int length = s.length();
    int max = stop - length;
    if (!ignoreCase) {
      int i = text.indexOf(s, start);
      if (i != -1 && i <= max) return i;
      return -1;
    }
    
    for (int i = start; i <= max; i++) {
      if (text.regionMatches(true, i, s, 0, length)) return i;
    }
    
    return -1;
  }//fn
  
}//class
