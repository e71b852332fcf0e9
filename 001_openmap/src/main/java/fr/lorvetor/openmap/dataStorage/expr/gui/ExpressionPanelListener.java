package fr.lorvetor.openmap.dataStorage.expr.gui;

import java.util.List;

/**
 * Model behind ExpressionPanel. setExpr returns false for an expression the panel should flag as
 * an error.
 */
public interface ExpressionPanelListener {

    // ! Retourne l'expression a afficher et editer
    public String getExpr();

    // ! Mettre a jour le modele suite au changemant de l'expression
    public boolean setExpr(String expr);

    public void validateExpr();

    public String getErrorMessage();

    public List<TokenFormat> getPrettyPrint();
}
