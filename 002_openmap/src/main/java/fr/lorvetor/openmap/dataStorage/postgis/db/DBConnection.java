package fr.lorvetor.openmap.dataStorage.postgis.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Une connexion JDBC ouverte et les parametres avec lesquels elle a ete
 * obtenue.
 */
public class DBConnection {

	/** La connexion JDBC (null si non connecte). */
	protected Connection connection;

	/** Les parametres de connexion. */
	protected DBParams params;

	public DBConnection() {
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public DBParams getParams() {
		return params;
	}

	public void setParams(DBParams params) {
		this.params = params;
	}

	/**
	 * Ferme la connexion JDBC si elle est ouverte.
	 * 
	 * @throws SQLException
	 *             en cas d'erreur de fermeture
	 */
	public void closeConnection() throws SQLException {
		if (connection != null) {
			// The field is cleared before closing, so the connection reads as closed even if close
			// throws. The exception still reaches the caller.
			Connection c = connection;
			connection = null;
			c.close();
		}
	}
}
