package fr.lorvetor.openmap.gui.component;

/**
 * Élément d'une liste à cocher : un libellé et son état coché.
 * 
 * @see CheckListRenderer
 */
public class CheckListItem {

    private String label;
    /**
     * Items start unchecked.
     */
    private boolean selected = false;

    public CheckListItem(String label) {
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String toString() {
        // The label is the text the list and CheckListRenderer show.
        return label;
    }
}
