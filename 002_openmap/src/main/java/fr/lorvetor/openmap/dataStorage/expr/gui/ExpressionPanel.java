package fr.lorvetor.openmap.dataStorage.expr.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.expr.ExprDataStorage;
import fr.lorvetor.openmap.gui.component.ScrollableTextArea;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Text area holding an expression, kept in sync with an ExprDataStorage. The green icon is shown
 * only after a successful Execute, and any edit since then clears it.
 */
public class ExpressionPanel extends JPanel {

	private ScrollableTextArea expressionArea;

	private JButton execButton;

	private JButton clearButton;

	private JLabel labState;

	private ExprDataStorage exprDs;

	private JLabel carretLabel;

	/**
	 * prefix used for problem tagging, inserted before text to highlight
	 */
	public static final String ERROR_TAG_LEFT = "<font color=\"#ff0000\">"; //$NON-NLS-1$

	/**
	 * suffix used for problem tagging, inserted after text to highlight
	 */
	public static final String ERROR_TAG_RIGHT = "</font>"; //$NON-NLS-1$

	/**
	 * opening SPAN HTML tag, to uniformize how tags like this are considered in
	 * exceptions
	 */
	public static final String SPAN_TAG_LEFT = "<span>";

	/**
	 * closing SPAN HTML tag, to uniformize how tags like this are considered in
	 * exceptions
	 */
	public static final String SPAN_TAG_RIGHT = "</span>";

	/**
	 * opening BODY HTML tag, to uniformize how tags like this are considered in
	 * exceptions
	 */
	public static final String BODY_TAG_LEFT = "<body>";

	/**
	 * closing BODY HTML tag, to uniformize how tags like this are considered in
	 * exceptions
	 */
	public static final String BODY_TAG_RIGHT = "</body>";

	/**
	 * pattern matching SPAN HTML tags, to uniformize how tags like this are
	 * considered in exceptions
	 */
	public static final String SPAN_TAGS_PATTERN = SPAN_TAG_LEFT + ".*" + SPAN_TAG_RIGHT;

	/**
	 * pattern matching BODY HTML tags, to uniformize how tags like this are
	 * considered in exceptions
	 */
	public static final String BODY_TAGS_PATTERN = BODY_TAG_LEFT + ".*" + BODY_TAG_RIGHT;

	/**
	 * opening parenthesis pattern, used to compensate the cursor's position
	 * after inserting a piece of expression
	 */
	public static final char PARENTHESIS_PATTERN = '(';

	public ExpressionPanel(ExprDataStorage ds, int rows) {
		super();
		exprDs = ds;
		final I18n i18n = Environment.getI18n();
		Box box = Box.createVerticalBox();
		JPanel top = new JPanel();
		JPanel error = new JPanel();

		// 20 pixels of height per text row.
		expressionArea = new ScrollableTextArea(new Dimension(400, rows*20), rows, 20);

		execButton = new JButton(i18n.get(this, "execute", "Execute"));
		clearButton = new JButton(i18n.get(this, "reset", "Reset"));

		JPanel pBottom = new JPanel();

		labState = new JLabel(Util.loadIcon("transparent.png"));

		execButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				// Execute re-initializes the storage with the expression already set, then marks
				// the result green.
				exprDs.initialize();
				setGreenFlag(true);
			}

		});

		clearButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				expressionArea.setText("");
				setGreenFlag(false);
			}

		});

		add(pBottom, BorderLayout.SOUTH);

		expressionArea.getTextArea().addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent ke) {
			}

			// Every key release pushes the text to the storage. It also clears the green flag
			// because the executed expression is now out of date.
			public void keyReleased(KeyEvent ke) {
				updateExpression();
				setGreenFlag(false);
			}

			public void keyTyped(KeyEvent ke) {
			}

		});

		top.add(new JLabel(i18n.get(ds, "expression", "Expression")));
		top.add(expressionArea);
		top.add(execButton);
		top.add(clearButton);
		top.add(labState);

		carretLabel = new JLabel();
		carretLabel.setText("");
		error.add(carretLabel);

		box.add(top);
		// The stored expression is shown but not sent back through setExpr until the first edit or
		// updateExpression call.
		expressionArea.setText(ds.getExpr());

		add(box);

	}

	private void setGreenFlag(boolean b) {
		labState.setIcon(b ? Util.loadIcon("green.png") : Util
				.loadIcon("transparent.png"));
	}

	/**
	 * Toggles between working and not working modes.
	 * 
	 * @param b
	 */
	public void setState(boolean b) {
		execButton.setEnabled(b);
		setGreenFlag(b);
	}

	/**
	 * Add a string to the text displayed in the texte area, then updates the
	 * expression of the internal datastorage, and its states in the GUI.
	 * 
	 * @param textToAdd
	 */
	public void appendText(String textToAdd) {
		// Example: caret at 5 and text " f(x) ". The "(" is at index 2, so offset is 3 and the
		// caret lands at 8, inside the parentheses. Without "(" the caret goes after the inserted
		// text.
		int caretPosition = expressionArea.getCaretPosition();
		int offset = textToAdd.indexOf(PARENTHESIS_PATTERN);
		if (offset == -1) {
			offset = textToAdd.length();
		} else {
			offset++;
		}
		expressionArea.insert(textToAdd, caretPosition);

		expressionArea.setCaretPosition(caretPosition + offset);
		updateExpression();
	}

	/**
	 * synchronizes the expression in the internal datastorage with the current
	 * text in the text area, and updates the states in the GUI
	 * 
	 */
	public void updateExpression() {

		String expr = expressionArea.getText();
		// setExpr reports whether the storage accepted the text. A rejected expression disables
		// Execute and clears the green flag.
		boolean r = exprDs.setExpr(expr);

		if (r) {
			execButton.setEnabled(true);
		} else {
			setState(false);
		}
		labState.updateUI();
	}

}
