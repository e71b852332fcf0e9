/*
 * Swing panel for editing an expression: it revalidates the text through an
 * ExpressionPanelListener after every key release or insertion and shows the result.
 * updateExpression does the central work. It pushes the text to the listener with setExpr, shows
 * or hides the warning button, and enables or disables the optional execute component. It then
 * queues FormatTask to restyle the text from the listener's getPrettyPrint tokens. appendText
 * inserts text at the caret, adding backticks if asked, and then calls updateExpression. The green
 * state icon exists only when an execute component is given; each edit clears it and setState sets
 * it.
 */
package fr.lorvetor.openmap.dataStorage.expr.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.expr.ExprLexer;
import fr.lorvetor.openmap.dataStorage.expr.Function;
import fr.lorvetor.openmap.gui.component.ScrollableTextArea;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.StyleContext;

public class ExpressionPanel extends JPanel {

    private ScrollableTextArea expressionArea;

    /**
     * Optional execute component; when it is null, neither it nor the state icon is added and
     * every enable call on it is skipped.
     */
    private JComponent execButtonPanel;

    private JButton warningButton;
    /**
     * State icon; it is created only alongside execButtonPanel, so every use checks it for null.
     */
    private JLabel labState;
    private ExpressionPanelListener epl;
    private JLabel carretLabel;

    /**
     * Character appendText searches for, so the caret can land just after its first occurrence in
     * the inserted text.
     */
    public static final char PARENTHESIS_PATTERN = '(';

    /**
     * JFrame where function documentation is displayed
     */
    private JFrame docFrame;

    public ExpressionPanel(ExpressionPanelListener _epl, int rows,final JComponent execButtonPanel) {

        this.epl = _epl;
        this.execButtonPanel = execButtonPanel;

        I18n i18n = Environment.getI18n();
        Box box = Box.createVerticalBox();
        JPanel top = new JPanel();
        JPanel error = new JPanel();

        // The height grows by 20 pixels per requested row.
        expressionArea = new ScrollableTextArea(new Dimension(450, rows * 20));
        warningButton = new JButton(Util.loadIcon("transparent.png"));
        warningButton.setBackground(new Color(238, 238, 238));
        warningButton.setBorderPainted(false);
        warningButton.setEnabled(false);
        // Stays hidden and disabled until updateExpression sees the listener reject the
        // expression.
        warningButton.setVisible(false);

        warningButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {

                // The message is read from the listener at click time, so it reflects the most
                // recent setExpr call.
                JOptionPane.showMessageDialog(warningButton,
                        ExpressionPanel.this.epl.getErrorMessage(), Environment
                                .getI18n().get(ExpressionPanel.class,
                                                         "syntaxerror", "Syntax error"), JOptionPane.ERROR_MESSAGE);
            }
        });

        expressionArea.getTextArea().addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent ke) {

            }

            @Override
            public void keyPressed(KeyEvent ke) {

            }

            @Override
            public void keyReleased(KeyEvent ke) {

                // Revalidate after every key release, then clear the green flag because the edited
                // text has not been run in its current form.
                updateExpression();
                setGreenFlag(false);
            }
        });

        JButton showDocs = new JButton(UIManager.getIcon("OptionPane.informationIcon"));
        showDocs.setToolTipText(i18n.get(this, "showDoc", "Show full function documentation"));
        showDocs.setBorderPainted(false);
        showDocs.setBackground(Color.white);
        showDocs.setOpaque(false);
        showDocs.setFocusPainted(false);
        showDocs.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                JEditorPane docText = new JEditorPane("text/html", Function.getFunctionsDocs());
                docText.setEditable(false);
                final JScrollPane docPanel = new JScrollPane(docText);
                ComponentSizer.fixComponentSize(docPanel, new Dimension(800, 600));
                // The frame is built on the first click only and is hidden rather than disposed on
                // close, so later clicks reuse it.
                if (docFrame == null) {
                    docFrame = new JFrame(Environment.getI18n()
                                                  .get(ExpressionPanel.class, "functionDoc", "Functions Documentation"));
                    docFrame.getContentPane().add(docPanel);
                    docFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
                    docFrame.pack();
                }
                docFrame.setVisible(true);
                docFrame.toFront();
                // Scroll to top
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Queued with invokeLater so the reset to the minimum runs after the
                        // events queued by showing the frame.
                        docPanel.getVerticalScrollBar()
                                .setValue(docPanel.getVerticalScrollBar().getMinimum());
                    }
                });
            }
        });

        Box titleBox = Box.createVerticalBox();
        titleBox.add(new JLabel(i18n.get(epl, "expression", "Expression")));
        titleBox.add(showDocs);

        top.add(titleBox);
        top.add(expressionArea);
        top.add(warningButton);
        // This is the only place labState is created, so it exists only when an execute component
        // was supplied.
        if (execButtonPanel != null) {
            top.add(execButtonPanel);
            labState = new JLabel(Util.loadIcon("transparent.png"));
            top.add(labState);
        }

        carretLabel = new JLabel("");
        error.add(carretLabel);

        box.add(top);

        expressionArea.setText(epl.getExpr());

        add(box);

    }

    /**
     * Switches between the green and transparent icons; does nothing when there is no state icon.
     */
    private void setGreenFlag(boolean b) {
        if (labState != null) {
            labState.setIcon((b) ? Util.loadIcon("green.png")
                                    : Util.loadIcon("transparent.png"));
        }
    }

    /**
     * Set the state of the expression panel enable/disable
     *
     * @param b
     */
    public void setState(boolean b) {
        if (execButtonPanel != null) {
            execButtonPanel.setEnabled(b);
        }
        // Passing true marks the expression as ready with the green icon, and passing false clears
        // it.
        setGreenFlag(b);
    }

    /**
     * Call -> {@link #appendText(String, boolean)} with {@code false} as second
     * parameter
     *
     * @param textToAdd
     */
    public void appendText(String textToAdd) {
        appendText(textToAdd, false);
    }

    /**
     * Matches a plain identifier: an optional DS1. or DS2. prefix, then one character from the
     * first class, then any run from the second class. ASCII digits 0-9 appear only in the second
     * class, so they cannot start the name.
     */
    static Pattern isAnIdPattern = Pattern.compile("(DS[12]\\.)?[$A-Z_a-zÀ-ÖØ-öø-ÿĀ-\u1FFF\u3040-\u318f\u3300-\u337f\u3400-\u3d2d\u4e00-\u9fff\uf900-\ufaff" + "\u0660-\u0669\u06f0-\u06f9\u0966-\u096f\u09e6-\u09ef\u0a66-\u0a6f\u0ae6-\u0aef\u0b66-\u0b6f\u0be7-\u0bef\u0c66-\u0c6f\u0ce6-\u0cef\u0d66-\u0d6f\u0e50-\u0e59\u0ed0-\u0ed9\u1040-\u1049][$A-Z_a-zÀ-ÖØ-öø-ÿĀ-\u1FFF\u3040-\u318f\u3300-\u337f\u3400-\u3d2d\u4e00-\u9fff\uf900-\ufaff0-9\u0660-\u0669\u06f0-\u06f9\u0966-\u096f\u09e6-\u09ef\u0a66-\u0a6f\u0ae6-\u0aef\u0b66-\u0b6f\u0be7-\u0bef\u0c66-\u0c6f\u0ce6-\u0cef\u0d66-\u0d6f\u0e50-\u0e59\u0ed0-\u0ed9\u1040-\u1049]*");
    /**
     * Detects a leading DS1. or DS2. prefix; both prefixes are four characters long, which is why
     * appendText splits at index 4.
     */
    static Pattern ds1OrDs2Pattern = Pattern.compile("DS[12]\\..*");

    /**
     * When backticks are requested, text is quoted if the lexer knows its upper-case form as a
     * function or if it is not a plain identifier. Example: "my col" becomes "`my col`", and
     * "DS2.my col" becomes "DS2.`my col`", so the prefix stays outside the quotes.
     */
    public void appendText(String textToAdd, boolean addBackTicksIfNecessary) {
        // check if we need to add backticks
        if (addBackTicksIfNecessary) {

            // check if it's a function name or not a plain identifier
            if (ExprLexer.getFunctionType(textToAdd.toUpperCase()) != -1 || !isAnIdPattern.matcher(textToAdd).matches()) {
                // check if it is preceded by ds1/ds2
                if (ds1OrDs2Pattern.matcher(textToAdd).matches()) {
                    textToAdd = textToAdd.substring(0, 4) + "`" + textToAdd.substring(4) + "`";
                } else {
                    textToAdd = "`" + textToAdd + "`";
                }
            }
        }
        // place the cursor just after the first parenthesis, if any
        int caretPosition = expressionArea.getCaretPosition();
        // The offset is taken after any backticks are added. Example: inserting "f(x)" at caret 10
        // finds '(' at index 1, giving offset 2 and caret 12 between the parentheses; inserting
        // "abc" at 10 leaves the caret at 13.
        int offset = textToAdd.indexOf(PARENTHESIS_PATTERN);
        if (offset == -1) {
            offset = textToAdd.length();
        } else {
            offset += 1;
        }
        expressionArea.insert(textToAdd, caretPosition);
        expressionArea.setCaretPosition(caretPosition + offset);
        // Inserted text does not pass through the key listener, so the expression is revalidated
        // explicitly here.
        updateExpression();
    }

    /**
     * Uses the result of setExpr as validity. True enables execution, while false shows the
     * warning icon, disables execution and clears the green flag. A valid result never sets the
     * green flag; only setState does that.
     */
    public void updateExpression() {
        String expr = expressionArea.getText();
        boolean r = epl.setExpr(expr);

        // Styling is queued to run after the current event handler, using the token list the
        // listener built during setExpr.
        SwingUtilities.invokeLater(new FormatTask());

        warningButton.setEnabled(!r);
        warningButton.setVisible(!r);
        if (r) {
            warningButton.setIcon(Util.loadIcon("transparent.png"));
            if (execButtonPanel != null) {
                execButtonPanel.setEnabled(true);
            }
        } else {
            warningButton.setIcon(Util.loadIcon("dialog-warning.png"));
            if (execButtonPanel != null) {
                execButtonPanel.setEnabled(false);
            }
            setState(false);
        }
        if (labState != null) {
            labState.updateUI();
        }
    }

    private class FormatTask implements Runnable {
        @Override
        public void run() {
            // First replace the attributes over the whole text with the empty set, so styles from
            // the previous parse do not remain on text that has since changed.
            expressionArea.getTextArea().getStyledDocument()
                    .setCharacterAttributes(0, expressionArea.getText().length(),
                                                   StyleContext.getDefaultStyleContext()
                                                           .getEmptySet(), true);
            // With no token list the text is left plain.
            if (epl.getPrettyPrint() == null) {
                return;
            }
            for (TokenFormat tokenFormat : epl.getPrettyPrint()) {
                // Token start and length are used directly as document offsets, and replace=true
                // gives each span exactly the token's own style.
                expressionArea.getTextArea().getStyledDocument()
                        .setCharacterAttributes(tokenFormat.getStart(),
                                                       tokenFormat.getLength(), tokenFormat.getStyle(), true);
            }
        }
    }
}
