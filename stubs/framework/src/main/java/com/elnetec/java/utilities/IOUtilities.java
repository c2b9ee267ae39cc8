/* Stand-in for the maker's Java utilities library, which no registry serves; hands on to java.nio.file. */
package com.elnetec.java.utilities;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

public final class IOUtilities
{
	public static final String LINE_DELIMITER = System.lineSeparator();

	private IOUtilities()
	{
	}

	/** Closes quietly; null is allowed. */
	public static void safeClose(Closeable closeable)
	{
		try
		{
			if (closeable != null)
				closeable.close();
		}
		catch (IOException e)
		{
			// nothing left to do with a stream that will not close
		}
	}

	/** The lines of a UTF-8 file. */
	public static ArrayList<String> readLines(File file) throws IOException
	{
		return new ArrayList<String>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
	}

	/** Copies the bytes of file to out. */
	public static void writeFile(OutputStream out, File file) throws IOException
	{
		Files.copy(file.toPath(), out);
	}
}
