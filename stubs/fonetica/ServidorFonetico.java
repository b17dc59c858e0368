/*
 * Stand-in for the UDP phonetic servers that Phonetics.getPhonograms (Fon) calls, listed in
 * properties/fonhosts.ini. Receives "<type><text>" and answers three space-separated phonograms of
 * at most 15 characters: all words, first and last word, first word. Types 1, 2 and 3 encode each
 * word with commons-codec's Metaphone; a, b and c (normalize) keep the word in capitals without
 * accents; numbers stay as they are. Connectives (DA, DE, DO, DAS, DOS, E) are dropped.
 *
 * Start: java -cp commons-codec-1.17.1.jar stubs/fonetica/ServidorFonetico.java [port, default 17010]
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.codec.language.Metaphone;

public class ServidorFonetico implements Runnable {
	private static final int MAX = 15;
	private static final List<String> CONECTIVOS = Arrays.asList("DA", "DE", "DO", "DAS", "DOS", "E");

	private final DatagramSocket socket;

	public ServidorFonetico(int porta) throws Exception {
		socket = new DatagramSocket(porta, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws Exception {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 17010;
		ServidorFonetico s = new ServidorFonetico(porta);
		System.out.println("Servidor fonetico (stand-in) em 127.0.0.1:" + porta);
		s.run();
	}

	public void run() {
		byte[] buf = new byte[256];
		while (true) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				String msg = new String(p.getData(), 0, p.getLength());
				byte[] resp = fonetiza(msg).getBytes();
				socket.send(new DatagramPacket(resp, resp.length, p.getSocketAddress()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static String fonetiza(String msg) {
		boolean normaliza = msg.length() > 0 && Character.isLetter(msg.charAt(0));
		String texto = Normalizer.normalize(msg.substring(Math.min(1, msg.length())), Normalizer.Form.NFD)
				.replaceAll("[^\\p{ASCII}]", "").toUpperCase(Locale.ROOT);
		Metaphone metaphone = new Metaphone();
		metaphone.setMaxCodeLen(MAX);
		List<String> chaves = new ArrayList<String>();
		for (String palavra : texto.split("[^A-Z0-9]+")) {
			if (palavra.length() == 0 || CONECTIVOS.contains(palavra))
				continue;
			String chave = normaliza || Character.isDigit(palavra.charAt(0)) ? palavra : metaphone.metaphone(palavra);
			if (chave.length() > 0)
				chaves.add(chave);
		}
		if (chaves.isEmpty())
			chaves.add("0");
		String todas = String.join("", chaves);
		String primeira = chaves.get(0);
		String extremos = chaves.size() > 1 ? primeira + chaves.get(chaves.size() - 1) : primeira;
		return corta(todas) + " " + corta(extremos) + " " + corta(primeira);
	}

	private static String corta(String s) {
		return s.length() > MAX ? s.substring(0, MAX) : s;
	}
}
