/*
 * Static text helpers: one uppercases text and folds accented letters to plain ASCII, the other
 * replaces substitute ASCII symbols with accented Portuguese letters. Both return null, empty,
 * "true" and "false" unchanged.
 */
package com.tallevex.infra.util;

public final class StringUtils {
	
	private StringUtils(){ }
	
	/**
	 * Retira acentos e transforma o conteúdo para caixa alta.
	 *   
	 * @param value
	 * @return String
	 */
	public static String escapeUpperCaseWithoutAccent(String value){
		// Exact "true" and "false" are skipped, so the boolean literals are never uppercased.
		if(value != null && value.length() > 0 && !"true".equals(value) && !"false".equals(value)){
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < value.length(); i++){
				// Uppercasing before the switch lets lowercase accents fold too: "ação" becomes
				// "AÇÃO" and then "ACAO". Accented letters that are not listed, such as 'Ä', pass
				// through uppercased but still accented.
				char c = Character.toUpperCase(value.charAt(i));

				switch(c){
					case 'À':
					case 'Á':
					case 'Â':
					case 'Ã':
						c = 'A';
						break;
					case 'È':
					case 'É':
					case 'Ê':
						c = 'E';
						break;
					case 'Í':
					case 'Ì':
					case 'Î':
						c = 'I';
						break;
					case 'Ò':
					case 'Ó':
					case 'Ô':
					case 'Õ':
						c = 'O';
						break;
					case 'Ù':
					case 'Ú':
					case 'Û':
						c = 'U';
						break;
					case 'Ç':
						c = 'C';
						break;
					case 'Ñ':    
						c = 'N';
						break;
				}
				sb.append(c);
			}
			value = sb.toString();
		}
	return value;
	}	

	/**
	 * Converte os caracteres substitutos do padrão textual laser nos caracteres
	 * acentuados correspondentes.
	 *  
	 * @param value
	 * @return String
	 */
	public static String unescapeLaser(String value){
		if(value != null && value.length() > 0 && !"true".equals(value) && !"false".equals(value)){
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < value.length(); i++){
				char c = (value.charAt(i));

				// Each symbol maps to exactly one character, and unlisted characters are kept, so
				// "A#@O" becomes "AçãO".
				switch(c){
					case '!':
						c = 'Á';
						break;
						
					case '#':
						c = 'ç';
						break;
						
					case '+':
						c = 'Ã';
						break;
						
					case '?':
						c = 'É';
						break;

					case '@':
						c = 'ã';
						break;
						
					case '[':
						c = 'á';
						break;
						
					case '\\':
						c = 'â';
						break;

					case '^':
						c = 'ó';
						break;
						
					case '`':
						c = 'ú';
						break;
						
					case '{':
						c = 'í';
						break;

						
					case '~':
						c = 'Ó';
						break;
						
					case '|':
						c = 'Ç';
						break;
						
					case '}':
						c = 'é';
						break;

						
					case '<':
						c = 'Ê';
						break;

					case '>':
						c = 'Õ';
						break;

					case ']':
						c = 'õ';
						break;

				}
				sb.append(c);
			}
			value = sb.toString();
		}
	return value;
	}
	
	
	/**
	 * Equivalente a escapeUpperCaseWithoutAccent(); o correto é chamar
	 * diretamente o método escapeUpperCaseWithoutAccent().
	 * 
	 * @see #escapeUpperCaseWithoutAccent(String)
	 */
	public static String toUpperCaseWithoutAccent(String value){
		// Same input rules and result as escapeUpperCaseWithoutAccent.
		return StringUtils.escapeUpperCaseWithoutAccent(value);
	}
}
