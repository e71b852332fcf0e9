/*
 * Swing form that edits a DBParams object through host, port, database and login text fields, a
 * password field, a connection-state icon label and Apply/Cancel buttons. The fields are filled
 * from dbParams in the constructor and again by updateData. Apply copies the field text into
 * dbParams, and Cancel copies dbParams back into the fields. Either button then calls
 * fireDBParamsChanged on the same dbParams, and updateStateLabel lets the owner turn the icon
 * green or red after a connection attempt.
 */
package fr.lorvetor.openmap.dataStorage.postgis.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.postgis.db.DBParams;
import fr.lorvetor.openmap.util.LabeledPairLayout;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class DBParamsPanel extends JPanel implements ActionListener, KeyListener {

	private JPanel textFieldPanel;

	private JTextField serverHostTF;
	private JTextField serverPortTF;
	private JTextField databaseTF;
	private JTextField loginTF;
	private JPasswordField passwordTF;
	private JButton okB;
	private JButton cancelB;

	/**
	 * Shared model: it is read to fill the fields and written on Apply, so changes made to it
	 * elsewhere only appear here after updateData.
	 */
	private DBParams dbParams;
	private JLabel stateLabel;
	
	protected I18n i18n = Environment.getI18n();

	public DBParamsPanel(DBParams dbParams) {

		this.dbParams = dbParams;

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// Maximum, minimum and preferred sizes are all pinned to 400 by 200, so BoxLayout keeps
		// the form at one fixed size.
		setMaximumSize(new Dimension(400, 200));
		setMinimumSize(new Dimension(400, 200));
		setPreferredSize(new Dimension(400, 200));

		textFieldPanel = new JPanel();
		// Components are added to this panel as "label"/"field" pairs in display order; addTF and
		// the password lines keep that pairing.
		textFieldPanel.setLayout(new LabeledPairLayout());

		serverHostTF = addTF(i18n.get(this, "server_name", "Server name"), dbParams.getServer());
		// Appending "" turns the port into a String, whatever type getPort returns.
		serverPortTF = addTF(i18n.get(this, "server_port", "Server Port"),dbParams.getPort() + "");
		databaseTF = addTF(i18n.get(this, "database", "Database"), dbParams.getDatabase() + "");
		loginTF = addTF(i18n.get(this, "login", "Login"), dbParams.getLogin());
		
		// password
		textFieldPanel.add(new JLabel(i18n.get(this, "password", "Password")), "label");
		textFieldPanel.add(passwordTF = new JPasswordField(dbParams.getPassword()), "field");
		
		add(textFieldPanel);
		
		// Statement
		
		stateLabel = new JLabel(i18n.get(this, "connection_statement", "Connection statement"),Util.loadIcon("green.png"), JLabel.LEFT);
		JPanel pState = new JPanel(new BorderLayout());
		pState.add(stateLabel, BorderLayout.WEST);
		add(pState);

		// Buttons

		JPanel buttons = new JPanel();

		okB = new JButton(i18n.get(this, "apply", "Apply"));
		okB.addActionListener(this);

		cancelB = new JButton(i18n.get(this, "cancel", "Cancel"));
		cancelB.addActionListener(this);

		buttons.add(okB);
		buttons.add(cancelB);

		add(buttons);
	}

	/**
	 * Adds a label and a text field to textFieldPanel as one pair and returns the field so the
	 * constructor can keep it; textFieldPanel must already exist when this is called.
	 */
	private JTextField addTF(String name, String text) {
		JTextField tf = new JTextField(text);
		textFieldPanel.add(new JLabel(name), "label");
		textFieldPanel.add(tf, "field");
		tf.setMargin(new Insets(1, 1, 1, 3));
		tf.addKeyListener(this);
		return tf;
	}

	/**
	 * Reloads all five fields from dbParams and drops any edits not yet applied; it runs the same
	 * steps as the Cancel branch but fires no change.
	 */
	public void updateData() {
		serverHostTF.setText(dbParams.getServer());
		serverPortTF.setText(dbParams.getPort());
		databaseTF.setText(dbParams.getDatabase());
		loginTF.setText(dbParams.getLogin());
		passwordTF.setText(dbParams.getPassword());
	}

	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == okB) {
				dbParams.setServer(serverHostTF.getText());
				dbParams.setPort(serverPortTF.getText());
				dbParams.setDatabase(databaseTF.getText());
				dbParams.setLogin(loginTF.getText());
				// The password char array is converted to a String before it is stored.
				dbParams.setPassword(new String(passwordTF.getPassword()));
			} else if (event.getSource() == cancelB) {
				serverHostTF.setText(dbParams.getServer());
				serverPortTF.setText(dbParams.getPort());
				databaseTF.setText(dbParams.getDatabase());
				loginTF.setText(dbParams.getLogin());
				passwordTF.setText(dbParams.getPassword());
			}
			// Runs after both Apply and Cancel, so listeners are notified even when Cancel only
			// reverted the fields.
			dbParams.fireDBParamsChanged();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Shows the green icon when connectionOk is true and the red one otherwise; the label text
	 * does not change.
	 */
	public void updateStateLabel(boolean connectionOk) {
		stateLabel.setIcon(connectionOk ? Util.loadIcon("green.png")  : Util.loadIcon("red.png") );
	}

}
