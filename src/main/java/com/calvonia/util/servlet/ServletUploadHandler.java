/*
 * Parses a multipart servlet request with Commons FileUpload. Each uploaded file is saved under a
 * directory, and plain form fields are collected as name-to-string entries. Afterwards getFormData
 * holds those fields plus a file_name entry with the saved path, which getFileName also returns;
 * with several files, the last one processed wins.
 */
package com.calvonia.util.servlet;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class ServletUploadHandler
{
	Hashtable _form_data;
	String _filename;

	public ServletUploadHandler()
	{
		_form_data = new Hashtable();
		_filename = null;
	}

	public String getFileName()
	{
		return _filename;
	}

	public Hashtable getFormData()
	{
		return _form_data;
	}

	public boolean processUpload(HttpServletRequest request, String save_dir) 
		throws FileUploadException
	{
		FileItemFactory fif = new DiskFileItemFactory();
		ServletFileUpload sfu = new ServletFileUpload(fif);
		List items = sfu.parseRequest(request);
		Iterator iter = items.iterator();

		while(iter.hasNext())
		{
			FileItem fi = (FileItem)iter.next();
			if(!fi.isFormField())
			{
				// Browsers may send a full client path, so only the part after the last slash or
				// backslash is kept: C:\tmp\a.png becomes a.png.
				String name = baseName(fi.getName());
				// A file input left empty sends no file name; there is nothing to save.
				if("".equals(name))
				{
					continue;
				}
				if("..".equals(name) || ".".equals(name))
				{
					return false;
				}
				// save_dir is prepended as it is, so it must end with a path separator.
				_filename = save_dir + name;
				_form_data.put("file_name", _filename);
				File f = new File(_filename);
				try
				{
					fi.write(f);
				}
				catch(Exception e)
				{
					// A write failure stops processing at once; entries already stored stay in the
					// form data.
					return false;
				}
			}
			else
			{
				_form_data.put(fi.getFieldName(), fi.getString());
			}
		}

		return true;
	}

	private static String baseName(String name)
	{
		if(name == null)
			return null;
		int i = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(i + 1);
	}
}
