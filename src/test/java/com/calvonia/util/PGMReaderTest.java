package com.calvonia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PGMReaderTest
{
	@Test
	public void readsBinaryPgmFromFileAndStream(@TempDir Path dir) throws Exception
	{
		byte[] pgm = { 'P', '5', '\n', '3', ' ', '1', '\n', '2', '5', '5', '\n', 0, 127, (byte)255 };
		Path f = dir.resolve("img.pgm");
		Files.write(f, pgm);

		for (BufferedImage img : new BufferedImage[] {
				new PGMReader().read(f.toString()),
				new PGMReader().read(new ByteArrayInputStream(pgm)) })
		{
			assertEquals(BufferedImage.TYPE_BYTE_GRAY, img.getType());
			assertEquals(3, img.getWidth());
			assertEquals(1, img.getHeight());
			assertEquals(0xFF000000, img.getRGB(0, 0));
			assertEquals(0xFF7F7F7F, img.getRGB(1, 0));
			assertEquals(0xFFFFFFFF, img.getRGB(2, 0));
		}
	}
}
