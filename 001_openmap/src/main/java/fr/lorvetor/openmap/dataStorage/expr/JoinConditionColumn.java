/*
 * A Column subtype used as the join predicate, adding no behaviour of its own.
 */
package fr.lorvetor.openmap.dataStorage.expr;

@SuppressWarnings("serial")
class JoinConditionColumn extends Column {
	public JoinConditionColumn(ExprDataStorage ds) {
		super(ds);
	}
}
