/*
 * Checks that PGMReader decodes a binary PGM image the same way from a file path and from a
 * stream. The result must be an 8-bit grayscale BufferedImage, and reading by path must leave no
 * open descriptor on the file.
 */
package com.calvonia.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PGMReaderTest
{
	@Test
	public void readsBinaryPgmFromFileAndStream(@TempDir Path dir) throws Exception
	{
		// Header P5, width 5, height 1, maxval 255, then one byte per pixel. 255 and 128 need
		// casts because Java bytes are signed.
		byte[] pgm = { 'P', '5', '\n', '5', ' ', '1', '\n', '2', '5', '5', '\n', 0, 127, (byte)255, (byte)128, 3 };
		Path f = dir.resolve("img.pgm");
		Files.write(f, pgm);

		for (BufferedImage img : new BufferedImage[] {
				new PGMReader().read(f.toString()),
				new PGMReader().read(new ByteArrayInputStream(pgm)) })
		{
			assertEquals(BufferedImage.TYPE_BYTE_GRAY, img.getType());
			assertEquals(5, img.getWidth());
			assertEquals(1, img.getHeight());
			assertArrayEquals(new int[] { 0, 127, 255, 128, 3 }, img.getRaster().getPixels(0, 0, 5, 1, (int[])null));
		}
		// Reading by name leaves no descriptor of this process open on the file.
		try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd")))
		{
			// The real path is compared, as each /proc/self/fd entry links to the resolved file
			// name.
			String file = f.toRealPath().toString();
			assertFalse(fds.anyMatch(fd -> file.equals(target(fd))));
		}
	}

	static String target(Path fd)
	{
		try
		{
			return Files.readSymbolicLink(fd).toString();
		}
		catch (IOException e)
		{
			return "";
		}
	}
}
