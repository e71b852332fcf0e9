/*
 * Builds the editing panel for a filter column: a list of the source table's column names, a 3×3
 * grid of operator buttons and a list of distinct values, all of which insert text into the
 * ExpressionPanel placed at the bottom. Clicking a column name appends it and loads that column's
 * sorted, non-null values into the values list. Clicking a value appends it, quoted unless it
 * looks numeric. The listeners use exprPanel, which is created last in init, so they depend on
 * user events arriving after init has finished. refresh reloads the column names once the data
 * storage has a table model.
 */
package fr.lorvetor.openmap.dataStorage.expr;

import com.bbn.openmap.Environment;

import fr.lorvetor.openmap.dataStorage.expr.gui.ColumnPanel;
import fr.lorvetor.openmap.dataStorage.expr.gui.EditorPanel;
import fr.lorvetor.openmap.dataStorage.expr.gui.ExprButton;
import fr.lorvetor.openmap.dataStorage.expr.gui.ExpressionPanel;
import fr.lorvetor.openmap.gui.RefreshableJList;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.HorizontalThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
class FilterColumnPanel extends ColumnPanel {

	protected RefreshableJList fieldsList;
	protected JList<Object> valuesList;
	protected ExpressionPanel exprPanel;

	public FilterColumnPanel(FilterColumn column, JComponent executeControlPanel) {
		super(column, executeControlPanel);
	}
	
	@Override
	protected void init(JComponent execButtonPanel) {
		RequestFilterDataStorage ds = (RequestFilterDataStorage)(RequestFilterDataStorage) column.getExprDataStorage();
		ListSelectionListener fieldsListSelectionListener = new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent lse) {
				if (lse.getValueIsAdjusting()) {
					String colName = fieldsList.getSelectedValue().toString();
					exprPanel.appendText(colName, true);
					// A TreeSet sorts and de-duplicates the values, so they must be mutually
					// comparable. Nulls are skipped because a naturally ordered TreeSet rejects
					// them.
					TreeSet<Object> valuesSet = new TreeSet<Object>();
					for (Object v : ds.getDataStorage().getDefaultDataTableModel().getValues(colName)) {
						if (v != null) valuesSet.add(v);
					}
					valuesList.setListData(valuesSet.toArray());
					// Clearing the selection lets the same column be clicked again to append it a
					// second time. Any exception from the clear is ignored.
					try { fieldsList.setSelectedIndices(new int[]{}); } catch (Exception e) {}
				}
			}
		};
		// With a null name list the field list starts empty, and refresh() fills it later.
		fieldsList = new RefreshableJList(fieldsListSelectionListener, (ds == null || ds.getDataStorage() == null || ds.getDataStorage().getDefaultDataTableModel() == null) ? null : ds.getDataStorage().getDefaultDataTableModel().getDataColumnNames());
		fieldsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JPanel wrapFieldList = new JPanel(new BorderLayout());
		JLabel labFieldList = new JLabel(Environment.getI18n().get(EditorPanel.class, "dataColumns", "Data Columns"));
		wrapFieldList.add(labFieldList, BorderLayout.NORTH);
		JScrollPane sc = new JScrollPane(fieldsList);
		sc.setPreferredSize(new Dimension(200, 150));
		sc.setMaximumSize(new Dimension(200, 150));
		wrapFieldList.add(sc, BorderLayout.CENTER);

		valuesList = new JList<Object>();
		valuesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JPanel wrapValuesList = new JPanel(new BorderLayout());
		JLabel labValuesList = new JLabel(Environment.getI18n().get(EditorPanel.class, "values", "Values"));
		wrapValuesList.add(labValuesList, BorderLayout.NORTH);
		JScrollPane sc2 = new JScrollPane(valuesList);
		sc2.setPreferredSize(new Dimension(200, 150));
		sc2.setMaximumSize(new Dimension(200, 150));
		wrapValuesList.add(sc2, BorderLayout.CENTER);
		// A value that matches this pattern is inserted bare, and anything else is wrapped in
		// double quotes. For example, 12.5 stays 12.5, while Paris becomes "Paris".
		final Pattern numberPattern = Pattern.compile("[+-]?[0-9]*(.[0-9]*)?(E[+-]?[0-9]*)?");
		valuesList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent lse) {
				if (lse.getValueIsAdjusting()) {
					String s = valuesList.getSelectedValue().toString();
					if (!numberPattern.matcher(s).matches()) s = "\"" + s + "\"";
					exprPanel.appendText(s);
					try { fieldsList.setSelectedIndices(new int[]{}); } catch (Exception e) {}
				}
			}
		});

		JPanel buttonsPanel = new JPanel(new GridLayout(3, 3));
		// Each RequestElement constant gets one button that appends its text padded with a space
		// on each side, so that the tokens stay separated in the expression.
		for (final RequestFilterDataStorage.RequestElement e : RequestFilterDataStorage.RequestElement.values()) {
			ExprButton b = new ExprButton(e.toString());
			buttonsPanel.add(b);
			b.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					exprPanel.appendText(" " + e.toString() + " ");
				}
			});
		}

		JPanel editorPan = new JPanel();
		editorPan.add(wrapFieldList);
		editorPan.add(buttonsPanel);
		editorPan.add(wrapValuesList);

		// The help editor sits in a collapsible panel that starts collapsed, with the expression
		// panel below it always visible.
		ThematicConfPanel panel = new HorizontalThematicConfPanel(Environment.getI18n().get(EditorPanel.class, "editor", "Editor Help"), false);
		panel.setContent(editorPan);
		panel.collapse();
		panel.setButtonColor(new Color(0xdd, 0xe4, 0xdd));
		JPanel wrapPanel = new JPanel();
		wrapPanel.add(Box.createHorizontalStrut(10));
		wrapPanel.add(panel);
		wrapPanel.add(Box.createHorizontalStrut(10));

		add(wrapPanel, BorderLayout.CENTER);
		
		// exprPanel is created after the listeners that dereference it. This is fine because they
		// only fire later, on user input.
		exprPanel = new ExpressionPanel(ds.getColumn(), 2, execButtonPanel);
		add(exprPanel, BorderLayout.SOUTH);

	}

	@Override
	public void setExpressionPanelState(boolean b) {
		exprPanel.setState(b);
	}
	
	@Override
	public void refresh() {
		RequestFilterDataStorage ds = (RequestFilterDataStorage)(RequestFilterDataStorage) column.getExprDataStorage();
		// With no table model yet, the list keeps its current content.
		if (ds == null || ds.getDataStorage() == null || ds.getDataStorage().getDefaultDataTableModel() == null) return;
		fieldsList.setListData(ds.getDataStorage().getDefaultDataTableModel().getDataColumnNames());
	}
}
