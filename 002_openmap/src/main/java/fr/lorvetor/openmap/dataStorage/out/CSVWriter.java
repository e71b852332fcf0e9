package fr.lorvetor.openmap.dataStorage.out;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Classe destinée a faciliter l'exportation des resultats dans un fichier texte
 * Il faut initialiser la classe en precisant le nom du fichier ou devra etre exporte les resultats
 * Il faut lancer la fonction startWrite() pour ouvrir le fichier en ecriture
 * Ensuite il faut ecrire champ par champ en utilisant la fonction writeData()
 * Et ne pas oublier d'appeler la methode newLine() a chaque changement de ligne!
 * 
 */
public class CSVWriter {

	/** Le buffer ou doit etre ecris notre resultat. */
	private BufferedWriter writer;
	
	/** Le nom du fichier ou sera exportee la chaine. */
	
	private String fileName;
	
	/** Le separateur de champs. */
	private String separator = ";";
	
	/** Reconnait les valeurs contenant un espace, une tabulation ou le separateur. */
	private Pattern spaceOrSeparator = Pattern.compile(".*[ \t"+separator+"].*");
	
	/** Activer la compression GZIP. */
	private boolean zip;
	
	/** Vrai si le dernier appel etait newLine() (ou au debut du fichier). */
	private boolean previousCallIsNewLine = true;
	
	/**
	 * Instantiates a new CSV writer.
	 * 
	 * @param fileName the file name
	 * @param zip the zip
	 */
	public CSVWriter(String fileName, boolean zip){
		this.fileName = fileName;
		this.zip = zip;
	}

	/**
	 * Cette methode doit etre appelee pour ouvrir un fichier en ecriture.
	 */
	public void startWrite(){
		try{
			// In zip mode the output is gzip-compressed under the exact file name given. If
			// opening fails, writer stays null and every later call does nothing.
			writer = zip ? 
					new BufferedWriter(new PrintWriter(
							new GZIPOutputStream(new FileOutputStream(fileName))))
							: new BufferedWriter(new FileWriter(fileName));
		} catch (IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Ecrit une donnee dans un fichier texte.
	 * 
	 * @param data the data
	 */
	public void writeData(Object data){
		if (writer == null) {
			return;
		}
		try {
			// A separator goes before every field except the first of a line, so "a", "b",
			// newLine() writes "a;b".
			if (previousCallIsNewLine) {
				previousCallIsNewLine = false;
			} else {
				writer.write(separator);
			}
			// A null still takes a field slot: null then "x" writes ";x".
			if(data!=null){
				String d = data.toString();
				// Values containing a space, a tab or ';' are wrapped in double quotes, so "a b"
				// is written as "a b" in quotes.
				if(spaceOrSeparator.matcher(d).matches()){
					writer.write("\""+data.toString()+"\"");
				}
				else{
					writer.write(data.toString());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cette methode permet de sauter une ligne dans un fichier.
	 */
	public void newLine(){
		previousCallIsNewLine = true;
		if (writer == null) {
			return;
		}
		try {
			writer.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Terminer l'ecriture du fichier.
	 */
	public void close(){
		if (writer == null) {
			return;
		}
		try{
			// Without close, buffered text, and in zip mode the GZIP trailer, never reach the
			// file.
			writer.flush();
			writer.close();
		} catch (IOException e){
			e.printStackTrace();
		}
	}
}
