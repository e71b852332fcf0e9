package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.Contours;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.expr.Column;
import fr.lorvetor.openmap.dataStorage.expr.ExprAndValueManagement;
import fr.lorvetor.openmap.dataStorage.expr.ExprDataStorage;
import fr.lorvetor.openmap.gui.RefreshableStringComboBox;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ContoursPanel extends JPanel implements ExprDataStorage {
	
	private Contours 		contours;
	
	/**
	 * The pane used to display all iso value controls
	 */
	private	Box 		isoValuesPan;
	
	/**
	 * A list of all the iso values to be contoured
	 */
	private ArrayList<JSpinner> 	isoSpinners;
	
	/**
	 * A list of all the iso values that are expressions of data columns
	 * to be contoured
	 */
	private ArrayList<ExprAndValueManagement> 	isoExpressions;

	/**
	 * The JComboBox that allows to select the triangular grid data column
	 * used to compute the contours.
	 */
	private	RefreshableStringComboBox  comboColumns;
	
	/**
	 * Controls the Creation of contours.	
	 * First part allows to select a triangular grid column  ; <br>
	 * Second allows to create isolines ; <br>
	 * Third allows to create iso polygons.
	 * 
	 * @param	contours
	 * 			the object used to create the contours
	 */
	public ContoursPanel(Contours contours) {
		
		this.contours = contours;
		
		isoSpinners = new ArrayList<>();
		isoExpressions = new ArrayList<>();

		ActionListener comboActionListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				Debug.message("Contours", "setDataColumnName_012 " + ((JComboBox)arg0.getSource()).getSelectedItem().toString());
				ContoursPanel.this.contours.setDataColumnName_012(((JComboBox)arg0.getSource()).getSelectedItem().toString()) ;

			}
		};
		
		comboColumns = new RefreshableStringComboBox(comboActionListener, contours.getDataColumnNamesForTriangularGrid(), contours.getDataColumnName());
		
		I18n i18n = Environment.getI18n();
		
		JButton addIsoValueButton = new JButton(i18n.get(this, "addIso", "+"));
		JButton rmIsoValueButton = new JButton(i18n.get(this, "rmIso", "-"));
		
		addIsoValueButton.setBackground(Color.gray);
		rmIsoValueButton.setBackground(Color.gray);
		
		addIsoValueButton.setOpaque(false);
		rmIsoValueButton.setOpaque(false);
		
		addIsoValueButton.addActionListener(new ActionListener() {						
			@Override
			public void actionPerformed(ActionEvent arg0) {
				addIsoValueControl(1d, true);
				updateUI();
			}
		});
		
		rmIsoValueButton.addActionListener(new ActionListener() {						
			@Override
			public void actionPerformed(ActionEvent arg0) {
				rmIsoSpinner();
			}
		});
		
		final JCheckBox	allowExpressionsCB = new JCheckBox(i18n.get(this, "allowExpressions", "Allow Expressions"));
		allowExpressionsCB.setSelected(contours.doesAllowExpressions());
		
		allowExpressionsCB.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent arg0) {
				boolean b = allowExpressionsCB.isSelected();
				if (b != ContoursPanel.this.contours.doesAllowExpressions()) {
					ContoursPanel.this.contours.setAllowExpressions(b);
					alignExpressionsAndValues(b);
					updateValuesAndGUI();
				}
			}
		});
		
		JPanel addIsoValuePanel = new JPanel();
		addIsoValuePanel.add(addIsoValueButton);
		addIsoValuePanel.add(rmIsoValueButton);
		addIsoValuePanel.add(Box.createRigidArea(new Dimension(15,0)));
		addIsoValuePanel.add(allowExpressionsCB);
		
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		JPanel	wrapCombo = new JPanel();
		wrapCombo.add(comboColumns);
		add(wrapCombo);
		
		JPanel linesPanel = new JPanel();
		JPanel polysPanel = new JPanel();
		
		final JCheckBox checkLines = new JCheckBox(i18n.get(this, "withlines", "with lines"));
		final JTextField fieldLinesName = new JTextField("", 15);
		final JCheckBox checkPolys =  new JCheckBox(i18n.get(this, "withpolys", "with polygons"));
		final JTextField fieldPolysName = new JTextField("", 15);
		
		linesPanel.add(checkLines);
		
		JLabel linesLabName = new JLabel(i18n.get(this, "linename", "Lines name:"));
		linesPanel.add(linesLabName);
		linesPanel.add(fieldLinesName);
		
		polysPanel.add(checkPolys);
		
		JLabel polysLabName = new JLabel(i18n.get(this, "polyname", "Polygons name:"));
		polysPanel.add(polysLabName);
		polysPanel.add(fieldPolysName);
		
		add(linesPanel);
		add(polysPanel);
		
		checkLines.setSelected(contours.isWithLines());
		checkPolys.setSelected(contours.isWithPolygons());
		
		fieldLinesName.setText(contours.getContourColumnName());
		fieldPolysName.setText(contours.getIsoPolyColumnName());
		
		Dimension dim = new Dimension(150, 25);
		ComponentSizer.fixComponentSize(checkLines, dim);
		ComponentSizer.fixComponentSize(checkPolys, dim);
		
		dim = new Dimension(80, 25);
		ComponentSizer.fixComponentSize(linesLabName, dim);
		ComponentSizer.fixComponentSize(polysLabName, dim);
		
		isoValuesPan = Box.createVerticalBox();
		add(isoValuesPan);
				
		for (double value : contours.getContoursValues())
			addIsoValueControl(value, false);
		
		JPanel buttonsPanel = new JPanel();
		ExecuteControlPanel ecp = new ExecuteControlPanel(contours);
		contours.setExecuteControlPanel(ecp);
		buttonsPanel.add(ecp);
		
		
		add(addIsoValuePanel);
		add(buttonsPanel);
		
		checkLines.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent arg0) {
				ContoursPanel.this.contours.setWithLines(checkLines.isSelected());
			}
		});
		
		checkPolys.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent arg0) {
				ContoursPanel.this.contours.setWithPolygons(checkPolys.isSelected());
			}
		});
	}
	
	/**
	 * Used to add a value in the gui
	 * @param val
	 * 			the value to add, shown as an expression or in a spinner.
	 * 
	 * @param addToValues
	 * 			<B>true</B> if the new value will be added to the contours values<br>
	 * 			<B>false</B> if this is initialization and only the gui needs the values
	 * 			in the contours values
	 */
	private void addIsoValueControl(double val, boolean addToValues) {
		JPanel wrap = new JPanel();
		if (contours.doesAllowExpressions()) {
			ExprAndValueManagement exprManagement = new ExprAndValueManagement(this);
			exprManagement.setExpr("" + val);
			wrap.add(exprManagement.getGUI(null));
			isoExpressions.add(exprManagement);
		} else {
			if (Double.isNaN(val))
				val = 0d;
			double step = 1.0;
			double min = - Double.MAX_VALUE;
			double max = Double.MAX_VALUE;
			JSpinner spinner = new JSpinner(new SpinnerNumberModel(val, min, max, step));
			isoSpinners.add(spinner);
			spinner.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent arg0) {
					updateValuesAndGUI();
				}
			});
			ComponentSizer.fixComponentSize(spinner, new Dimension(120, 25));
			wrap.add(spinner);
		}
		if (addToValues)
			contours.getContoursValues().add(val);
		isoValuesPan.add(wrap);
	}
	
	/**
	 * Used to remove the last iso value control
	 */
	private void rmIsoSpinner() {
		if (contours.doesAllowExpressions()) {
			if (isoExpressions.isEmpty())
				return;
			isoExpressions.remove(isoExpressions.get(isoExpressions.size() - 1));
		} else {
			if (isoSpinners.isEmpty())
				return;
			isoSpinners.remove(isoSpinners.get(isoSpinners.size() - 1));
		}
		updateValuesAndGUI();
	}
	
	/**
	 * This method should be called when the allowExpressionsCB changes its value.
	 * It updates the expression controls or the spinners using the
	 * contours values.
	 * @param newAllowExpression
	 * 			true if an expression must be added for each value, false if a spinner
	 * 			must be added for each value.
	 */
	private void alignExpressionsAndValues(boolean newAllowExpression) {
		if (newAllowExpression) {
			ArrayList<Double> values = contours.getContoursValues();
			for (int i = 0; i < Math.min(values.size(), isoExpressions.size()); i++)
				if (isoExpressions.get(i).getValue() != values.get(i)) {
					ExprAndValueManagement exprManagement = new ExprAndValueManagement(this);
					exprManagement.setExpr("" + values.get(i));
					isoExpressions.set(i, exprManagement);
				}
			switch (Integer.signum(values.size() - isoExpressions.size())) {
			case -1:
				while (isoExpressions.size() > values.size())
					isoExpressions.remove(isoExpressions.size() - 1);
				break;
			case 1:
				for (int i = isoExpressions.size(); i < values.size(); i++) {
					double val = values.get(i);
					ExprAndValueManagement exprManagement = new ExprAndValueManagement(this);
					exprManagement.setExpr("" + val);
					isoExpressions.add(exprManagement);
				}
				break;
			}
		} else {
			isoValuesPan.removeAll();
			isoSpinners.clear();
			for (double value : contours.getContoursValues())
				addIsoValueControl(value, false);
		}
	}
	
	/**
	 * Must be executed after each text field or spinner modification
	 */
	public void updateValuesAndGUI() {
		if (contours.doesAllowExpressions()) {
			for (ExprAndValueManagement e : isoExpressions)
				e.eval();
			Collections.sort(isoExpressions, new Comparator<ExprAndValueManagement> () {

				@Override
				public int compare(ExprAndValueManagement em1,
						ExprAndValueManagement em2) {	
					return Util.compare(em1.getValue(), em2.getValue());
				}
			});
			isoValuesPan.removeAll();
			contours.getContoursValues().clear();
			for (ExprAndValueManagement expr : isoExpressions) {
				JPanel wrap = new JPanel();
				wrap.add(expr.getGUI(null));
				isoValuesPan.add(wrap);
				contours.getContoursValues().add(expr.getValue());
			}
		} else {
			Collections.sort(isoSpinners, new Comparator<JSpinner> () {

				@Override
				public int compare(JSpinner sp1, JSpinner sp2) {
					double d1 = Double.parseDouble(sp1.getValue().toString());
					double d2 = Double.parseDouble(sp2.getValue().toString());
					return Util.compare(d1, d2);
				}
			});
			isoValuesPan.removeAll();
			contours.getContoursValues().clear();
			for (JSpinner sp : isoSpinners) {
				JPanel wrap = new JPanel();
				wrap.add(sp);
				isoValuesPan.add(wrap);
				double d = Double.parseDouble(sp.getValue().toString());
				contours.getContoursValues().add(d);
			}	
		}
		updateUI();
	}
	
	public void refreshGUI() {
		comboColumns.init(contours.getDataColumnNamesForTriangularGrid(), contours.getDataColumnName());
	}

	@Override
	public void validateColumn(Column col) {
		// Nothing for now
		
	}

	@Override
	public boolean isAnExistingColumnName(String col) {
		// Not used here
		return false;
	}

	@Override
	public void columnChangedState(Column col) {
		// Nothing for now
	}

	@Override
	public DataStorage getDataStorage() {
		return contours.getDataStorage();
	}
}
