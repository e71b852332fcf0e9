/*
 * Builds the editor for a filter expression, with a list of the table's data column names, a grid
 * of buttons (one per RequestFilterDataStorage.RequestElement) and a list of values, all above an
 * ExpressionPanel. Picking a column inserts its name and fills the values list with that column's
 * distinct non-null values in sorted order. Picking a value or pressing a button inserts its text
 * at the caret. Every insertion goes through ExpressionPanel.appendText, which keeps the storage's
 * expression in step with the typed text.
 */
package fr.lorvetor.openmap.dataStorage.expr.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.expr.RequestFilterDataStorage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RequestFilterDataStoragePanel extends JPanel {

	protected I18n i18n = Environment.getI18n();
	protected JList fieldsList;
	protected JList valuesList;
	protected ExpressionPanel exprPanel;

	public RequestFilterDataStoragePanel(
			final RequestFilterDataStorage ds) {
		super();

		setLayout(new BorderLayout());

		fieldsList = new JList(
				(ds.getDataStorage().getDefaultDataTableModel().getDataColumnNames()));
		fieldsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JPanel wrapFieldList = new JPanel(new BorderLayout());
		JLabel labFieldList = new JLabel(i18n.get(this, "dataColumns",
		"Data Columns"));
		wrapFieldList.add(labFieldList, BorderLayout.NORTH);
		JScrollPane sc = new JScrollPane(fieldsList);
		sc.setPreferredSize(new Dimension(200, 150));
		sc.setMaximumSize(new Dimension(200, 150));
		wrapFieldList.add(sc, BorderLayout.CENTER);

		// selecting a column inserts its name and lists its distinct values
		fieldsList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				if (lse.getValueIsAdjusting()) {
					String colName = fieldsList.getSelectedValue().toString();
					exprPanel.appendText(colName);
					// The TreeSet drops duplicates and sorts by natural order. Nulls are skipped
					// because a naturally ordered TreeSet rejects them.
					TreeSet<Object> valuesSet = new TreeSet<Object>();
					for (Object v : ds.getDataStorage()
							.getDefaultDataTableModel().getValues(colName)) {
						if (v != null) {
							valuesSet.add(v);
						}
					}

					// Replaces the list contents each time a column is picked, so the previous
					// column's values disappear.
					valuesList.setListData(valuesSet.toArray());
					try {
						fieldsList.setSelectedIndices(new int[0]);
					} catch (Exception e) {
					}
				}
			}
		});

		valuesList = new JList();
		valuesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JPanel wrapValuesList = new JPanel(new BorderLayout());
		JLabel labValuesList = new JLabel(i18n.get(this, "values",
		"Values"));
		wrapValuesList.add(labValuesList, BorderLayout.NORTH);
		JScrollPane sc2 = new JScrollPane(valuesList);
		sc2.setPreferredSize(new Dimension(200, 150));
		sc2.setMaximumSize(new Dimension(200, 150));
		wrapValuesList.add(sc2, BorderLayout.CENTER);

		// Accepts an optional sign, digits, an optional fraction and an optional exponent with a
		// capital E. So "12.5" and "-3E4" are inserted bare, while "abc" and "1e5" (lower-case e)
		// are wrapped in double quotes.
		final Pattern numberPattern = Pattern
				.compile("[+-]?[0-9]*(\\.[0-9]*)?(E[+-]?[0-9]*)?");

		// non-numeric values are inserted as quoted strings
		valuesList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				if (lse.getValueIsAdjusting()) {
					String s = valuesList.getSelectedValue().toString();
					if (!numberPattern.matcher(s).matches()) {
						s = "\"" + s + "\"";
					}
					exprPanel.appendText(s);
					try {
						valuesList.setSelectedIndices(new int[0]);
					} catch (Exception e) {
					}
				}
			}
		});

		// Three rows, with GridLayout working out the column count from the number of request
		// elements.
		JPanel buttonsPanel = new JPanel(new GridLayout(3, 3));
		for (final RequestFilterDataStorage.RequestElement e : RequestFilterDataStorage.RequestElement.values()) {
			ExprButton b = new ExprButton(e.toString());
			buttonsPanel.add(b);
			b.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					// The surrounding spaces keep the element apart from adjacent column names and
					// values.
					exprPanel.appendText(" " + e.toString() + " ");

				}

			});

		}

		JPanel mainPanel = new JPanel();
		mainPanel.add(wrapFieldList);
		mainPanel.add(buttonsPanel);
		mainPanel.add(wrapValuesList);

		// Two rows tall, built on the storage's column.
		exprPanel = new ExpressionPanel(ds.getColumn(), 2, null);

		add(mainPanel, BorderLayout.CENTER);
		add(exprPanel, BorderLayout.SOUTH);

		setBorder(BorderFactory.createTitledBorder(i18n.get(this, "title",
		"Expression Filter")));
	}

	/**
	 * Enables or disables the execute button and its green flag together.
	 */
	public void setExpressionPanelState(boolean b) {
		exprPanel.setState(b);
	}
}
