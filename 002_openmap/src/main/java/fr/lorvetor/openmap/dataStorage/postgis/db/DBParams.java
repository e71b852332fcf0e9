package fr.lorvetor.openmap.dataStorage.postgis.db;

import java.util.ArrayList;

/**
 * Parametres de connexion a une base PostgreSQL/PostGIS (hote, port, base,
 * login, mot de passe). Previent ses ecouteurs quand ils sont modifies.
 */
public class DBParams {

	/** Port par defaut de PostgreSQL. */
	public static final int DEFAULT_PORT = 5432;

	protected String server;
	/**
	 * The port is kept as text; getURL turns null, empty or "0" into the default port.
	 */
	protected String port;
	protected String database;
	protected String login;
	protected String password;

	/** Les ecouteurs a prevenir lors d'une modification. */
	protected ArrayList<DBListener> listeners = new ArrayList<DBListener>();

	/**
	 * @param server
	 *            l'hote du serveur
	 * @param port
	 *            le port d'ecoute du SGBD
	 * @param database
	 *            la base de donnees
	 * @param login
	 *            le login
	 * @param password
	 *            le mot de passe
	 */
	public DBParams(String server, int port, String database, String login, String password) {
		this.server = server;
		this.port = String.valueOf(port);
		this.database = database;
		this.login = login;
		this.password = password;
	}

	/**
	 * Ajoute un ecouteur (une seule fois).
	 * 
	 * @param listener
	 *            l'ecouteur
	 */
	public void addDBListerner(DBListener listener) {
		// Listeners are compared with equals, so each one is notified once per change.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Previent les ecouteurs que les parametres ont change.
	 */
	public void fireDBParamsChanged() {
		// Iterates over a copy, so a listener may add listeners while being notified without a
		// ConcurrentModificationException.
		for (DBListener listener : new ArrayList<DBListener>(listeners)) {
			listener.dbParamsChanged();
		}
	}

	/**
	 * @return l'URL JDBC de la base
	 */
	public String getURL() {
		String p = port == null ? "" : port.trim();
		if (p.length() == 0 || "0".equals(p)) {
			p = String.valueOf(DEFAULT_PORT);
		}
		return "jdbc:postgresql://" + server + ":" + p + "/" + database;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getPort() {
		return port;
	}

	/**
	 * Setters do not notify listeners; fireDBParamsChanged must be called after changing values.
	 */
	public void setPort(String port) {
		this.port = port;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// le mot de passe n'est pas affiche
		return login + "@" + server + ":" + port + "/" + database;
	}
}
