package fr.lorvetor.openmap.dataStorage.gui;

import fr.lorvetor.openmap.dataStorage.SelectionDataStorage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Cette classe permet de personnaliser les entêtes de colonne et permet de
 * colorier la colonne correspondant aux échantillons de la sélection courante
 * 
 */
@SuppressWarnings("serial")
public class ColumnHeaderRenderer extends JPanel implements TableCellRenderer {
	private SelectionDataStorage selectionDataStorage = null;

	/**
	 * Index de la première colonne coloriée ; les colonnes précédentes sont
	 * ignorées
	 */
	private int initcol = -1;
	private JPanel panel = null;

	/**
	 * Construction de la classe
	 * 
	 * @param ds
	 * @param initcol
	 */
	public ColumnHeaderRenderer(SelectionDataStorage ds, int initcol) {
		// initcol is the first view column that takes a selection color.
		this.selectionDataStorage = ds;
		this.initcol = initcol;
		setOpaque(true);
		setLayout(new GridLayout(0, 1, 5, 5));
		setForeground(UIManager.getColor("TableHeader.foreground"));
		setBackground(UIManager.getColor("TableHeader.background"));
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));

		panel = new JPanel();
		panel.setLayout(new GridLayout(0, 1));
		panel.setOpaque(true);
		panel.setForeground(UIManager.getColor("TableHeader.foreground"));
		panel.setBackground(UIManager.getColor("TableHeader.background"));
		add(panel);
	}

	/**
	 * Récupération de la cellule correspondante en modifiant le texte et la
	 * couleur de fond de celle-ci
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
		// The same component renders every header cell, so the labels from the previous call are
		// removed first.
		panel.removeAll();
		panel.invalidate();
		// View column c uses colors[c - initcol]. For example, with initcol 2, column 3 uses
		// colors[1]. Columns before initcol or past the end of the list get no color here.
		ArrayList<Color> colors = selectionDataStorage
				.getSelectionColors(selectionDataStorage.getCurrentSelection());

		panel.setFont(table.getFont());

		// on détermine la couleur
		if (colors != null && vColIndex >= initcol
				&& ((vColIndex - initcol) < colors.size())) {
			panel.setBackground(colors.get(vColIndex - initcol));
		}

		// we need text to be able to have multiple lines
		String text = (value == null) ? "" : value.toString();
		// The value is split on line breaks so that each line gets its own label. A null value
		// gives no lines.
		BufferedReader reader = new BufferedReader(new StringReader(text));
		ArrayList<String> values = new ArrayList<String>();

		try {
			String line;
			while ((line = reader.readLine()) != null) {
				values.add(line);
			}
		} catch (Exception e ) {
			e.printStackTrace();
		}

		// построчно добавляем лейблы
		int height = 15;
		// Width adds up every label's width rather than taking the widest. For example, two lines
		// each 40 wide and 16 high give width -15+80=65 and height 15+32=47.
		int width = -15;
		for (int i = 0; i < values.size(); i++) {
			String thisRow = (String) values.get(i);
			JLabel label = new JLabel(thisRow, null, 0);
			label.setOpaque(true);
			label.setFont(table.getFont());

			panel.add(label);
			height += label.getMinimumSize().getHeight();
			width += label.getMinimumSize().getWidth();
			// красим лейбл текущим цветом
			if ((colors != null) && (vColIndex >= initcol)
					&& ((vColIndex - initcol) < colors.size())) {
				label.setBackground(colors.get(vColIndex - initcol));
			}
		}

		// Setting both the minimum and preferred sizes lets the header grow with the number of
		// lines.
		setMinimumSize(new Dimension(width, height));
		setPreferredSize(new Dimension(width, height));

		return this;
	}
}
