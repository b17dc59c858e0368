package com.tallevex.infra.util;

public class FormatadorUtil {

    public FormatadorUtil() {
    }

    /**
     * Formata um número de CPF.
     * 
     * @param base
     * @param digito
     * @return Número de CPF formatado
     * @throws FormatadorUtilException
     */
    public static String formatarCPF(Long base, Short digito) throws FormatadorUtilException {
    	
        // The check digits are padded to two places, so base 123456789 with digit 9 gives
        // 123.456.789-09.
        if ((base == null || base.longValue() == 0) 
                || digito == null) throw new FormatadorUtilException("Número de CPF incorreto"); 
        
        String digitoStr = digito.toString().trim();
        return formatarCPF(new Long(base.toString().trim() + tratarTamanhoDocumento(digitoStr, 2 - digitoStr.length())));
    }

    /**
     * Formata um número de CPF.
     * 
     * @param numeroCPF
     * @return Número de CPF formatado
     * @throws FormatadorUtilException
     */
    public static String formatarCPF(Long numeroCPF) throws FormatadorUtilException {

        if (numeroCPF == null || numeroCPF.longValue() == 0) throw new FormatadorUtilException("Número de CPF incorreto"); 

        StringBuffer cpfFormatado = new StringBuffer();
        
        String cpf = numeroCPF.toString();
        
        // Left-pads with zeros to 11 digits, e.g. 1234567890 becomes "01234567890" and formats as
        // 012.345.678-90.
        if (cpf.length() < 11){
            
        	cpf = tratarTamanhoDocumento(cpf, ( 11 - cpf.length()) );
        }
        
        cpfFormatado.append(cpf.substring(0,3))
            .append(".")
            .append(cpf.substring(3,6))
            .append(".")
            .append(cpf.substring(6,9))
            .append("-")
            .append(cpf.substring(9));
        
        return cpfFormatado.toString();
    }
    
    /**
     * Formata um número de CNPJ.
     * 
     * @param base
     * @param ordem
     * @param digito
     * @return Número de CNPJ formatado
     * @throws FormatadorUtilException
     */
    public static String formatarCNPJ(Long base, Short ordem, Short digito) throws FormatadorUtilException {
    	
        // An order of zero is rejected, while a zero digit is accepted.
        if ((base == null || base.longValue() == 0) 
                || (ordem == null || ordem.shortValue() == 0) 
                || digito == null) throw new FormatadorUtilException("Número de CNPJ incorreto"); 
        
        StringBuffer cnpjFormatado = new StringBuffer();
        String baseStr = base.toString().trim();
        String ordemStr = ordem.toString().trim();
        String digitoStr = null;
        
        
        int diferenca = 0;
        
        // Base is padded to 8 digits and order to 4, e.g. base 1234567, order 1, digit 5 gives
        // 01.234.567/0001-05.
        if (baseStr.trim().length() < 8){
            
            diferenca = 8 - baseStr.trim().length();
            
        	baseStr = tratarTamanhoDocumento(baseStr, diferenca);
        }
        
        if (ordemStr.trim().length() < 4){
            
            diferenca = 4 - ordemStr.trim().length();
            
            ordemStr = tratarTamanhoDocumento(ordemStr, diferenca);
        }
        
        // Negative digits are also padded with one zero.
        if(digito.shortValue() < 10){
        	
            digitoStr = tratarTamanhoDocumento(digito.toString(), 1);
        }
        else{
            digitoStr = digito.toString();
        }
        
        cnpjFormatado.append(baseStr.substring(0,2))
            .append(".")
            .append(baseStr.substring(2,5))
            .append(".")
            .append(baseStr.substring(5))
            .append("/")
            .append(ordemStr)
            .append("-")
            .append(digitoStr);
        
        return cnpjFormatado.toString();
    }
    
    /**
     * Completa um número com zero a esquerda até atingir o tamanho idêntico ao formato de um documento.
     * 
     * @param documento
     * @param quantidadeZeros
     * @return Documento com zero à esquerda
     */
    private static String tratarTamanhoDocumento(String documento, int quantidadeZeros) {
    		
        // A zero or negative count returns the input unchanged.
        for( int i= 0; i < quantidadeZeros;i++) {
    
            documento = "0" + documento;
        }
    
        return documento;    
    }

}
