/*
 * Holds the name, pattern and doc text of one expression function, keeping the name in lower case.
 */
package fr.lorvetor.openmap.dataStorage.expr;

public class FunctionDescription {

	private String name;
	private String pattern;
	private String doc;
	public String getName() {
		return name;
	}

	public String getPattern() {
		return pattern;
	}

	public String getDoc() {
		return doc;
	} 

	public FunctionDescription(String name, String pattern, String doc) {
		this.name = name.toLowerCase();
		this.pattern = pattern;
		this.doc = doc;
	}
}
