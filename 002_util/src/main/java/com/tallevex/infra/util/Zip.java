package com.tallevex.infra.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Stores the payload as one entry in a ZIP archive; unzip reads only the first entry.
 */
public class Zip
{
	private static LogManager log = LogManager.getLog(Zip.class);

	private static final int BUFFER_SIZE = 1024;
	
    /**
     *  Cria um array de bytes compactado utilizando o metodo ZIP
     *  
     * @param data - array de bytes com os dados descompactados
     * @return byte[] - dados compactados
     */
	public byte[] zip(byte[] data)
	{
		// A null array throws NullPointerException here.
		log.info( "Tamanho dos dados descompactados: " + data.length + " bytes.");
		ByteArrayInputStream bais = new ByteArrayInputStream(  data );
		ByteArrayOutputStream baos = new ByteArrayOutputStream(  );
		
		byte[] buf = new byte[ BUFFER_SIZE ];
		
		ZipOutputStream out = null;
		try
		{
			out = new ZipOutputStream( baos );	
			// The entry name is fixed and ignored by unzip.
			out.putNextEntry( new ZipEntry("pizza") );
	
			int len;
			while((len = bais.read(buf)) > 0)
				out.write( buf, 0, len );

			out.closeEntry();			
			bais.close();
			// Closing writes the ZIP central directory; without it baos holds an incomplete
			// archive.
			out.close();
		}
		catch( IOException e )
		{
			// On failure the partial bytes are returned rather than an error.
			e.printStackTrace();
		}
		
		log.info( "Tamanho dos dados compactados: " + baos.size() + " bytes." );
		return baos.toByteArray();
	}

    /**
     *  Descompacta um array de bytes utilizado o metodo Unzip
     *  
     * @param data - array de bytes com os dados compactados
     * @return byte[] - dados descompactados, ou null se os dados compactados estiverem corrompidos
     */
 	public byte[] unzip( byte[] data )
	{
		log.info( "Tamanho dos dados compactados: " + data.length + " bytes." );
		
		ByteArrayInputStream bais = new ByteArrayInputStream(  data  );
		ByteArrayOutputStream baos = new ByteArrayOutputStream(  );
		
		byte[] buf = new byte[ BUFFER_SIZE ];
		
		ZipInputStream in = null;
		try
		{
			in = new ZipInputStream( bais );	
			// If data holds no entry, nothing is read and an empty array is returned.
			in.getNextEntry();

			int len;
			// Read returns -1 at the end of the entry, which stops the loop.
			while((len = in.read(buf)) > 0)
				baos.write( buf, 0, len );

			baos.close();
			in.close();
		}
		catch( IOException e )
		{
			e.printStackTrace();
			// dados corrompidos ou truncados: nada de bytes parciais
			return null;
		}
		
		log.info( "Tamanho dos dados descompactados: " + baos.size() + " bytes." );
		return baos.toByteArray();
	}
	
	
}
