package fr.lorvetor.openmap.util.classification;

/**
 * Marks the classifications where each distinct value of the data is a class:
 * their number of classes is given by the data.
 */
public interface DiscreteClassification {
}
