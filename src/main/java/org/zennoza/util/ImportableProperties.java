package org.zennoza.util;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

public abstract class ImportableProperties extends BasicProperties {
	/**
	 * The key for the import command.
	 */
	String importKey="import";
	/**
	 * A hashtable for all loaded files in the current import.
	 * Files in this hashtable are maped to "x";
	 */
	Hashtable importNames=null;
	public ImportableProperties() {}
	public ImportableProperties(String[] args) {
		parseArgs(args);
	}
	/**
	 * Makes a new reader from a filename.
	 */
	protected abstract Reader fileReader(String filename) throws IOException;
	public String getImportKey() { return importKey; }
	public void setImportKey(String key) { importKey=key; }
	/**
	 * Processes a file from the disk (or how ever it is to be retrieved
	 * using fileReader).
	 */
	public void addFromFile(String name) throws IOException {
		if( importNames == null )
			importNames = new Hashtable();
		System.out.println("known filename: "+name+" --> "+importNames.get(name));
		// Entries are removed once the file has been read, so only a name still being read throws.
		if( importNames.put( name, "x" ) == null ) {
			/* No circular import. */
			boolean recovery=CRState;
			// CRState is saved so the importing file gets its own value back after the nested file
			// is read.
			try {
				addFromReader( fileReader(name) );
			} finally {
				importNames.remove( name );
			}
			// restore CRState after reading the imported file
			CRState=recovery;
		} else {
			throw new PropertiesException( "Circular import: "+name );
		}
	}
	/**
	 * @param key	property key.
	 * @param value	property value, the file to import if <i>key</i> is the import key.
	 * @return	<tt>false</tt>, if the property <i>key</i> has been used for
	 *			importing some file, <tt>true</tt> otherwise.
	 */
	protected boolean storableProperty(String key, String value) {
		// The match ignores case, so "Import" or "IMPORT" also triggers an import.
		if( key.equalsIgnoreCase( importKey ) ) {
			// Processes in import!
			String file = doSubstitutions(value);
			try {
				addFromFile( file );
			} catch (IOException e) {
				// This method declares no exceptions, so PropertiesException must be unchecked
				// here.
				throw new PropertiesException( "Error reading file. "+e );
			}
			// Prohibit storing of property importKey.
			return false;
		} else {
			return true;
		}
	}
}
