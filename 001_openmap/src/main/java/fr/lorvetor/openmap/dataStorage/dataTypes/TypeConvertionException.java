/*
 * Checked exception that fromString throws when text cannot be converted.
 */
package fr.lorvetor.openmap.dataStorage.dataTypes;

@SuppressWarnings("serial")
public class TypeConvertionException extends Exception {

}
