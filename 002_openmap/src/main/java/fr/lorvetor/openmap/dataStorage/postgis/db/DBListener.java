package fr.lorvetor.openmap.dataStorage.postgis.db;

import fr.lorvetor.openmap.dataStorage.postgis.PostgisDataStorage.DBState;

/**
 * Ecouteur des evenements de la base de donnees : changement d'etat de la
 * connexion ou de la requete, et modification des parametres de connexion.
 */
public interface DBListener {

	/**
	 * Appele quand l'etat de la connexion ou de la requete change.
	 * 
	 * @param state
	 *            le nouvel etat
	 */
	public void stateChanged(DBState state);

	/**
	 * Appele quand les parametres de connexion ont ete modifies.
	 */
	public void dbParamsChanged();
}
