package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;

import java.util.Collections;
import java.util.Comparator;

/**
 * A list of proportional symbols which can be sorted by size, so that the
 * small symbols are drawn over the big ones.
 * 
 * @param <T>
 *            the type of the graphics of the list
 */
@SuppressWarnings("serial")
public class OMSizeableGraphicList<T extends OMGraphic> extends OMGraphicList {

	/** Smaller first: the first graphics of the list are drawn on top. */
	private static final Comparator<OMGraphic> BY_SIZE = new Comparator<OMGraphic>() {
		// Orders by increasing size, so the smallest symbols come first in the list.
		public int compare(OMGraphic g1, OMGraphic g2) {
			return Double.compare(getSize(g1), getSize(g2));
		}
	};

	public OMSizeableGraphicList() {
		super();
	}

	/**
	 * @return the size of a symbol in pixels (OMOffsetable.getSize()), 0 for
	 *         the other graphics
	 */
	protected static double getSize(OMGraphic g) {
		// Graphics that are not OMOffsetable count as size 0, so they sort ahead of every
		// positively sized symbol.
		return (g instanceof OMOffsetable) ? ((OMOffsetable) g).getSize() : 0;
	}

	/**
	 * Sorts the graphics by increasing size: the smallest are drawn last, over
	 * the biggest. The graphics without size (points...) stay in front.
	 */
	public void sort() {
		// Collections.sort is stable, so graphics of equal size keep their relative order. For
		// example, sizes 12, 0, 5 become 0, 5, 12.
		Collections.sort(graphics, BY_SIZE);
	}
}
