/*
 * Moves string items between two JLists, or within one, by drag and drop. It uses a data flavor
 * unique to this handler, so only drags it started are accepted. createTransferable records the
 * source list and index, and importData inserts at the drop index and records the target.
 * exportDone then removes the source item when the move rules say so and notifies the listener.
 * Both lists need a DefaultListModel holding Strings.
 */
package fr.lorvetor.openmap.gui;

import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

class FromToTransferHandler extends TransferHandler {

	private ActionListener listener;
	private JList originalFromList;
	private JList originalToList;
	private boolean removeItemFromFromList;

	public FromToTransferHandler(ActionListener listener, JList fromList, JList toList,
			boolean removeItemFromFromList) {
		this.listener = listener;
		this.originalFromList = fromList;
		this.originalToList = toList;
		this.removeItemFromFromList = removeItemFromFromList;
	}

	static class MyStringSelection extends StringSelection {

		DataFlavor[] dataFlavors;

		public MyStringSelection(String data, DataFlavor df) {
			super(data.toString());
			dataFlavors = new DataFlavor[] { df };
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return dataFlavors;
		}
	}

	@Override
	public int getSourceActions(JComponent comp) {
		return MOVE;
	}

	private int fromIndex = -1;
	private int toIndex = -1;
	private JList fromList;
	private JList toList;

	/**
	 * The MIME type carries this handler's hash code, and canImport compares flavors by identity,
	 * so drops from other handlers are refused.
	 */
	private DataFlavor df = new DataFlavor(String.class, "text/a-" + hashCode());

	@Override
	public Transferable createTransferable(JComponent comp) {
		fromList = (JList) comp;
		fromIndex = fromList.getSelectedIndex();
		// Returning null when nothing is selected means no drag starts.
		if (fromIndex < 0 || fromIndex >= fromList.getModel().getSize())
			return null;
		return new MyStringSelection((String) (fromList.getSelectedValue()), df);
	}

	@Override
	public void exportDone(JComponent comp, Transferable trans, int action) {
		if (action != MOVE)
			return;

		// Within one list, inserting above the source pushes it down a row: dragging index 3 to
		// index 1 leaves the original at index 4.
		if (fromList == toList && toIndex < fromIndex)
			fromIndex++;

		// The source item is removed when removal is configured, when dragging out of the to list,
		// or when dropping onto the from list. Otherwise it stays, which gives a copy.
		if (removeItemFromFromList || (JList) comp == originalToList || toList == originalFromList)
			((DefaultListModel) ((JList) comp).getModel()).removeElementAt(fromIndex);
		if (listener != null) {
			listener.actionPerformed(null);
		}
	}

	@Override
	public boolean canImport(TransferSupport support) {
		if (!support.isDrop())
			return false;

		boolean supportMyStringFlavor = false;
		for (DataFlavor df : support.getTransferable().getTransferDataFlavors())
			if (df == this.df)
				supportMyStringFlavor = true;
		if (!supportMyStringFlavor)
			return false;

		if (support.getSourceDropActions() != MOVE)
			return false;
		support.setDropAction(MOVE);
		return true;
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (!canImport(support))
			return false;
		JList.DropLocation dl = (JList.DropLocation) support.getDropLocation();
		toIndex = dl.getIndex();
		String data;
		try {
			data = (String) (support.getTransferable().getTransferData(DataFlavor.stringFlavor));
		} catch (UnsupportedFlavorException e) {
			return false;
		} catch (IOException e) {
			return false;
		}

		toList = (JList) support.getComponent();
		DefaultListModel model = (DefaultListModel) toList.getModel();

		// Only copies into another list skip a value the target already holds; the drop still
		// reports success and selects toIndex.
		boolean checkForDuplicate = !removeItemFromFromList && toList != fromList;
		if (!checkForDuplicate || !model.contains(data)) {
			model.insertElementAt(data, toIndex);
		}

		Rectangle rect = toList.getCellBounds(toIndex, toIndex);
		toList.scrollRectToVisible(rect);
		toList.setSelectedIndex(toIndex);
		toList.requestFocusInWindow();
		return true;
	}

}
