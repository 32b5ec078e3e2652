/*
 * Tests ServletUploadHandler against a hand-built multipart POST rather than a running container.
 * The request helper encodes two plain fields and one file part, feeds the bytes through a
 * ServletInputStream and answers request calls via a dynamic proxy. Each test runs processUpload
 * into a JUnit temporary directory and reads the outcome back through getFileName and getFormData.
 */
package com.calvonia.util.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ServletUploadHandlerTest
{
	/** A multipart POST as a servlet container hands it in: content type, length, encoding and body. */
	private static HttpServletRequest request(String fileName)
	{
		// Parts are framed by the boundary XyZ named in the content type, lines end in CRLF and
		// --XyZ-- closes the body; the file name is spliced in raw so tests can pass paths and odd
		// names.
		String body = "--XyZ\r\n"
				+ "Content-Disposition: form-data; name=\"store\"\r\n\r\n"
				+ "Store 9\r\n"
				+ "--XyZ\r\n"
				+ "Content-Disposition: form-data; name=\"lane\"\r\n\r\n"
				+ "3\r\n"
				+ "--XyZ\r\n"
				+ "Content-Disposition: form-data; name=\"report\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: text/xml\r\n\r\n"
				+ "<report/>\r\n"
				+ "--XyZ--\r\n";
		// Length comes from the UTF-8 bytes, not the string, so the reported content length
		// matches what the stream yields.
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		ServletInputStream sis = new ServletInputStream()
		{
			public int read() { return in.read(); }
			public int read(byte[] b, int off, int len) { return in.read(b, off, len); }
			public boolean isFinished() { return in.available() == 0; }
			public boolean isReady() { return true; }
			public void setReadListener(ReadListener l) { }
		};
		return (HttpServletRequest)Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, m, args) -> {
					switch (m.getName())
					{
					case "getMethod": return "POST";
					case "getContentType": return "multipart/form-data; boundary=XyZ";
					case "getContentLength": return bytes.length;
					case "getContentLengthLong": return (long)bytes.length;
					// Only a Content-Length lookup gets an answer, as a decimal string; every
					// other header reads as absent.
					case "getHeader": return "Content-Length".equalsIgnoreCase((String)args[0]) ? "" + bytes.length : null;
					case "getCharacterEncoding": return "UTF-8";
					case "getInputStream": return sis;
					// Any other request method throws, so the test fails loudly if the handler
					// calls something this stub does not model.
					default: throw new UnsupportedOperationException(m.getName());
					}
				});
	}

	@Test
	public void savesTheFileAndCollectsTheFields(@TempDir Path dir) throws Exception
	{
		ServletUploadHandler h = new ServletUploadHandler();
		String saveDir = dir.toString() + File.separator;
		// A Windows path is sent; the expected name below keeps only the part after the last
		// backslash, joined to saveDir.
		assertTrue(h.processUpload(request("C:\\reports\\r1.xml"), saveDir));

		assertEquals(saveDir + "r1.xml", h.getFileName());
		assertEquals("<report/>", Files.readString(dir.resolve("r1.xml")));
		assertEquals(saveDir + "r1.xml", h.getFormData().get("file_name"));
		assertEquals("Store 9", h.getFormData().get("store"));
		assertEquals("3", h.getFormData().get("lane"));
	}

	@Test
	public void refusesDotDotAsFileName(@TempDir Path dir) throws Exception
	{
		ServletUploadHandler h = new ServletUploadHandler();
		assertFalse(h.processUpload(request(".."), dir.resolve("sub").toString() + File.separator));
		assertEquals(null, h.getFileName());

		// A file input left empty is skipped and the fields are still collected.
		h = new ServletUploadHandler();
		assertTrue(h.processUpload(request(""), dir.toString() + File.separator));
		assertEquals(null, h.getFileName());
		assertEquals("3", h.getFormData().get("lane"));
	}
}
