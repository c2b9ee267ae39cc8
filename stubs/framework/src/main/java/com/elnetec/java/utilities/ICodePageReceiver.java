/* Stand-in for the maker's Java utilities library, which no registry serves. */
package com.elnetec.java.utilities;

/** An object that is told the host code page of the data it holds. */
public interface ICodePageReceiver
{
	void setCodePage(String codePage);
}
