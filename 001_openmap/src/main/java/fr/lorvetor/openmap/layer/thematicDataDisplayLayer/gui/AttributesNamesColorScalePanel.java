/*
 * A color-scale panel whose color buttons carry attribute names as their text, which the user
 * rearranges by Swing drag and drop. createOptionPanel builds the inherited options and then gives
 * every color button one shared ButtonTransferHandler and one shared mouse listener. Dragged names
 * travel as a String inside AttributesNamesSelection, tagged with a JVM-local flavor, and
 * StringTransferHandler routes export, import and cleanup to its subclasses. ButtonTransferHandler
 * remembers the drag source in current between importString and cleanup, and both paths end in
 * refresh, which writes to attributesNames and fires a color scale change.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AttributesNames;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AttributesNamesColorScalePanel extends ColorScalePanel implements ChangeListener {

	public static final String LIST_PROPERTY_NAME = "list";

	/**
	 * Names offered for placement; setAvailableNames replaces the contents in the order given.
	 */
	protected Vector<String> available = new Vector<String>();

	private boolean needToRefresh = true;

	protected AttributesNames attributesNames = null;

	public AttributesNamesColorScalePanel(ColorScale colorScale, AttributesNames attributesNames) {

		super(colorScale);
		this.attributesNames = attributesNames;

	}

	@Override
	public void createColorScalePanel() {

	}

	protected String getColorButtonText(int num) {
		return "";
	}

	@Override
	public void createOptionPanel() {

		// itemPanel
		JPanel itemPanel = new JPanel(new GridLayout(1, 2));

		// add sub panel
		super.createOptionPanel();
		// Spinner changes reach stateChanged, which resizes the color scale.
		colorNumber.addChangeListener(this);

		if (needToRefresh) {
			needToRefresh = false;
		}

		TransferHandler handler = new ButtonTransferHandler();
		// The drag flag is set on press and cleared on release or once a drag starts, so leaving a
		// pressed button starts at most one export per press.
		MouseAdapter mouseAdapter = new MouseAdapter() {
			boolean drag = false;
			boolean clic = false;
			JComponent c;

			@Override
			public void mousePressed(MouseEvent e) {
				drag = true;
				c = (JComponent) e.getSource();
			}

			@Override
			public void mouseExited(MouseEvent me) {
				// start dragging a non-empty button once the pressed mouse leaves it
				if (drag && c != null && c instanceof JButton && ((JButton) c).getText() != "") {
					TransferHandler handler = c.getTransferHandler();
					// The drag is exported as COPY, so exportDone reports COPY and cleanup
					// receives remove == false.
					handler.exportAsDrag(c, me, TransferHandler.COPY);
					drag = false;
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				drag = false;
				c = null;
			}

		};

		int i = 0;

		// Every button shares the same handler instance, so its current and noMove fields track
		// one drag at a time across the whole panel.
		for (Iterator iterator = colorButtons.iterator(); iterator.hasNext();) {
			JButton button = (ColorScaleButton) iterator.next();
			if (button != null) {
				button.setTransferHandler(handler);
				button.addMouseListener(mouseAdapter);
				button.setMaximumSize(new Dimension(20, 20));
				button.setPreferredSize(new Dimension(20, 20));
			}
		}

	}

	public void setAvailableNames(ArrayList<String> newElem) {

		available.clear();
		for (String name : newElem) {
			available.addElement(name);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == colorNumber) {
			// The count is applied to the color scale and the panel is rebuilt when it is at least
			// the size of v; otherwise the spinner is reset to that size.
			int n = ((Integer) colorNumber.getValue()).intValue();

			ArrayList<String> v = new ArrayList<String>();

			if (n >= v.size()) {
				colorScale.setColorNumber(n);
				refreshPanel();
				return;
			}

			colorNumber.setValue(new Integer(v.size()));
		}
	}

	public void refresh() {

		Vector<String> v = new Vector<String>();

		v.elements();
		String[] strV = new String[v.size()];
		// The array goes to attributesNames before listeners are told the scale changed.
		attributesNames.setAttributesNames(strV);

		fireColorScaleChanged();

	}

	private boolean isFull() {
		int total = 0;

		for (Iterator iterator = colorButtons.iterator(); iterator.hasNext();) {
			JButton button = (ColorScaleButton) iterator.next();
			if (button.getText() != "") {
				total++;
			}

		}
		return false;
	}

	/**
	 * MIME type for JVM-local transfers; the class parameter names this panel class.
	 */
	private static String MIME = DataFlavor.javaJVMLocalObjectMimeType + ";class=" + AttributesNamesColorScalePanel.class.getName();

	private static DataFlavor attributesNamesFlavor = null;

	/**
	 * Builds a new flavor on each call and caches it in the static field; if construction fails,
	 * the trace is printed and the previous value, null on the first call, is returned.
	 */
	public static DataFlavor getFlavor() {
		try {
			attributesNamesFlavor = new DataFlavor(MIME);
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		}
		return attributesNamesFlavor;
	}

	public class AttributesNamesSelection implements Transferable {
		private String data;

		private final DataFlavor[] flavors = { AttributesNamesColorScalePanel.getFlavor() };

		public AttributesNamesSelection(String data) {
			this.data = data;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return (DataFlavor[]) flavors.clone();
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			for (int i = 0; i < flavors.length; i++) {
				if (flavor.equals(flavors[i])) {
					return true;
				}
			}
			return false;
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			// Only the panel's own flavor yields the String; any other flavor raises
			// UnsupportedFlavorException.
			if (flavor.equals(AttributesNamesColorScalePanel.getFlavor())) {
				return data;
			}
			throw new UnsupportedFlavorException(flavor);
		}
	}

	public abstract class StringTransferHandler extends TransferHandler {
		protected abstract String exportString(JComponent c);

		protected abstract void importString(JComponent c, String str);

		protected abstract void cleanup(JComponent c, boolean remove);

		@Override
		protected Transferable createTransferable(JComponent c) {
			return new AttributesNamesSelection(exportString(c));
		}

		@Override
		public int getSourceActions(JComponent c) {
			return COPY_OR_MOVE;
		}

		/**
		 * Reads the String through the panel flavor and hands it to importString; transfer errors
		 * are printed and the drop reports false.
		 */
		@Override
		public boolean importData(JComponent c, Transferable t) {
			if (canImport(c, t.getTransferDataFlavors())) {
				try {
					String str = (String) t.getTransferData(AttributesNamesColorScalePanel.getFlavor());
					importString(c, str);
					return true;
				} catch (UnsupportedFlavorException ufe) {
					System.err.println(ufe);
				} catch (IOException ioe) {
					System.err.println(ioe);
				}
			}
			return false;
		}

		@Override
		protected void exportDone(JComponent c, Transferable data, int action) {
			// Only a MOVE asks the subclass to remove the exported data from the source.
			cleanup(c, action == MOVE);
		}

		@Override
		public boolean canImport(JComponent c, DataFlavor[] flavors) {
			for (int i = 0; i < flavors.length; i++) {
				if (AttributesNamesColorScalePanel.getFlavor().equals(flavors[i])) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean canImport(TransferHandler.TransferSupport support) {
			return canImport((JComponent) support.getComponent(), support.getDataFlavors());
		}
	}

	public class ListTransferHandler extends StringTransferHandler {
		private int[] indices = null;

		public ListTransferHandler() {
			super();
		}

		@Override
		protected String exportString(JComponent c) {
			// The selected indices are kept for importString and cleanup; the values are joined
			// with newlines, and a null value becomes an empty line.
			JList list = (JList) c;
			indices = list.getSelectedIndices();
			Object[] values = list.getSelectedValues();
			StringBuffer buff = new StringBuffer();

			for (int i = 0; i < values.length; i++) {
				Object val = values[i];
				buff.append(val == null ? "" : val.toString());
				if (i != values.length - 1) {
					buff.append("\n");
				}
			}
			return buff.toString();
		}

		@Override
		protected void importString(JComponent c, String str) {
			JList target = (JList) c;
			DefaultListModel listModel = (DefaultListModel) target.getModel();
			int index = target.getSelectedIndex();

			// Prevent the user from dropping data back on itself.
			// For example, if the user is moving items #4,#5,#6 and #7 and
			// attempts to insert the items after item #5, this would
			// be problematic when removing the original items.
			// This is interpreted as dropping the same data on itself
			// and has no effect.
			if (indices != null && index >= indices[0] - 1 && index <= indices[indices.length - 1]) {
				indices = null;
				return;
			}

			// Accepted data is appended at the end of the list, not at the selected index.
			listModel.add(listModel.getSize(), str);
		}

		@Override
		protected void cleanup(JComponent c, boolean remove) {
			if (remove && indices != null) {
				JList source = (JList) c;
				DefaultListModel model = (DefaultListModel) source.getModel();
				// Removing from the highest index down keeps the lower indices valid as items are
				// taken out.
				for (int i = indices.length - 1; i >= 0; i--) {
					model.remove(indices[i]);
				}
			}
			indices = null;
		}
	}

	public class ButtonTransferHandler extends StringTransferHandler {
		JButton current = null;

		boolean noMove = false;

		public ButtonTransferHandler() {
			super();
		}

		@Override
		protected String exportString(JComponent c) {
			// Remembering the source button lets importString tell an internal swap from a drop
			// that comes from elsewhere.
			current = (JButton) c;
			return current.getText();
		}

		@Override
		protected void importString(JComponent c, String str) {
			JButton target = (JButton) c;

			// Dropping a button's text back on the same button has no effect.
			if (current == target) {
				// The flag stops cleanup from clearing the source after a drop onto itself.
				noMove = true;
				return;
			}

			else if (current != null) {
				// Drag between two buttons swaps their texts, and current moves to the target so
				// that cleanup acts on the button now holding the dragged name.
				current.setText(target.getText());
				target.setText(str);
				current = target;
			}

			else {
				// btn max atteint et nouvel elem
				if (isFull())
					return;

				else {
					// liste max n'est pas atteinte
					if (target.getText() == "") {
						target.setText(str);
						refresh();
					} else {
						// Inserts the name before the target and shifts the filled names along.
						// For example, with texts [A, B, "", ""] and a drop of X on the second
						// button, v becomes [A, B], index is 1, v becomes [A, X, B], and the
						// buttons read A, X, B, "".
						int index = -1;
						int i = 0;

						// ajout nom dans boutton
						Vector<String> v = new Vector<String>();
						for (Iterator iterator = colorButtons.iterator(); iterator.hasNext();) {
							JButton button = (ColorScaleButton) iterator.next();
							if (button == target)
								index = i;
							if (button.getText() != "") {
								v.addElement(button.getText());
								i++;
							}
						}
						v.insertElementAt(str, index);
						{
							// ajout nom de la liste

							Enumeration<String> elements = v.elements();

							// Rewrites every button in order from v and blanks the ones left over.
							for (Iterator iterator = colorButtons.iterator(); iterator.hasNext();) {
								JButton button = (ColorScaleButton) iterator.next();
								if (elements.hasMoreElements())
									button.setText(elements.nextElement());
								else
									button.setText("");
							}
							refresh();
						}
					}

				}

			}

		}

		@Override
		protected void cleanup(JComponent c, boolean remove) {
			JButton source = (JButton) c;

			// The source is cleared only on a MOVE that did not land on itself, and only while
			// current still points to it.
			if (remove && !noMove) {
				if (current == source)
					source.setText("");
			}
			// The drag state is reset so that the next drag starts fresh.
			current = null;
			noMove = false;
			refresh();
		}

		@Override
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
			// When current is null the drop comes from outside this panel's buttons, and it is
			// refused while isFull reports true.
			if (isFull() && current == null)
				return false;
			else
				return super.canImport(comp, transferFlavors);

		}

		@Override
		public boolean canImport(TransferHandler.TransferSupport support) {

			if (isFull() && current == null)
				return false;
			else
				return super.canImport(support);

		}

	}
}
