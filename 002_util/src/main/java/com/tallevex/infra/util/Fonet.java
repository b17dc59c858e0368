/*
 * Loads a native library whose name is the first line of the classpath resource
 * properties/fondll.ini, and exposes its phonetic routine through one lazily created instance. The
 * first getInstance call triggers the load, and fonetiza then passes its arguments straight to the
 * native f1.
 */
package com.tallevex.infra.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Fonet {
	private static final String PHONETICSDLL_FILE_PROPERTIES="properties/fondll.ini";

	private static Fonet fonet = null;

	private static LogManager log =
		LogManager.getLog(Fonet.class);
    
    /**
     * Static synchronized, so calls from every thread are serialized on the Fonet class while the
     * native code runs.
     */
    private static synchronized native String f1(String strin, String strout,
                                                       String strAlt, int tipo);

	public String fonetiza(String strin, String strout,
							 String strAlt, int tipo) {
		return f1(strin, strout, strAlt, tipo);
	}

	private Fonet(){
		// Arquivo de propriedades/configuração
		InputStream is = this.getClass().getClassLoader().getResourceAsStream(PHONETICSDLL_FILE_PROPERTIES);
		BufferedReader filein  = new BufferedReader(new InputStreamReader(is));

		String pathdll;

		try {
			pathdll = filein.readLine();
			System.out.println(pathdll);
			// Only IOException is caught, so an error from loading the library leaves the
			// constructor and reaches the getInstance caller.
			System.loadLibrary(pathdll);
			System.out.println("*********************************");
		} catch (IOException ioe) {
            log.error("Excecao no construtor " +
                        ioe.getMessage(), ioe);     
        } finally {
            try {
                filein.close();
            } catch (IOException ioe) {
            }
        }
    }

	public static Fonet getInstance() {
    	if(fonet == null)
			fonet = new Fonet();
		
		return fonet;
	}
}
