/* Stand-in for the maker's Java utilities library, which no registry serves. */
package com.elnetec.java.utilities.exceptions;

/** A code page that no installed charset serves. */
public class UnsupportedCharsetException extends Exception
{
	private static final long serialVersionUID = 1L;

	public UnsupportedCharsetException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
