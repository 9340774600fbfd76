package com.sap.sld.api.util;

import java.util.ArrayList;

/**
 * Simple pattern matching on strings with an abridged regular expression syntax.
 *
 */
public final class StringPatternSearch
//------------------------------------
{
	/**
	 * Find string patterns that match an expression in a text. Compares a string (text) with a given pattern.
	 * Match results can be retrieved in an array provided by the caller. The caller may restrict searching
	 * to the beginning, the end, or to a given number of occurrences.
	 * 
	 * @param pattern
	 *            a string with the pattern to be searched for allowed placeholders are: ., \., $, ^, *, []
	 * @param text
	 *            the string to be searched for the pattern
	 * @param mode
	 *            see Javadoc text below
	 * <pre>
	 *  mode == 0 to match the whole string
	 *  mode &gt; 0 return only at most mode matches for pattern, searching through the whole text
	 *  mode &lt; 0 match only at start position -mode-1 of the string
	 * </pre>
	 * 
	 * @param found
	 *            on return, contains charpoints of the matching substrings This object must be provided by
	 *            the caller.
	 * @return number of occurrences found
	 */
	public static int getStringPatternMatches(final String pattern, final String text, final int mode,
			final int[][] found)
	{
		int matches = 0;
		int ipos = 0, posText, posPattern;
		final StringBuffer charList = new StringBuffer();
		final ArrayList savedPos = new ArrayList();
		int maxStartPos = 0;
		int maxMatchesToSearch = 0;
		int lcmode = 0;
		int elementPos = 0;
		int ilc = 0;
		boolean jlc = false;
		boolean matchStringMax = false;
		boolean mask = false;
		boolean isMatching = false;
		boolean varpart = false;
		if (mode < 0) // only try the start position -mode-1 of the text
		{
			// Example: mode -3 gives maxStartPos 3 and ipos 2, so only start index 2 is tried.
			maxStartPos = -mode;
			ipos = maxStartPos - 1;
			maxMatchesToSearch = 1;
			matchStringMax = false;
		} else if (mode > 0)
		{
			maxStartPos = Integer.MAX_VALUE;
			ipos = 0;
			// Results are capped at found.length, so the caller's array is never overrun.
			maxMatchesToSearch = (mode < found.length) ? mode : found.length;
			matchStringMax = false;
		} else
		{
			// mode 0 tries only index 0 and requires the match to run to the end of the text.
			maxStartPos = 1;
			ipos = 0;
			maxMatchesToSearch = 1;
			matchStringMax = true; // the pattern must match the whole string
		}
		while (matches < maxMatchesToSearch && ipos < maxStartPos)
		{
			posText = ipos;
			mask = false;
			varpart = false;
			savedPos.clear();
			// While matchStringMax is set, the loop goes on past the end of the pattern until it
			// also reaches the end of the text.
			for (posPattern = 0; posPattern < pattern.length() || matchStringMax; posPattern++)
			{
				lcmode = 0;
				isMatching = true;
				if (!mask) elementPos = posPattern; // start of the pattern element, e.g. '[' or '\\'
				if (posPattern >= pattern.length())
				{
					if (varpart) posText = text.length(); // a * at the end takes the rest of the text
					if (posText >= text.length()) // reached end of pattern and text
					{
						matchStringMax = false;
						// Stepping back one makes the loop index equal the pattern length again,
						// so the match test after the loop sees the pattern as fully consumed.
						posPattern--;
						continue;
					}
					isMatching = false;
				}
				else
				{

					switch (pattern.charAt(posPattern))
					{
						case '$':
						{
							// Only an unmasked $ in the last position anchors to the end; anywhere
							// else it is an ordinary character.
							if (!mask && posPattern == pattern.length() - 1)
							{
								matchStringMax = true;
								continue;
							}
							break;
						}
						case '^':
						{
							if (posPattern == 0) // anchor the match at the start of the text
							{
								// Limiting starts to index 0 anchors the pattern; later characters
								// are matched as usual.
								maxStartPos = 1;
								continue;
							}
							break;
						}
						case '.':
						{
							if (!mask)
							// this is masked for \.
							{
								if (posText++ < text.length()) continue; // matches any character
								isMatching = false;
							}
							break;
						}
						case '[':
						{
							if (!mask)
							// this is masked for \[
							{
								charList.delete(0, charList.length());
								posPattern++;
								// An opening [ as the last pattern character makes this read past
								// the end and throw.
								if (pattern.charAt(posPattern) == '^')
								{
									lcmode = -1; // none of these characters may occur
									posPattern++;
								} else
									lcmode = 1; // these characters must occur
								final int startPos = posPattern;
								final int bracketPos = pattern.indexOf(']', startPos);
								// Without a closing ], the class takes the rest of the pattern.
								posPattern = ((bracketPos == -1) ? pattern.length() - 1 : bracketPos);
								final int endPos = ((bracketPos == -1) ? pattern.length() : bracketPos);
								charList.append(pattern.substring(startPos, endPos));
							}
							break;
						}
						case '\\':
						{
							if (!mask)
							{
								mask = true; // mask the following character e.g. \ * or $
								continue;
							}
							break;
						}
						case '*':
						{
							if (!mask)
							{
								// The * sets up a scan for the next pattern element instead of
								// consuming text itself.
								varpart = true; // do not match posPattern
								continue;
							}
							break;
						}
						default:
							break;
					} // end switch pattern character code
				}

				if (isMatching) // try to match the character at current posPattern
				{
					mask = false;
					if (posText < text.length())
					{
						if (varpart)
						// the character after the * must match somewhere in the text
						{
							while (posText < text.length())
							{
								final char poc = text.charAt(posText);
								if (lcmode > 0)
								/* one of the characters from charlist must match the text */
								{
									ilc = 0;
									jlc = false;
									for (; ilc < charList.length(); ilc++)
									{
										if (poc == charList.charAt(ilc)) jlc = true;
									}
								} else if (lcmode < 0)
								/* none of the characters from charlist may match the text */
								{
									ilc = 0;
									jlc = true;
									for (; ilc < charList.length(); ilc++)
									{
										if (poc == charList.charAt(ilc)) jlc = false;
									}
								} else
								/* next character of text must match next character of the pattern */
								{
									if (poc == pattern.charAt(posPattern)) jlc = true;
									else
										jlc = false;
								}
								posText++;
								if (jlc)
								{
									// The text position after the match and the start of the pattern
									// element are saved so that a later failure can resume the scan
									// one character further on.
									savedPos.add(new int[]
									{ posText, elementPos });
									varpart = false;
									break;
								}
							}
							// If the scan runs out of text, varpart stays set and the match falls
							// through to backtracking.
							if (!varpart) continue; // matched the character after '*'
						} else if (lcmode > 0)
						/* one of the characters from charlist must match the text */
						{
							ilc = 0;
							jlc = false;
							for (; ilc < charList.length(); ilc++)
							{
								if (text.charAt(posText) == charList.charAt(ilc)) jlc = true;
							}
							posText++;
							if (jlc) continue;
						} else if (lcmode < 0)
						/* none of the characters from charlist may match the text */
						{
							ilc = 0;
							jlc = true;
							for (; ilc < charList.length(); ilc++)
							{
								if (text.charAt(posText) == charList.charAt(ilc)) jlc = false;
							}
							posText++;
							if (jlc) continue;
						} else
						/* next character of text must match next position in the pattern */
						{
							if (text.charAt(posText++) == pattern.charAt(posPattern))
							{
								continue;
							}
							isMatching = false;
						}
					} else
						isMatching = false;
				} // end if isMatching at current position posPattern
				mask = false;
				if (savedPos.size() == 0)
				{
					varpart = false; // it has no meaning after an isMatching fail
					break;
				} else
				{
					// Backtracking goes back to the latest * match: text continues from there and
					// the pattern element after * is searched again.
					final int[] xy = (int[]) savedPos.remove(savedPos.size() - 1);
					posText = xy[0];
					posPattern = xy[1] - 1;
					varpart = true;
				}
			} // end for posPattern
			// A match needs the whole pattern consumed and, when anchored to the end, the text
			// fully consumed as well.
			if (!(posPattern < pattern.length() || (matchStringMax && !varpart && posText != text.length())))
			{
				found[matches][0] = ipos;
				found[matches][1] = posText;
				matches++;
			}
			// The start may equal the text length, so an empty text can still match, but the
			// search never goes further.
			if (ipos == text.length()) break;
			ipos++;
		}

		return matches;
	}

	/**
	 * This method verifies if a string contains a match for a regular expression with an abridged standard,
	 * i.e., where only the special characters $ ^ . * \ [ and ] (where allowed) are interpreted, anything
	 * else is matched literally. The match may start anywhere in the text, unless ^ (in the beginning) is
	 * explicitly requested.
	 * 
	 * @param pattern Regular expression in the abridged syntax.
	 * @param text String to be tested for matching
	 * @param ignorecase ignore upper/lower case in the test
	 * @return true, if the text matches the given pattern
	 */
	public static boolean matchesPattern(String pattern, String text, boolean ignorecase)
	{
		// Lower-casing uses the default locale on both pattern and text.
		if (ignorecase)
		{
			pattern = pattern.toLowerCase();
			text = text.toLowerCase();
		}

		final int[][] found = new int[1][2];
		// mode 1 stops at the first match from any start position.
		final int nMatch = getStringPatternMatches(pattern, text, 1, found);
		return nMatch == 1;
	}
}
