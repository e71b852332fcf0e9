/*
 * Panel that holds a query editor and a connection-settings form, and turns a database state
 * reported by the storage into dialogs and the settings icon colour.
 */
package fr.lorvetor.openmap.dataStorage.postgis.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.postgis.PostgisDataStorage.DBState;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PostgisDataStoragePanel extends JPanel {

	protected QueryPanel queryPanel;

	protected DBParamsPanel dbParamsPanel;
	
	protected I18n i18n = Environment.getI18n();

	public PostgisDataStoragePanel(QueryPanel queryPanel, DBParamsPanel dbParamsPanel) {
		this.queryPanel  = queryPanel;
		this.dbParamsPanel  = dbParamsPanel;
		
		setDoubleBuffered(true);
		add(queryPanel);
		add(dbParamsPanel);
	}

	/**
	 * A connect error shows an error dialog and turns the settings icon red. A query error only
	 * shows a dialog and leaves the icon alone. Any other state, null included, turns the icon
	 * green.
	 */
	public void updateGUIWithState(DBState dbs) {
		if(dbs == DBState.CONNECT_ERROR){
			JOptionPane.showMessageDialog(this, i18n.get(this, "connection_error", "Connection error - Check connection parameters"), i18n.get(this, "error", "Error"),JOptionPane.ERROR_MESSAGE);
			dbParamsPanel.updateStateLabel(false);
		} else if(dbs == DBState.QUERY_ERROR){
			JOptionPane.showMessageDialog(this, i18n.get(this, "query_error", "Query - Check your sql query"), "Error" ,JOptionPane.ERROR_MESSAGE);
		} else {
			dbParamsPanel.updateStateLabel(true);
		}
	}

}
