/*
 * Builds the Swing panel used to compose the expression that fills the new column of an
 * AddColumnDataStorage, and to name that column. Clicking an entry in the data-column list or the
 * geometry-column list, or a function button, appends text to the shared ExpressionPanel, which is
 * the only place the expression is edited. The name field sends each accepted name to the storage
 * on every key release. refresh() reloads both lists from the wrapped storage's default table
 * model and asks the expression panel to update.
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

/**
 * Panel for composing the function that fills the new column
 * @see fr.lorvetor.openmap.dataStorage.expr.AddColumnDataStorage
 */
public class AddColumnPanel extends JPanel {
	/** i18n internationalization module */
	protected I18n i18n = Environment.getI18n();

	/** <code>RefreshableJList</code> displaying data columns of the original DataStorage */
	protected RefreshableJList fieldsList;

	/** <code>RefreshableJList</code> displaying geometrical column of the original DataStorage */
	protected RefreshableJList geoList;

	/** Panel for inputting the function to use on the original DataStorage */
	protected ExpressionPanel exprPanel;

	/** Field for inputting the name of the <b>new</b> column */
	protected JTextField fieldColumnName;


	/** The DataStorage being edited by this panel */
	protected AddColumnDataStorage ds;

	/**
	 * Creates an instance of AddColumnPanel to use for the specified AddColumnDataStorage
	 */
	public AddColumnPanel(AddColumnDataStorage _ds){
		super();
		ds = _ds;
		setLayout(new BorderLayout());

		// Acts only while the selection is adjusting, which is during the click itself, so the
		// column name is appended at that moment. The selection is then cleared so the same entry
		// can be clicked again, and any exception raised while clearing is ignored.
		ListSelectionListener fieldsListListSelectionListener = new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent lse){
				if(lse.getValueIsAdjusting()){
					exprPanel.appendText(fieldsList.getSelectedValue().toString(), true);
					try {
						fieldsList.setSelectedIndices(new int[0]);
					}
					catch(Exception e){/* => ignore */}
				}
			}
		};
		// The list starts with the data column names of the wrapped storage's default table model;
		// refresh() reloads them later.
		fieldsList = new RefreshableJList(fieldsListListSelectionListener,
				ds.getDataStorage().getDefaultDataTableModel().getDataColumnNames());

		// Same behaviour as the data-column listener, but it inserts geometry column names.
		ListSelectionListener geoListListSelectionListener = new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent lse){
				if(lse.getValueIsAdjusting()){
					exprPanel.appendText(geoList.getSelectedValue().toString(), true);
					try {
						geoList.setSelectedIndices(new int[0]);
					}
					catch(Exception e){/* => ignore */}
				}
			}
		};
		geoList = new RefreshableJList(geoListListSelectionListener,
				ds.getDataStorage().getDefaultDataTableModel().getOMColumnNames());

		JScrollPane sc = new JScrollPane(fieldsList);
		sc.setPreferredSize(new Dimension(200,150));
		sc.setMaximumSize(new Dimension(200,150));

		JScrollPane scGeo = new JScrollPane(geoList);
		scGeo.setPreferredSize(new Dimension(200,150));
		scGeo.setMaximumSize(new Dimension(200,150));

		// Adds one tab per function category and one fixed-size button per function in it, with
		// the function's doc as the button's tooltip.
		final JTabbedPane panButtons = new JTabbedPane();
		JPanel panCat;
		JButton b;
		for (FunctionDescriptionList l: Function.getDescriptions()) {
			panCat = new JPanel();
			ComponentSizer.fixComponentSize(panCat, new Dimension(380,130));
			panButtons.addTab(l.getCategory(), panCat);
			for (final FunctionDescription f: l) {
				b = new ExprButton(f.getName());
				b.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent event){
						// The spaces on both sides keep the inserted call apart from the text
						// around it; a function named N with pattern P inserts " NP ".
						exprPanel.appendText(" "+f.getName()+f.getPattern()+" ");
					}
				});
				panCat.add(b);
				ComponentSizer.fixComponentSize(b, new Dimension(90,20));
				b.setToolTipText(f.getDoc());
			}
		}

		JPanel panCenter = new JPanel();
		JPanel wrapFieldsList = new JPanel(new BorderLayout());
		wrapFieldsList.add(new JLabel(i18n.get(this, "dataColumns", "Data columns")), BorderLayout.NORTH);
		wrapFieldsList.add(sc, BorderLayout.CENTER);
		panCenter.add(wrapFieldsList);
		JPanel wrapGeoList = new JPanel(new BorderLayout());
		wrapGeoList.add(new JLabel(i18n.get(this, "geometryColumns", "Geometry columns")), BorderLayout.NORTH);
		wrapGeoList.add(scGeo, BorderLayout.CENTER);
		panCenter.add(wrapGeoList);
		panCenter.add(panButtons);

		Box panNewCol = Box.createVerticalBox();
		panNewCol.add(new JLabel(i18n.get(this, "nameOfTheNewColumn", "New Column")));
		fieldColumnName = new JTextField(10);
		panNewCol.add(fieldColumnName);
		fieldColumnName.setText(ds.getAddedColumnName());
		JButton showDocs = new JButton(i18n.get(this, "showDoc", "Show doc"));
		panNewCol.add(showDocs);

		showDocs.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// The HTML documentation is rebuilt and shown in a fresh 800x600 scrolling view on
				// every click.
				JEditorPane docText = new JEditorPane("text/html", Function.getFunctionsDocs());
				docText.setEditable(false);
				JScrollPane docPanel = new JScrollPane(docText);
				ComponentSizer.fixComponentSize(docPanel, new Dimension(800,600));
				JOptionPane.showMessageDialog(AddColumnPanel.this, docPanel, i18n.get(this, "functionDoc", "Functions Documentation"), JOptionPane.INFORMATION_MESSAGE);
			}
		});

		add(panCenter, BorderLayout.CENTER);

		/* Ajout d'un détecteur d'évènement de frappe de touche sur la zone de saisie du nom de la nouvelle colonne
		 * pour éviter la saisie de nom de colonne déjà utilisé.
		 */
		fieldColumnName.addKeyListener(new KeyListener(){
			public void keyTyped(KeyEvent event) {}
			public void keyPressed(KeyEvent event) {}
			public void keyReleased(KeyEvent event) {
				// Runs after every keystroke. A name the storage already uses shows an error
				// dialog and is not sent to the storage, so the storage keeps the last accepted
				// name.
				if(ds.isAnExistingColumnName(fieldColumnName.getText())) {
					JOptionPane.showMessageDialog(null, i18n.get(this, "alreadyUsedColumnName", "Column name already used"), fieldColumnName.getText(), JOptionPane.ERROR_MESSAGE);
				} else {
					int caretPos = fieldColumnName.getCaretPosition();
					// The field shows the value that setAddedColumnName returns, not the raw
					// input, and the caret is put back so typing continues at the same place.
					fieldColumnName.setText(ds.setAddedColumnName(fieldColumnName.getText()));
					fieldColumnName.setCaretPosition(caretPos);
				}
			}
		});

		// Created last, but the listeners above use exprPanel only when events arrive, and that
		// happens after the constructor has returned.
		exprPanel = new ExpressionPanel(ds, 3);
		// Index 0 puts the new-column name box before the expression panel's own components.
		exprPanel.add(panNewCol, 0);
		add(exprPanel, BorderLayout.SOUTH);

		setBorder(BorderFactory.createTitledBorder(i18n.get(this, "title", "Expression DS")));
	}

	/** Allows to disable the <code>ExpressionPanel</code> used by this <code>AddColumnPanel</code> */
	public void setExpressionPanelState(boolean b){
		// Passes the flag straight to the expression panel; the column lists and function buttons
		// are not affected.
		exprPanel.setState(b);
	}

	/**
	 * Refresh the data displayed in this <code>AddColumnPanel</code>
	 */
	public void refresh(){
		// Both lists are reloaded from the default table model, so columns added or removed in the
		// wrapped storage appear here.
		fieldsList.init(ds.getDataStorage().getDefaultDataTableModel().getDataColumnNames());
		geoList.init(ds.getDataStorage().getDefaultDataTableModel().getOMColumnNames());
		exprPanel.updateExpression();
	}
}
