/*
 * Styled document that colours SQL text while it is edited, using a word-to-style table filled by
 * a subclass. Every insertString or remove first calls updateData, which records from the text
 * before the edit the word fragments on each side of the offset and whether the offset lies inside
 * a quoted string. Small edits then restyle only those neighbouring words. Edits that touch a
 * quote or a backslash rescan from the offset with reparseStrings, which alternates token styling
 * and string styling between unescaped quotes. All text is read back through the text pane, so the
 * pane must be showing this document.
 */
package fr.lorvetor.openmap.dataStorage.postgis.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class HighlightedDocument extends DefaultStyledDocument {


		/**
		 * Pane whose getText is used for every scan; its text has to match this document's content
		 * for the offsets to line up.
		 */
		private JTextPane textPane = null;
		/**
		 * State captured by updateData before each edit: whether the offset is inside a string,
		 * and whether the character at the offset is a quote or a backslash.
		 */
		private boolean inString = false;
		private boolean lastIsDQ = false;
		private boolean lastIsBS = false;
		private static String WHITE_SPACES = " \t\r\n";
		private static String SEPARATORS = "\"'{([|`)]}=+-*/,;.:!%$";
		/**
		 * Delimiter set for StringTokenizer with returnDelims true, so each whitespace or
		 * separator character comes back as its own one-character token between the words.
		 */
		protected static String ALL = WHITE_SPACES + SEPARATORS;
		
		/**
		 * The single quote opens and closes strings; charDelim and stringDelim have to hold the
		 * same character.
		 */
		protected static char charDelim = '\'';
		protected static String stringDelim = "'";
                
                /**
                 * Static, so a single table is shared by every document and replaced by each
                 * subclass constructor; getHighlightedStyle matches lowercased text against its
                 * keys.
                 */
                protected static Hashtable<String, Style> highlihtedItems;
                
                /**
                 * These static styles are recreated by initStyles for each new document; all of
                 * them derive from STYLE_NORMAL and so inherit its SansSerif font.
                 */
                protected static Style STYLE_NORMAL ;
                protected static Style STYLE_KEYWORD;
                protected static Style STYLE_FUNCTION;
                protected static Style STYLE_STRING;
                protected static Style STYLE_OPERATOR;
                protected static Style STYLE_SEPARATOR;
                
		public HighlightedDocument(JTextPane textPane) {
			super();
			this.textPane = textPane;
                        initStyles();
		}

                private void initStyles() {
                    
                    StyleContext styleContext = StyleContext.getDefaultStyleContext();
                    STYLE_NORMAL = addStyle("STYLE_NORMAL", styleContext.getStyle(StyleContext.DEFAULT_STYLE));
                    StyleConstants.setFontFamily(STYLE_NORMAL, "SansSerif");

                    //KEYWORDS
                    STYLE_KEYWORD = addStyle("STYLE_KEYWORD", STYLE_NORMAL);
                    StyleConstants.setBold(STYLE_KEYWORD, true);
                    StyleConstants.setForeground(STYLE_KEYWORD, new Color(65, 105, 225));
                    
                     //Functions
                    STYLE_FUNCTION = addStyle("STYLE_FUNCTION", STYLE_NORMAL);
                    StyleConstants.setBold(STYLE_FUNCTION, true);
                    StyleConstants.setForeground(STYLE_FUNCTION, new Color(0, 0, 255));
                    
                    //Strings
		    StyleConstants.setForeground(STYLE_STRING = addStyle("STYLE_STRING", STYLE_NORMAL), new Color(160, 82, 45));

                    //Operator
                    STYLE_OPERATOR = addStyle("STYLE_OPERATOR", STYLE_NORMAL);
                    StyleConstants.setBold(STYLE_OPERATOR, true);
                    StyleConstants.setForeground(STYLE_OPERATOR, new Color(85, 107, 47));

                     //Separators
                    STYLE_SEPARATOR = addStyle("STYLE_SEPARATOR", STYLE_NORMAL);
                    StyleConstants.setBold(STYLE_SEPARATOR, true);
                    StyleConstants.setForeground(STYLE_SEPARATOR, new Color(95, 158, 160));
                    
                }
                
                /**
                 * Looks up the lowercased text, so keys must be stored in lower case to be found;
                 * returns null for anything not in the table.
                 */
                private AttributeSet getHighlightedStyle(String s)
                {
                    return highlihtedItems.get(s.toLowerCase());
                }
                
		/**
		 * Word fragments just before and just after the edit offset, set by updateData and set
		 * again in remove.
		 */
		private String begin = "";
		private String end = "";

		/**
		 * A single character goes through insertChar, which tracks quote and backslash state;
		 * longer text such as a paste goes through insertWords.
		 */
		public void insertString(int offs, String text, AttributeSet attributes)
				throws BadLocationException {
			updateData(offs);

			if (text.length() == 1) {
				insertChar(offs, text.charAt(0));
			} else {
				insertWords(offs, text);
			}
		}

		private void insertChar(int offs, char c) throws BadLocationException {
			// A quote is inserted in string style; inString flips, unless the previous character
			// was a backslash, in which case it stays true. When unescaped, reparseStrings
			// restyles everything after it, since one quote changes which later text is quoted.
			if (c == charDelim) {
				super.insertString(offs, "" + c, STYLE_STRING);
				inString = !inString || lastIsBS;
				lastIsDQ = true;
				if (!lastIsBS)
					reparseStrings(offs);
				lastIsBS = false;
				return;
			} else if (c == '\\') {
				super.insertString(offs, "" + c, inString ? STYLE_STRING : STYLE_NORMAL);
				lastIsBS = true;
				if (isDQ(offs + 1))
					reparseStrings(offs);
				return;
			} else if (inString)
				super.insertString(offs, "" + c, STYLE_STRING);
			else {
				// Outside a string, restyle from the start of the word before to the end of the
				// word after, plus the new character: inserting 'e' at 3 in "selct" gives begin
				// "sel" and end "ct", so 0 to 6 is reparsed and "select" gets the keyword style.
				super.insertString(offs, "" + c, null);
				reparse(offs - begin.length(), offs + end.length() + 1);
			}
			// Reached only by ordinary characters; quotes and backslashes return earlier with
			// their own flag updates.
			lastIsDQ = false;
			lastIsBS = false;
		}

		/**
		 * Text with no quote or backslash restyles only the inserted span and the words touching
		 * it; otherwise strings are rescanned from offs to the end.
		 */
		private void insertWords(int offs, String str) throws BadLocationException {
			super.insertString(offs, str, null);
			if (str.indexOf(stringDelim) == -1 && str.indexOf("\\") == -1)
				reparse(offs - begin.length(), offs + str.length() + end.length());
			else
				reparseStrings(offs);
		}

		public void remove(int offs, int len) throws BadLocationException {
			updateData(offs);
			// Checked on the text before removal: removing a quote, a backslash in front of a
			// quote, or any range containing either of them can move string boundaries.
			boolean stringParsing = isDQ(offs)
					|| (isBS(offs) && isDQ(offs + 1))
					|| textPane.getText().substring(offs, offs + len).indexOf(stringDelim) != -1
					|| textPane.getText().substring(offs, offs + len).indexOf("\\") != -1;

			super.remove(offs, len);
			// After removal the text on both sides of offs meets, so the neighbouring fragments
			// are read again.
			synchronized (this) {
				begin = getLastWordAt(offs);
				end = getNextWordAt(offs);
			}

			if (stringParsing)
				reparseStrings(offs);
			else if (inString) {
				// Inside a string both fragments keep the string style.
				super.setCharacterAttributes(offs - begin.length(), begin.length(), STYLE_STRING, true);
				super.setCharacterAttributes(offs, end.length(), STYLE_STRING, true);
			} else {
                                    
                                    // Outside a string the joined word is tried first: removing
                                    // the space from "sel ect" gives "select", and both halves get
                                    // the keyword style. Next, each half is styled alone when the
                                    // other half is a whitespace token; otherwise both halves go
                                    // back to normal.
                                    AttributeSet s;
                                    if((s = getHighlightedStyle(begin + end)) != null)
                                    {
                                        super.setCharacterAttributes(offs - begin.length(), begin.length(), s, true);
                                        super.setCharacterAttributes(offs, end.length(), s, true);
                                    }
                                    else if((s = getHighlightedStyle(begin)) != null && Character.isWhitespace(end.charAt(0)))
                                    {
                                        super.setCharacterAttributes(offs - begin.length(), begin.length(), s, true);
                                    }
                                    else if((s = getHighlightedStyle(end)) != null && Character.isWhitespace(begin.charAt(0)))
                                    {
                                        super.setCharacterAttributes(offs, end.length(), s, true);
                                    }
                                    else
                                    {
                                        super.setCharacterAttributes(offs - begin.length(), begin.length(), STYLE_NORMAL, true);
                                        super.setCharacterAttributes(offs, end.length(), STYLE_NORMAL, true);
                                    }
                                        
			}
		}

		/**
		 * Rescans from offset to the end of the text, assuming offset starts outside a string. It
		 * collects quotes not preceded by a backslash, then alternates between them: token
		 * styling, string style, token styling, and so on. For "a 'b' c" at offset 0 the quotes
		 * sit at 2 and 4, so 0 to 2 is reparsed, 2 to 4 gets the string style, and 4 to 7 is
		 * reparsed.
		 */
		private void reparseStrings(int offset) {
			ArrayList<Integer> indexes = new ArrayList<Integer>(15);
			int offs = -1;

			String text = textPane.getText();
			text = text.substring(offset);

			boolean hasBS = false;
			while ((offs = text.indexOf(charDelim, offs + 1)) != -1) {
				try {
					// At the first character charAt(-1) throws; this is caught and treated as no
					// backslash.
					hasBS = text.charAt(offs - 1) == '\\';
				} catch (Exception ex) {
					hasBS = false;
				}
				if (!hasBS)
					indexes.add(new Integer(offs + offset));
			}

			boolean string = false;
			int begin = offset;
			int end = offset;
			Iterator iter = indexes.iterator();

			while (iter.hasNext()) {
				end = ((Integer) iter.next()).intValue();

				if (string)
					super.setCharacterAttributes(begin, end - begin, STYLE_STRING, true);
				else
					reparse(begin, end);

				string = !string;
				begin = end;
			}
			end = text.length() + offset;
			if (string)
				super.setCharacterAttributes(begin, end - begin, STYLE_STRING, true);
			else
				reparse(begin, end);
		}

		/**
		 * Restyles begin to end token by token, giving each word or delimiter character its table
		 * style, or STYLE_NORMAL when it is not found. Bounds outside the text make substring
		 * throw, and then nothing is restyled.
		 */
		private void reparse(int begin, int end) {
			StringTokenizer st;
			String token;
			try {
				st = new StringTokenizer(textPane.getText().substring(begin, end), ALL, true);
				token = "";
			} catch (Exception ex) {
				return;
			}
			while (st.hasMoreTokens()) {
				token = st.nextToken();

                                AttributeSet s = getHighlightedStyle(token);
                                
				super.setCharacterAttributes(begin, token.length(),
                                        s != null ? s : STYLE_NORMAL, true);
				begin += token.length();
			}
		}

		/**
		 * Returns the first token from index onward, which is a single delimiter character if one
		 * stands there; at the end of the text this is the empty string.
		 */
		private String getNextWordAt(int index) {
			String text = textPane.getText().substring(index);
			StringTokenizer st = new StringTokenizer(text, ALL, true);
			if (st.hasMoreElements())
				return st.nextToken();
			else
				return text;

		}

		/**
		 * Returns the last token before index, or the empty string when nothing comes before it.
		 */
		private String getLastWordAt(int index) {
			String text = textPane.getText().substring(0, index);
			StringTokenizer st = new StringTokenizer(text, ALL, true);
			String result = text;
			while (st.hasMoreElements())
				result = st.nextToken();
			return result;
		}

		/**
		 * Returns false instead of throwing when index is outside the text.
		 */
		private boolean isBS(int index) {
			try {
				return textPane.getText().charAt(index) == '\\';
			} catch (Exception ex) {
				return false;
			}
		}

		private boolean isDQ(int index) {
			try {
				return textPane.getText().charAt(index) == charDelim;
			} catch (Exception ex) {
				return false;
			}
		}

		/**
		 * Counts non-overlapping matches of p in s by recursing on the text after each match;
		 * "a''b'" with "'" gives 3.
		 */
		private int stringCount(String s, String p) {
			int index = s.indexOf(p);
			if (index == -1)
				return 0;
			else
				return 1 + stringCount(s.substring(index + p.length()), p);
		}

		/**
		 * index counts as inside a string when the number of quotes before it, minus the number of
		 * backslash-quote pairs, is odd; "a 'b" gives 1, so true.
		 */
		private boolean inString(int index) {
			String text = textPane.getText().substring(0, index);
			return ((stringCount(text, stringDelim) - stringCount(text, "\\" + stringDelim)) & 1) != 0;
		}

		/**
		 * Must run before the text changes, because every value is read from the current pane text
		 * at offs.
		 */
		public void updateData(int offs) {
			synchronized (this) {
				begin = getLastWordAt(offs);
				end = getNextWordAt(offs);
				inString = inString(offs);
				lastIsDQ = isDQ(offs);
				lastIsBS = isBS(offs);
			}
		}
	

}
