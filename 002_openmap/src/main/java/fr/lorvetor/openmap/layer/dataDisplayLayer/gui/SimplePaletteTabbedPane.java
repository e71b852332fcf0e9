/*
 * Tabbed pane that, on each updateUI call, leaves the last three tabs by the count at that moment
 * undecorated, with a left line on the third-last.
 */
package fr.lorvetor.openmap.layer.dataDisplayLayer.gui;

import java.util.ArrayList;

import javax.swing.JTabbedPane;

public class SimplePaletteTabbedPane extends JTabbedPane {
	@Override
	public void updateUI() {
		super.updateUI();

		ArrayList<Integer> unDecoratedIndices = new ArrayList<Integer>();
		for (int i = 0; i < 3; i++) {
			unDecoratedIndices.add(getTabCount() - 1 - i);
		}

		SimplePalette.customTabbedPaneUI(this, unDecoratedIndices,
				getTabCount() - 3);
	}
}
