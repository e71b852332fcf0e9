/*
 * Declares an empty public class with no fields or methods.
 */
package fr.lorvetor.openmap.dataStorage.gml.out;

public class GMLFactory {
}
