package com.tallevex.infra.util;

import java.io.FileReader;
import java.io.IOException;

public final class FileUtils {

  private static LogManager LOGGER = LogManager.getLog(FileUtils.class);

  /** 
   * Efetua a leitura de um arquivo cujo nome é repassado
   * como parâmetro. Se ocorrer alguma exception durante a leitura
   * do arquivo a exceção será logada e o método continuará 
   * o processamento 
   * @param fileName
   * @return String que representa o conteúdo do arquivo de entrada
   */
  public static String readFile(String fileName) {
    // Errors are logged and swallowed, so a missing or unreadable file yields whatever was read so
    // far, possibly an empty string.
    StringBuffer fileContent = new StringBuffer();
    FileReader fileReader = null;
    try {
          // FileReader decodes with the platform default charset.
          fileReader = new FileReader(fileName);
          int character;
          while((character = fileReader.read()) != -1) {
              fileContent.append((char)character);
          }
    } catch (Exception e) {
         LOGGER.error(e);
    } finally {
         if (fileReader != null) {
             try {
                 fileReader.close();
             } catch (IOException e) {
                 LOGGER.error(e);
             }
         }
    }
    
    return fileContent.toString();    
  }

  /**
   * Extrai o path de um arquivo, dado seu nome
   * 
   * @param file 
   * @param pathSeparator 
   * @return String 
   */
  public static final String extractPath(String file, String pathSeparator) {
    // The separator is prepended to the result, e.g. file "a/b/c.txt" with "/" gives "/a/b"; no
    // separator gives "".
    int pos = file.lastIndexOf(pathSeparator);
    return (pos == -1) ? "" : pathSeparator + file.substring(0, pos);
  }
}
