package fr.lorvetor.openmap.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays out pairs of a label and a field, one pair per row: the labels (added
 * with the constraint "label") in the left column, the fields (added with
 * "field") in the right one, which takes the remaining width.
 */
public class LabeledPairLayout implements LayoutManager {

	protected List<Component> labels = new ArrayList<Component>();
	protected List<Component> fields = new ArrayList<Component>();

	protected int xGap = 5;
	protected int yGap = 3;

	/**
	 * Any constraint other than "label", null included, makes the component a field. The i-th
	 * label and the i-th field added share row i.
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {
		if ("label".equals(name)) {
			labels.add(comp);
		} else {
			fields.add(comp);
		}
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		labels.remove(comp);
		fields.remove(comp);
	}

	private int labelsWidth() {
		int w = 0;
		for (Component c : labels) {
			w = Math.max(w, c.getPreferredSize().width);
		}
		return w;
	}

	/**
	 * A row is as tall as the taller of its label and field. When the lists differ in length, a
	 * row may hold only one of them.
	 */
	private int rowHeight(int row) {
		int h = 0;
		if (row < labels.size()) {
			h = labels.get(row).getPreferredSize().height;
		}
		if (row < fields.size()) {
			h = Math.max(h, fields.get(row).getPreferredSize().height);
		}
		return h;
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		int fieldsWidth = 0;
		for (Component c : fields) {
			fieldsWidth = Math.max(fieldsWidth, c.getPreferredSize().width);
		}
		int rows = Math.max(labels.size(), fields.size());
		int height = 0;
		for (int i = 0; i < rows; i++) {
			// The gap goes only between rows: three rows 20 high give 20 + 23 + 23 = 66.
			height += rowHeight(i) + (i > 0 ? yGap : 0);
		}
		Insets insets = parent.getInsets();
		return new Dimension(insets.left + labelsWidth() + xGap + fieldsWidth + insets.right,
				insets.top + height + insets.bottom);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	@Override
	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int labelsWidth = labelsWidth();
		int fieldsX = insets.left + labelsWidth + xGap;
		// The fields get the width left after the labels column and the gap, or 0 when the parent
		// is narrower than that.
		int fieldsWidth = Math.max(0, parent.getWidth() - fieldsX - insets.right);
		int y = insets.top;
		int rows = Math.max(labels.size(), fields.size());
		for (int i = 0; i < rows; i++) {
			int h = rowHeight(i);
			if (i < labels.size()) {
				labels.get(i).setBounds(insets.left, y, labelsWidth, h);
			}
			if (i < fields.size()) {
				fields.get(i).setBounds(fieldsX, y, fieldsWidth, h);
			}
			y += h + yGap;
		}
	}
}
