package fr.lorvetor.openmap.gui.component;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Panel constitué d'un éditeur de texte, capable de défiler le contenu, suivant les dimensions du Panel.
 */
public class ScrollableTextArea extends JPanel {

    //Le champ d'éditeur de texte.
    private JTextPane textArea;

    /**
     * Créer la ScrollableTextArea de dimension donnée.
     *
     * @param dim Dimensions du composant.
     */
    public ScrollableTextArea(Dimension dim) {
        // Minimum, preferred and maximum sizes all get the same dimension, so layouts that honour
        // them keep the panel fixed. Text that does not fit scrolls inside the pane.
        setLayout(new BorderLayout());
        //Création des dimensions.
        setMinimumSize(dim);
        setPreferredSize(dim);
        setMaximumSize(dim);

        textArea = new JTextPane();

        JScrollPane sc = new JScrollPane(textArea);

        add(sc, BorderLayout.CENTER);
    }

    /**
     * Ajoute un texte donné au bout de l'éditeur.
     *
     * @param text Chaine à ajouter.
     */
    public void append(String text) {
        // This rebuilds the whole document from one concatenated string, so each call costs time
        // in proportion to the total text length.
        textArea.setText(textArea.getText() + text);
    }

    /**
     * Change le texte de l'éditeur.
     *
     * @param s Nouveau texte.
     */
    public void setText(String s) {
        textArea.setText(s);
    }

    /**
     * Récupère le texte de l'éditeur.
     *
     * @return Texte de l'éditeur.
     */
    public String getText() {
        return textArea.getText();
    }

    /**
     * Change la position du curseur.
     *
     * @param index Nouvelle position du curseur.
     */
    public void setCaretPosition(int index) {
        textArea.setCaretPosition(index);
    }

    /**
     * Récupère la position du curseur.
     *
     * @return Position du curseur.
     */
    public int getCaretPosition() {
        return textArea.getCaretPosition();
    }

    /**
     * Insère un texte donné dans l'éditeur, à la position donnée.
     *
     * @param text Chaine à ajouter.
     * @param index Position où sera ajouté le texte.
     */
    public void insert(String text, int index) {
        String s = textArea.getText();
        // The index must lie between 0 and the text length, or substring throws. For example,
        // inserting "X" at 2 in "abcd" gives "abXcd".
        textArea.setText(s.substring(0, index) + text + s.substring(index));
    }

    public JTextPane getTextArea() {
        return textArea;
    }
}
