package fr.lorvetor.openmap.dataStorage.expr;

import java.util.ArrayList;

/**
 * A list of function descriptions belonging to one category.
 *
 */
public class FunctionDescriptionList extends ArrayList<FunctionDescription> {
	private String category;

	/**
	 * The category is fixed here. The list starts empty.
	 */
	public FunctionDescriptionList(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}
}
