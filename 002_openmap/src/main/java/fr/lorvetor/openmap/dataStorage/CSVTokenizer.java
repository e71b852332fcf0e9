package fr.lorvetor.openmap.dataStorage;

import fr.lorvetor.openmap.util.Util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class used to parse text streams of delimited numbers and
 * words, similar to java.io.StreamTokenizer. 
 */
public class CSVTokenizer extends com.bbn.openmap.util.CSVTokenizer {

    /**
     * the decimal separator pattern
     */
    private static Pattern doublePattern =
	// will catch 123. +786. .12 and so on
	Pattern.compile("[-+]?([0-9 ]+([.,]?[0-9 ]*))|([.,][0-9 ]+)");

    /**
     * the space pattern
     */
    private static Pattern spacePattern =
	Pattern.compile(" ");

    /**
     * the decimal separator
     */
    private String decimalSeparators;

    /**
     * the field separators
     */
    protected String delimiters;

    /**
     * Constructor with default delimiter comma
     * @param in
     */
    public CSVTokenizer(Reader in) {
	this(in, ",");
    }

    /**
     * Constructor with delimiters. Decimal separators are dot, plus comma when
     * comma is not a field separator. Various separators can be present.
     * @param in
     * @param delimiters
     */
    public CSVTokenizer(Reader in, String delimiters) {
	super(in);
	this.delimiters = delimiters;
	decimalSeparators = "."; // US norm
	if (!isTrueDelimiter((int)','))
	    decimalSeparators += ",";
    }

    public String toString() {
	return "CSVTokenizer with: [" + delimiters + "] as fields delimiters and: [" 
	    + decimalSeparators + "] as decimal separators";
    }

    public boolean isTrueDelimiter(int c) {
	for (int i=0; i<delimiters.length(); i++)
	    if (delimiters.codePointAt(i)==c)
		return true;
	return false;
    }

      public boolean isDecimalSeparator(int c) {
	for (int i=0; i<decimalSeparators.length(); i++)
	    if (decimalSeparators.codePointAt(i)==c)
		return true;
	return false;
    }

    /**
     * Newline token
     */
    protected static Object NEWLINE = new Object() {
	    public String toString() {
		return "<newline>";
	    } };

    /**
     * End of file token
     */
    protected static Object EOF = new Object() {
	    public String toString() {
                return "<EOF>";
	    } };

    /**
     * Method to ask for newline
     * @param o an object
     * @return boolean
     */
    public boolean isNewline(Object o) {
	return o == NEWLINE;
    }

    /**
     * Method to ask for end of file
     * @param o an object
     * @return boolean
     */
    public boolean isEOF(Object o) {
	return o == EOF;
    }

    /**
     * the "working" buffer
     */
    protected StringBuffer b = new StringBuffer(80);

    /**
     * append to b
     * @param c the character
     */
    public void bpush(int c) {
        b.append((char)c);
    }

    /**
     * clear b
     * @return the trimmed content of b before clearing
     */
    public String bclear() {
        String result = b.toString().trim();
        b.setLength(0);
        return result;
    }

    /** The tokens read */
    public Object token() {
	int c = next();
	while (c == 32)
	    c = next();
	if (isTrueDelimiter(c))
	    return null; // Empty field
	else if (c == '\n') {
	    return NEWLINE;
	} else if (c == '"') {
	    c = next();
	    return tokenString(c);
	} else if (c == '\\') {
	    return tokenAny(c);
	} else if (c == '-' || isDigit(c) || isDecimalSeparator(c) || c == '+')
	    return tokenNumber(c);
	else if (c == -1) {
	    return EOF;
	}
	else
	    return tokenAny(c);
    }

    // puts back the newline so that token() returns it
    protected boolean isDelimiter(int c) {
	if (isTrueDelimiter(c) || c == -1) 		
	    return true;
	else if (c == '\n') {
	    putback(c);
	    return true;
	}
	else
	    return false;
    }

    /**
     * Get the first number possible, with dot as decimal separator
     * and no spaces when it looks like a number
     * @param c the character
     * @return the content of the buffer "b"
     */
    protected Object tokenNumber(int c) {
	String result = tokenAny(c);

	Matcher m = doublePattern.matcher(result);
	if (m.matches()) {
	    if (isDecimalSeparator((int)','))
		result = result.replace(',', '.');
	    result = spacePattern.matcher(result).replaceAll("");
	}
	return result;
	}

    /**
     * Get the string 
     * @param c the character
     * @return the content of the buffer "b"
     */
    protected Object tokenString(int c) {
	while (true) {
	    if (c == '\\') {
		switch (c = next()) {
		case 'n':
		    bpush('\n');
		    break;
		case 't':
		    bpush('\t');
		    break;
		} // end of switch
		c = next();
	    } // end of if \
	    else if (c == '"') {
		c = next();
		if (c == '"') {
		    bpush(c);
		} else if (isDelimiter(c)) {
		    String result = bclear();
		    if (isDecimalSeparator((int)','))  {
                                Matcher m = doublePattern.matcher(result);
                                if (m.matches()) 
		    result = result.replace(',', '.');
		    }
		    return result;
		}
	    } else if (isAny(c)) {
		bpush(c);
		c = next();
	    } else
		return bclear();
	} // end of while
    }

    /**
     * add "delimited" string to b
     * @param c the character
     * @return the trimmed content of b
     */
    protected String tokenAny(int c) {
	while(!isDelimiter(c)) {
	    bpush(c);
	    c = next();
	}
	return bclear().trim();
    }

    /**
     * A test main method.
     * @param args string array with fileName 
     */
    public static void main(String[] args) {
	try {
	    CSVTokenizer csv =
		new CSVTokenizer(new BufferedReader(new FileReader(args[0])),
				 (args[0].matches(".*_fr\\..*"))?";":",");

	    Object token;

	    while (true) {
		token = csv.token();
		if (csv.isEOF(token)) break;		
		if (csv.isNewline(token)) {
		    System.out.println();
		} else {
		    System.out.print(Util.className(token) + ":[" + token + "] ");
		}
	    }
	} catch (Exception e) {
	    System.out.println(e);
	}
    }        
 }
