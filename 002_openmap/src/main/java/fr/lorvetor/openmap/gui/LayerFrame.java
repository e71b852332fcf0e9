/*
 * An empty JFrame subclass that adds no fields or behaviour of its own.
 */
package fr.lorvetor.openmap.gui;

import javax.swing.JFrame;

public class LayerFrame extends JFrame {

}
