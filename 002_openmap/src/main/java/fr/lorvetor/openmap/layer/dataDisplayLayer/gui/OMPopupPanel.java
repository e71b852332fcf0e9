/*
 * Wraps a caller's content panel with a bottom Close button and an optional title label, then
 * shows it in a new frame at a given screen position. The CENTER and NORTH slots are replaced, not
 * added to, so the same popup can be reused with new content. Each display call creates a fresh
 * frame, and Close hides only the most recent one.
 */
package fr.lorvetor.openmap.layer.dataDisplayLayer.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OMPopupPanel extends JPanel  implements ActionListener{


	private JButton close = null;
	private JFrame frame = null;
	private String title = null;
	
	public OMPopupPanel(){
		super(new BorderLayout());

		close = new JButton("Fermer");
		close.addActionListener(this);
	
		JPanel p = new JPanel(new GridBagLayout());
		p.add(close, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.add(p, BorderLayout.SOUTH);


	
	}

	public OMPopupPanel(String title){
		this();
		
		this.title = title;
	}

	public void display(JPanel panel,int x,int y){
		
		Component c = ((BorderLayout)(this.getLayout())).getLayoutComponent(BorderLayout.CENTER);
		if(c!=null)
			this.remove(c);
		// Forces the content to 500 by 250 pixels, so pack() sizes the frame from that plus the
		// title and button rows.
		panel.setPreferredSize(new Dimension(500,250));
		this.add(panel, BorderLayout.CENTER);
			
		JFrame.setDefaultLookAndFeelDecorated(true);
		frame = new JFrame(title);
		frame.getContentPane().add(this, BorderLayout.CENTER);
		frame.setLocation(x, y);
		frame.pack();
		frame.setVisible(true);	
	}
	
	public void addTitle(JLabel label){
		Component c = ((BorderLayout)(this.getLayout())).getLayoutComponent(BorderLayout.NORTH);
		if(c!=null)
			this.remove(c);
		this.add(label, BorderLayout.NORTH);
	
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == close) {
			frame.setVisible(false);
		}
	}

	 public void updateGraphics() {
	        try {
	            // getGraphics returns null until the component is displayable, so nothing is
	            // painted before then. Any exception raised while painting is ignored.
	            if (this.getGraphics() != null) {
	                this.paint(this.getGraphics());
	            }
	        } catch (Exception e) {
	        }
	    }
	
}
