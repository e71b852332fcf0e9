/*
 * Query editor: a scrolling, syntax-highlighted text pane and, when built with a
 * PostgisDataStorage, Run and Cancel buttons plus an SQL file import button. Run sends the edited
 * text to the storage only when it differs from the storage's current query, then shows the query
 * the storage kept. Cancel shows the storage's query again. The buttons change the text only
 * through getQuery and setQuery.
 */
package fr.lorvetor.openmap.dataStorage.postgis.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.postgis.PostgisDataStorage;
import fr.lorvetor.openmap.gui.ThemaMapFileChooserManager;
import fr.lorvetor.openmap.util.ContentFileLoader;
import fr.lorvetor.openmap.util.JActionButton;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

public class QueryPanel extends JPanel {

	/**
	 * Null when the default or one-argument constructor is used; only the two-argument constructor
	 * sets it and adds the buttons that use it.
	 */
	public PostgisDataStorage dataStorage;
	
	protected I18n i18n = Environment.getI18n();
	
	private QueryTextPane qtp = null;
	
	
	public QueryPanel(){
		this("");
	}
	
	public QueryPanel(String query) {
		
		
		// The text pane is created here, so setQuery and getQuery work whichever constructor is
		// used.
		JScrollPane sp = new JScrollPane(qtp = new QueryTextPane(query));
		sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		sp.setPreferredSize(new Dimension(350, 160));
		sp.setMinimumSize(new Dimension(10, 10));
		setLayout(new BorderLayout());
		add(sp, BorderLayout.CENTER);
	}
	
	public QueryPanel(String query, PostgisDataStorage dataStorage) {
		this(query);
		this.dataStorage = dataStorage;
		
		JActionButton submit = new JActionButton(i18n.get(this, "ok", "Run")) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Needs a storage that is not null and whose query is not null, since equals is
				// called on it.
				if (!getPostgisDataStorage().getQuery().equals(getQuery())) {
				    getPostgisDataStorage().setQuery(getQuery());
					// Reloads the text from the storage, so the pane shows the query exactly as
					// the storage kept it.
					setQuery(getPostgisDataStorage().getQuery());
				} else {
					System.err.println("Warning: Same request, I don't work !");
				}
			}
		};
		submit.setToolTipText("validate request");

		JActionButton cancel = new JActionButton(i18n.get(this, "cancel", "Cancel")) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setQuery(getPostgisDataStorage().getQuery());
			}

		};
		cancel.setToolTipText("write last request");

		JPanel pButtons = new JPanel();
		pButtons.add(submit);
		pButtons.add(cancel);
		add(pButtons, BorderLayout.SOUTH);

		JPanel pTop = new JPanel(new BorderLayout());
		pTop.add(new JLabel(i18n.get(this, "request", "Request")), BorderLayout.WEST);

		JButton bImportSQL = new JButton(Util.loadIcon("Import16.png"));
		bImportSQL.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// -- OpenFile
				FileNameExtensionFilter filter = new FileNameExtensionFilter(
						"SQL files", "sql");
			
				// The dialog result is used as a path; if no file exists there, nothing is loaded.
				File f = new File(ThemaMapFileChooserManager.dataLoadDialog("",filter));
				if (!f.exists()) {
					return;
				}

				// The file content replaces the whole query text.
				setQuery(ContentFileLoader.loadContent(f));
			};
		});
		
		JPanel pButton = new JPanel();
		pButton.add(bImportSQL);
		// The icon button is pinned to 20 by 15, with 20-pixel empty borders on its left and
		// right.
		bImportSQL.setMaximumSize(new Dimension(20, 15));
		bImportSQL.setPreferredSize(new Dimension(20, 15));
		bImportSQL.setMinimumSize(new Dimension(20, 15));
		pButton.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20) );

		pTop.add(pButton, BorderLayout.EAST);

		add(pTop, BorderLayout.NORTH);
		
	}

	public PostgisDataStorage getPostgisDataStorage() {
		return dataStorage;
	}

	/**
	 * The new text goes through the highlighting document, so it is restyled as it is inserted.
	 */
	public void setQuery(String query) {
		synchronized (this) {
			qtp.setText(query);
		}
	}

	public String getQuery() {
		synchronized (this) {
			return qtp.getText();
		}
	}


}
