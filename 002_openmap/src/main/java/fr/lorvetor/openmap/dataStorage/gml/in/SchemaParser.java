/*
 * Empty SAX handler; parsing with it reacts to no events.
 */
package fr.lorvetor.openmap.dataStorage.gml.in;

import org.xml.sax.helpers.DefaultHandler;

public class SchemaParser extends DefaultHandler {
}
