package fr.lorvetor.openmap.util.classification;

/**
 * Marks the classifications whose breaks are given by the user (or read from
 * the properties) instead of being computed from the data.
 */
public interface CustomizedClassification {
}
