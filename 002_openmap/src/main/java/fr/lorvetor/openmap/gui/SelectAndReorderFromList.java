/*
 * Builds a two-list picker: a source list, a column of four transfer buttons, and a target list.
 * Items move either through the buttons, each backed by a TranferButtonActionListener, or by drag
 * and drop through a single FromToTransferHandler shared by both lists. The caller's listener is
 * passed to every button and to the handler. removeItemFromFromList is passed on to the forward
 * buttons and the handler, and its negation to all four buttons.
 */
package fr.lorvetor.openmap.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;

public class SelectAndReorderFromList extends JPanel {


    /**
     * Panel uses JPanel's default FlowLayout, so the BorderLayout constraints passed to add below
     * do not position the three columns; they appear in the order they are added.
     */
    public SelectAndReorderFromList(DefaultListModel from, DefaultListModel to, String fromLabel, String toLabel,
            ActionListener listener, boolean removeItemFromFromList) {
        super();
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        JList fromList = new JList(from);
          JLabel label = new JLabel(fromLabel);
        label.setAlignmentX(0.f);
        p.add(label);
        JScrollPane sp = new JScrollPane(fromList);
        sp.setAlignmentX(0.f);
        p.add(sp);
        add(p, BorderLayout.WEST);

        JList toList = new JList(to);
        p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        // All four buttons are fixed at 55 by 25 so the BoxLayout column keeps them the same size.
        Dimension bdim = new Dimension(55, 25);
        JButton button = new JButton(">>");
        fixComponentSize(button, bdim);
        // The double-arrow buttons pass true as the fourth argument and the single-arrow ones pass
        // false. The forward buttons pass removeItemFromFromList fifth, while the backward buttons
        // ("<" and "<<") swap the lists and always pass true.
        button.addActionListener(new TranferButtonActionListener(fromList, toList, listener, true, removeItemFromFromList, !removeItemFromFromList));
        p.add(button);
        button = new JButton(">");
        fixComponentSize(button, bdim);
        button.addActionListener(new TranferButtonActionListener(fromList, toList, listener, false, removeItemFromFromList, !removeItemFromFromList));
        p.add(button);
        button = new JButton("<");
        fixComponentSize(button, bdim);
        button.addActionListener(new TranferButtonActionListener(toList, fromList, listener, false, true, !removeItemFromFromList));
        p.add(button);
        button = new JButton("<<");
        fixComponentSize(button, bdim);
        button.addActionListener(new TranferButtonActionListener(toList, fromList, listener, true, true, !removeItemFromFromList));
        p.add(button);
        add(p, BorderLayout.CENTER);

        p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        label = new JLabel(toLabel);
        label.setAlignmentX(0.f);
        p.add(label);
        sp = new JScrollPane(toList);
        sp.setAlignmentX(0.f);
        p.add(sp);
        p.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        add(p, BorderLayout.EAST);

        this.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        //Transfer Handler configuration
        TransferHandler transferHandler = new FromToTransferHandler(listener, fromList, toList, removeItemFromFromList);
        // The same handler instance serves both lists, so a drag can start in either list and be
        // dropped in the other.
        fromList.setTransferHandler(transferHandler);
        // A prototype of ten W characters fixes the cell width, so both lists keep the same width
        // whatever their contents.
        fromList.setPrototypeCellValue("WWWWWWWWWW");
        // INSERT mode drops between rows rather than onto a row.
        fromList.setDropMode(DropMode.INSERT);
        fromList.setDragEnabled(true);
        fromList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        toList.setTransferHandler(transferHandler);
        toList.setPrototypeCellValue("WWWWWWWWWW");
        toList.setDropMode(DropMode.INSERT);
        toList.setDragEnabled(true);
        toList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Sets maximum and preferred size to d; the minimum size is left unchanged.
     */
    private static void fixComponentSize(Component cp, Dimension d) {
        cp.setMaximumSize(d);
        cp.setPreferredSize(d);
        cp.setMaximumSize(d);
    }
}
