/*
 * Loads public-suffix rules from the first classpath resource found among /list.txt,
 * /otpsuflist.txt and /pkisuflist.txt. The rules go into three static vectors: plain suffixes,
 * wildcard suffixes without "*." and exception suffixes without "!". Every construction appends to
 * these same shared vectors.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.apache.regexp.RE;

public final class PublicSuffixList {
	static Vector suffixes = new Vector();
	static Vector wildcardSuffixes = new Vector();
	static Vector exceptionSuffixes = new Vector();
	
	PublicSuffixList() {
		InputStream is = null;
		try
			{
			is = getClass().getResourceAsStream( "/list.txt" );
			if ( is == null )
				is = getClass().getResourceAsStream( "/otpsuflist.txt" );
			if ( is == null )
				is = getClass().getResourceAsStream( "/pkisuflist.txt" );
		
			InputStreamReader streamReader = new InputStreamReader(is,"UTF-8");
			String wholeLine;
	  		// Text after "//" is dropped and the rest is trimmed, so "*.ck // note" becomes the
	  		// wildcard entry "ck". Blank results are skipped.
	  		while ((wholeLine = readLine(streamReader)) != null) {
				RE st = new RE( "//" );
				String[] strTokens = st.split(wholeLine);	 
				if (0!=strTokens.length) {					
					String suffix = strTokens[0].trim() ; 
					if( null!=suffix && 0!=suffix.trim().length() )
						{
						if ( suffix.startsWith( "*." ) )
							wildcardSuffixes.addElement( suffix.substring( 2 ) );
						else if ( suffix.startsWith( "!" ) )
							exceptionSuffixes.addElement( suffix.substring( 1 ) );
						else
							suffixes.addElement( suffix );						
						}
				}
			}		
		}
		catch(Exception e)
			{ System.out.println( "Error reading from puffix list "+e ); }		
		finally
			{ try { is.close(); } catch(Exception e) { } }
	}
	
	/**
	 * Reads one line character by character, dropping '\r' and stopping at '\n' or end of stream.
	 * It returns null only when the stream is already at its end.
	 */
	private static String readLine(InputStreamReader streamReader) {
		StringBuffer wholeLine = null;
		try {
			int i=streamReader.read();
			if (i==-1) {
				return null;
			}
			wholeLine = new StringBuffer("");
			while ( i!=-1 && (i != '\n')) {
				if (i!='\r') {
					wholeLine.append((char)i);
				}
				i=streamReader.read(); 
			}
		} catch (Exception e) { ; }  
		return wholeLine.toString();		
	} 	
  
  }
