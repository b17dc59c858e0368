package com.tallevex.infra.util;

import java.io.File;

/**
 * Classe utilitária para listar arquivos cujo nome corresponde a certo padrão.
 */
public final class ListarArquivos {

	private static final LogManager LOGGER = LogManager.getLog(ListarArquivos.class);
	
	private ListarArquivos() {
		super();
	}	
	/**
	 * Returns the file itself when the exact path exists, otherwise the files in its directory
	 * matching the last path segment; null or empty input returns null.
	 */
	public static File[] listarArquivos(String fileNameFull) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Iniciando o m\u00e9todo listarArquivos ...");
			LOGGER.debug("Pesquisando arquivo: " + fileNameFull);
		}

		File[] ret = null;
		try {
			if (fileNameFull == null || fileNameFull.length() < 1) {
				return null;
			}

			File arquivo = new File(fileNameFull);
			// An existing path is returned as is, so a literal asterisk in a real file name is not
			// treated as a wildcard.
			if (arquivo.exists()) {
				// Nao eh pra utilizar o AsteriscoFilter pois se o nome contiver *, ele vai vir
				// corretamente mas nao deve ser tratado.
				return new File[] { arquivo };
			}

			char[] fileNameChr = fileNameFull.toCharArray();
			String dir = "";
			String pattern = "";
			int i = 0;
			// Scans backwards to the last '/' or '\'; the characters after it become the pattern,
			// e.g. "logs/app*.txt" gives pattern "app*.txt".
			for (i = fileNameChr.length - 1; i >= 0; i--) {
				if (fileNameChr[i] != '/' && fileNameChr[i] != '\\') {
					pattern = fileNameChr[i] + pattern;                                
				} else {
					break;
				}
			}

			// When no separator is found i ends at -1, so dir is "" and the pattern is the whole
			// name, looked up in the working directory.
			dir = fileNameFull.substring(0, i + 1);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Pattern: " + pattern);
				LOGGER.debug("Diretorio: " + dir);
			}

			File f = new File(dir.length() > 0 ? dir : ".");

			if (!f.exists()) {
				throw new PortoRuntimeException("O diret\u00f3rio n\u00e3o existe: " + dir, LOGGER);
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("O diret\u00f3rio foi encontrado.");
			}

			AsteriscoFilter filtro = new AsteriscoFilter(pattern);
			// listFiles returns null if dir is not a readable directory.
			ret = f.listFiles(filtro);

		} catch (RuntimeException e) {
			LOGGER.error(e, e);
			throw e;
		} 
		return ret;
	}

}
