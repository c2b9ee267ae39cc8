/* Stand-in for the maker's Java utilities library, which no registry serves. */
package com.elnetec.java.utilities.exceptions;

/** Text for a mixed single/double-byte code page that holds the shift-out or shift-in control itself. */
public class InvalidShiftPlaceholderException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidShiftPlaceholderException(String message)
	{
		super(message);
	}
}
