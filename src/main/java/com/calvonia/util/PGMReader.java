package com.calvonia.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * This class implements a PGM reader.
 * 
 * 
 */
public class PGMReader {

	/**
	 * This method is used to read in a PGM file and convert it to a bitmap
	 * image.
	 * 
	 * @param filename
	 * @return
	 * @throws Exception
	 */
	public BufferedImage read(String filename) throws Exception {
		return read( new File( filename ) );
	}
	
	/**
	 * This method is used to read in a PGM file and convert it to a bitmap
	 * image.
	 * 
	 * @param f
	 * @return
	 * @throws Exception
	 */
	public BufferedImage read(File f) throws Exception {
		try (FileInputStream in = new FileInputStream( f )) {
			return read( in );
		}
	}
	
	/**
	 * This method is used to read in a PGM file and convert it to a bitmap
	 * image.
	 * 
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public BufferedImage read(InputStream is) throws Exception {
		int width = 0;
		int height = 0;
		int depth = 0;
		// The first header field is read and discarded. Fields must be split by exactly one space,
		// tab, newline or NUL, with no comment lines. An empty field makes Integer.valueOf throw
		// NumberFormatException.
		nextField(is);		
		width = Integer.valueOf( nextField(is) );
		height = Integer.valueOf( nextField(is) );
		depth = Integer.valueOf( nextField(is) );

		BufferedImage out = new BufferedImage(width, height,
				BufferedImage.TYPE_BYTE_GRAY);

		for (int h = 0; h < height; h++) {
			for(int w = 0; w < width; w++) {
				// Each sample is read as a single byte and written as the raster's grey sample.
				// At end of stream read returns -1, which the byte raster keeps as 0xFF, so
				// truncated data gives white pixels rather than an error.
				int val = is.read();
				out.getRaster().setSample(w, h, 0, val);
			}
		}		
		return out;
	}

	/**
	 * The delimiter is consumed and not returned; at end of stream whatever was gathered is
	 * returned, possibly empty.
	 */
	private String nextField(InputStream is) throws Exception {
		String rv = "";
		int c = is.read();
		while( c != -1 && c != ' ' && c != '\n' && c != '\t' && c != 0 ) {
			rv += (char)c;
			c = is.read();
		}
		
		return rv;
	}	
}
