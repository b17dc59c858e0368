package com.tallevex.infra.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends a message over UDP to one of up to MAXSERVERS servers read from a classpath file, failing
 * over to the next on timeout or host error.
 */
class Fon {
	// Constantes estaticas
	final private static int MAXSERVERS  = 100;
	final private static int MAXBUFFER   = 256;

	// variaveis de instancia
	private int _numservers = 0;
	private TServidor lservidores[];  // array de servidores com informacoes
	private String sin1;
	int _iservidor = -1;
	
	/**
	 * Static, so the retry count is shared by every instance; reset at the start of each
	 * fonetiza call, so every call may try all servers.
	 */
	private static int _tentativas = 0;
	  
	// logger
	private static LogManager log =
		LogManager.getLog(Fon.class);
   
	Fon(String arqini) {
		_numservers       = 0;
		_iservidor        = -1;
		lservidores       = new TServidor[MAXSERVERS];
		BufferedReader filein = null;
        
		try {
				log.info("Arquivo de "+
																		  "inicializacao "
																		  + arqini);
				InputStream is = this.getClass().getClassLoader().getResourceAsStream(arqini);
				filein  = new BufferedReader(new InputStreamReader(is));
				String linharq  = null;
				do {
					linharq = filein.readLine();
					if (linharq == null)
						break;
						
                    // cada linha tem o formato nomehost:porta:timeout
                    // localiza posicao dos ':'
					// ex: hostnnnn:nnnn:mmm
					// as variaveis ium e idois guardam as posicoes
					int ium   = 0; // posicao primeiro caracter na string
					int idois = 0; // posicao do ":"
					// A line without two ":" is skipped. Host is text before the first ":", port
					// between the first and last, timeout after the last; "h:80:500" gives h, 80,
					// 500.
					idois     = linharq.indexOf(":");
					if (idois < 0 || idois == linharq.lastIndexOf(":")) 
						continue;
					// pega o nome do host
					String dhost = linharq.substring(ium,idois);
					ium          = idois+1;
					// pega o numero da porta
					idois        = linharq.lastIndexOf(":");
					String dporta = linharq.substring(ium,idois);
					ium           = idois+1;
					// pega o timeout
					idois         = linharq.length();
					String dtimeout = linharq.substring(ium,idois);
                        
					// Preenche estrutura
					lservidores[_numservers] = new TServidor();
					lservidores[_numservers].nomehost = dhost;
					lservidores[_numservers].porta    = dporta;
					lservidores[_numservers].timeout = dtimeout;
					log.info("Configurei "
																			  + lservidores[_numservers].nomehost
																			  + " "+ lservidores[_numservers].porta
																			  + " " + lservidores[_numservers].timeout);
					// Stops reading at MAXSERVERS so the fixed array is never overrun; further
					// lines are ignored.
					if (++_numservers >= MAXSERVERS) {
						log.info("Arquivo de inicialização possui mais " +
							" servidores que o suportado");
						break;
					}
				} while (true);
		}catch (Exception ioe) {
			log.error("Excecao no construtor " +
                        ioe.getMessage(), ioe);
        } finally {
           try {
              if (filein != null)
                 filein.close();
           } catch (Exception e) {
           }
           // With no server configured _iservidor stays -1, and fonetiza would then index the
           // array out of bounds.
           if (_numservers >= 1) {
              _iservidor = 0;
			} 

		}

		return;
	}
	
	String switchServer(String msgfonet) {
		// Allows _numservers + 1 attempts before giving up with an exception, which Phonetics
		// turns into a null result.
		if (_tentativas > _numservers) {
			log.error("Nenhum servidor responde: abortando fonetizacao");
			_tentativas = 0;
			throw new RuntimeException("nenhum servidor pode ser contatado");
		}
		   
		// Round-robin: wraps to the first server after the last.
		if (++_iservidor >= _numservers)
			  _iservidor = 0; // Passa procurando a partir do primeiro

		_tentativas++;
		String resp = Comunicate(msgfonet,lservidores[_iservidor].nomehost,
												lservidores[_iservidor].porta,
												lservidores[_iservidor].timeout);
          
         // Failure is detected by the reply text, so a genuine reply containing "timeout" or
         // "nohost" also triggers failover.
         if ( ((resp.indexOf("timeout")) > -1)
		   || ((resp.indexOf("nohost")) > -1 )) {
			 log.error("Timeout no servidor: "+
                        lservidores[_iservidor].nomehost+ " porta: " +
                        lservidores[_iservidor].porta+ " motivo:" + resp);
			  
			 return switchServer(msgfonet);
		 }   
		 return resp;
	}
	 
	String fonetiza(String msg)	{
		_tentativas = 0;
		String resp = Comunicate(msg,lservidores[_iservidor].nomehost,
								 lservidores[_iservidor].porta,
								 lservidores[_iservidor].timeout);
		if ( ((resp.indexOf("timeout")) > -1)
			|| ((resp.indexOf("nohost")) > -1 )) {
			log.error("Falha no servidor: "+
                        lservidores[_iservidor].nomehost+ " porta: " +
                        lservidores[_iservidor].porta+ " motivo:" + resp);
            
			return switchServer(msg);
		}   
        
       return resp;
	}

	public String Comunicate(String sout, String host, String porta,
							 String timeout) {
        
		DatagramSocket sd = null;
		try {
              
			InetAddress ia=InetAddress.getByName(host);

			sd = new DatagramSocket();

			// Integer.decode accepts decimal, "0x" hex and leading-zero octal, so "010" means 8
			// ms.
			sd.setSoTimeout(Integer.decode(timeout).intValue());
			
			byte [] buffer2;
			byte [] buffer = sout.getBytes();
			
			DatagramPacket dp; 
			dp = new DatagramPacket(buffer,buffer.length,ia,
									Integer.parseInt(porta));
			sd.send(dp);
			
			buffer2     =  new byte[MAXBUFFER];
			DatagramPacket dpi;
			dpi = new DatagramPacket(buffer2,buffer2.length);
            
			// Replies longer than MAXBUFFER bytes are truncated; only the bytes received are
			// decoded.
			sd.receive(dpi);
			String buf=new String(buffer2, 0, dpi.getLength());
			
			log.info("Servidor no host: " + host + " , porta: " + porta + " respondeu: " +
							 buf+" para: "+sout);
			sin1  = buf;
            
		} catch(Exception e) {
             
			// Any exception, including a bad port or timeout value, is reported as "nohost" so
			// callers fail over.
			sin1= "nohost";
                
			log.error("Erro de acesso ao host "
                        + host, e);
		} finally {
			if (sd != null) {
				sd.close();
			}
		}
          
		return sin1;
	}
	
    class TServidor {
        public String nomehost;
        public String porta;
        public String timeout;
    }
}
