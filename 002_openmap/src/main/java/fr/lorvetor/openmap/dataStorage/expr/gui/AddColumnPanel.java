/*
 * Builds the editor for a computed column. It shows two lists, one of the table's data column
 * names and one of its geometry column names, a tab of buttons for each function category, a field
 * for the new column's name and an ExpressionPanel at the bottom. Clicking a list entry or a
 * function button inserts text at the expression's caret through ExpressionPanel.appendText, which
 * also passes the text on to the storage. Each accepted edit in the name field is written straight
 * to the storage's column, and refresh reloads both lists from the current table model.
 */
package fr.lorvetor.openmap.dataStorage.expr.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.expr.AddColumnDataStorage;
import fr.lorvetor.openmap.dataStorage.expr.Function;
import fr.lorvetor.openmap.dataStorage.expr.FunctionDescription;
import fr.lorvetor.openmap.dataStorage.expr.FunctionDescriptionList;
import fr.lorvetor.openmap.gui.RefreshableJList;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddColumnPanel extends JPanel {

	protected I18n i18n = Environment.getI18n();
	protected RefreshableJList fieldsList;
	protected RefreshableJList geoList;
	protected ExpressionPanel exprPanel;
	protected JTextField fieldColumnName;
	/**
	 * Supplies the table model for both lists and the column whose name and expression this panel
	 * edits.
	 */
	protected AddColumnDataStorage ds;

	public AddColumnPanel(AddColumnDataStorage _ds) {
		super();

		ds = _ds;

		setLayout(new BorderLayout());

		// Acts only on adjusting events, which a click on the list produces. The chosen name is
		// inserted at the caret, then the selection is cleared so the same entry can be picked
		// again, and any exception from clearing is ignored. exprPanel is assigned near the end of
		// this constructor, so the listener relies on running only after construction, as user
		// clicks do.
		ListSelectionListener fieldsListListSelectionListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				if (lse.getValueIsAdjusting()) {
					exprPanel.appendText(fieldsList.getSelectedValue()
							.toString());
					try {
						fieldsList.setSelectedIndices(new int[0]);
					} catch (Exception e) {
					}
				}
			}
		};
		fieldsList = new RefreshableJList(fieldsListListSelectionListener, ds
				.getDataStorage().getDefaultDataTableModel().getDataColumnNames());

		ListSelectionListener geoListListSelectionListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				if (lse.getValueIsAdjusting()) {
					exprPanel.appendText(geoList.getSelectedValue().toString());
					try {
						geoList.setSelectedIndices(new int[0]);
					} catch (Exception e) {
					}
				}
			}
		};
		// Geometry columns get their own list with the same insert-then-clear behaviour.
		geoList = new RefreshableJList(geoListListSelectionListener, ds
				.getDataStorage().getDefaultDataTableModel().getOMColumnNames());

		JScrollPane sc = new JScrollPane(fieldsList);
		// Both lists are fixed to 200x150 so they line up side by side.
		sc.setPreferredSize(new Dimension(200, 150));
		sc.setMaximumSize(new Dimension(200, 150));

		JScrollPane scGeo = new JScrollPane(geoList);
		scGeo.setPreferredSize(new Dimension(200, 150));
		scGeo.setMaximumSize(new Dimension(200, 150));

		JTabbedPane panButtons = new JTabbedPane();

		// one tab per function category, one button per function
		for (final FunctionDescriptionList l : Function.getDescriptions()) {

			JPanel panCat = new JPanel();
			ComponentSizer.fixComponentSize(panCat, new Dimension(380, 130));
			panButtons.addTab(l.getCategory(), panCat);

			for (final FunctionDescription f : l) {
				JButton b = new ExprButton(f.getName());

				// Inserts the function name followed by its pattern, padded with spaces.
				// appendText then places the caret just after the first '(': for a text of " f(x)
				// " inserted at caret 5, '(' is at index 2, so the caret lands at 5+3=8, inside
				// the parentheses.
				b.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent arg0) {
						exprPanel.appendText(" " + f.getName()+f.getPattern()+ " ");						
					}
				});
				panCat.add(b);
				ComponentSizer.fixComponentSize(b, new Dimension(90, 20));
				b.setToolTipText(f.getDoc());
			}

		}

		JPanel panCenter = new JPanel();
		JPanel wrapFieldsList = new JPanel(new BorderLayout());
		wrapFieldsList.add(new JLabel(i18n.get(this,"dataColumns","Data columns")), BorderLayout.NORTH);
		wrapFieldsList.add(sc, BorderLayout.CENTER);
		panCenter.add(wrapFieldsList);

		JPanel wrapGeoList = new JPanel(new BorderLayout());
		wrapGeoList.add(new JLabel(i18n.get(this,"geometryColumns","Geometry columns")), BorderLayout.NORTH);
		wrapGeoList.add(scGeo, BorderLayout.CENTER);
		panCenter.add(wrapGeoList);

		panCenter.add(panButtons);

		Box panNewCol = Box.createVerticalBox();
		panNewCol.add(new JLabel(i18n.get(this, "nameOfTheNewColumn", "New Column")));
		
		fieldColumnName = new JTextField(10);
		panNewCol.add(fieldColumnName);
		fieldColumnName.setText(ds.getColumn().getName());
		
		JButton showDocs = new JButton(i18n.get(this,"showDoc","Show doc"));
		panNewCol.add(showDocs);
		showDocs.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent ae) {				
				// The HTML documentation is fetched on every click and shown read-only in a scroll
				// pane fixed at 800x600.
				JEditorPane docText = new JEditorPane("text/html", Function.getFunctionsDocs());
				docText.setEditable(false);				
				JScrollPane docPanel = new JScrollPane(docText);
				ComponentSizer.fixComponentSize(docPanel, new Dimension(800, 600));
				JOptionPane.showMessageDialog(AddColumnPanel.this, docPanel, i18n.get(this,"functionDoc","Functions Documentation"), JOptionPane.INFORMATION_MESSAGE);
			}});

		add(panCenter, BorderLayout.CENTER);
		
		fieldColumnName.addKeyListener(new KeyListener(){
			public void keyTyped(KeyEvent arg0) {
				
			}
			public void keyPressed(KeyEvent arg0) {			
				
			}
			// Runs on every key release. If the text matches an existing column name, an error
			// dialog appears and the column keeps its previous name. Otherwise the text is passed
			// to setName, and whatever setName returns replaces the field's text.
			public void keyReleased(KeyEvent arg0) {
				
				if(ds.isAnExistingColumnName(fieldColumnName.getText())){
					JOptionPane.showMessageDialog(null, i18n.get(this, "alreadyUsedColumnName", 
					"Column name already used"), fieldColumnName.getText(), JOptionPane.ERROR_MESSAGE);
				}else{
					// setText can move the caret, so its position is saved and restored to let
					// typing in the middle of the name continue in place.
					int caretPos = fieldColumnName.getCaretPosition();						
					fieldColumnName.setText(ds.getColumn().setName(fieldColumnName.getText()));
					fieldColumnName.setCaretPosition(caretPos);
				}
				
			}});

		// The panel is three rows tall and built on the storage's column. The name box goes in at
		// index 0 so it comes before the expression controls.
		exprPanel = new ExpressionPanel(ds.getColumn(), 3, null);
		exprPanel.add(panNewCol,0);
		add(exprPanel, BorderLayout.SOUTH);

		setBorder(BorderFactory.createTitledBorder(i18n.get(this,
				"title", "Expression DS")));
		
	}

	public void setExpressionPanelState(boolean b) {
		exprPanel.setState(b);
	}

	/**
	 * Reloads both name lists from the current table model and resyncs the storage's expression
	 * with the text area.
	 */
	public void refresh(){
		fieldsList.init(ds.getDataStorage().getDefaultDataTableModel().getDataColumnNames());
		geoList.init(ds.getDataStorage().getDefaultDataTableModel().getOMColumnNames());
		exprPanel.updateExpression();
		
	}

}
