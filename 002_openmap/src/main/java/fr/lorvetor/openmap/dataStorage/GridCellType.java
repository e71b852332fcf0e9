package fr.lorvetor.openmap.dataStorage;

/**
 * An enumeration to define the position of a point in a grid.
 * 
 */
enum GridCellType {
	/**
	 * The declaration order fixes ordinal() and compareTo: BORDER, then FRONTIER, then MIDDLE.
	 */
	BORDER, FRONTIER, MIDDLE
};
