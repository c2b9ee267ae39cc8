package com.elnetec.ecc.core.util;

import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.frameworks.hostservices.common.messaging.HostServicesMessages;
import com.elnetec.frameworks.hostservices.common.utilities.HostServicesVersion;

/**
 * Debug utility class for standard classes in the CSS
 * package.
 */
@SuppressWarnings("nls")
public final class CSSDebugUtilities extends DebugUtilities
{
	/*
	* Constants from CSS.
	*/
	public static final String DATASET_NOT_FOUND_CODE	= "17080002";
	public static final String DATASET_MIGRATED_CODE	= "02780000";
	public static final String BINARY_DATA_FOUND_CODE	= "00000004";
	
	/**
	* Print the API error information specified by the parameters.
	* @param rc the return code from the API.
	* @param reason the reason code from the API.
	* @see #printAPIError(String[], int, String, boolean)
	*/
	public static void printAPIError(int rc, String reason)
	{
		// Passes an empty array rather than null, so the message lookup gets no substitution
		// arguments.
		String[] args = new String[0];
		printAPIError(args, rc, reason, false);
	}
	
	/**
	* Print the API error information specified by the parameters.
	* @param args the message substitution arguments.
	* @param rc the return code from the API.
	* @param reason the reason code from the API.
	* @see #printAPIError(String[], int, String, boolean)
	*/
	public static void printAPIError(String[] args,
		int rc, String reason)
	{
		printAPIError(args, rc, reason, false);
	}
	
	/**
	* Print the error information for the API method that failed.
	* @param rc the return code from the API.
	* @param reason the reason code from the API.
	* @param args the message substitution arguments.
	* @param bCreateEccException if true create and return an EccException
	* with the specified information; otherwise no EccException is created.
	* @return the ECCException that was created (may be null).
	*/
	public static EccException printAPIError(String[] args, int rc,
		String reason, boolean bCreateEccException)
	{
		EccException eccException = null;
		String message="";
		String rcReason = "";
		// Nothing is logged when rc is 0 and reason is "00000000". The exception below is decided
		// separately and can still be created for that pair.
		if ((rc != 0) || !"00000000".equals(reason))
		{
			// The logged text uses the US-locale message, while the exception text below uses the
			// localized one. Log output therefore reads the same whatever the user's locale.
			message = HostServicesMessages.getInstance()
			.getLocaleUSMessage(rc, reason, args);
			printTrace(message, CSSDebugUtilities.LOG_ERROR);
			rcReason += "Return Code: ";
			rcReason += String.valueOf(rc);
			rcReason += ", ";
			if (reason != null)
			{
				rcReason += "Reason Code: ";
				rcReason += reason;
			}
			printTrace(rcReason, CSSDebugUtilities.LOG_ERROR);
		}
		
		// This is independent of the logging test above. When requested, an exception is built
		// even for rc 0 with reason "00000000".
		if (bCreateEccException)
		{
			message = HostServicesMessages.getInstance()
			.getLocalizedMessage(rc, reason, args);
			eccException = new EccException(message);
			// Unlike createEccException, this records the return code as well as the reason and
			// arguments.
			eccException.setErrorInfo(rc, reason, args);
		}
		
		return(eccException);
	}
	
	/**
	* Return the specified reason text.
	* @param rc return code.
	* @param reason reason code.
	* @param args message substitution arguments; may be null.
	* @return the reason text associated with the specified information.
	*/
	public static String getReasonText(int rc, String reason, String[] args)
	{
		return(HostServicesMessages.getInstance()
			.getLocalizedMessage(rc, reason, args));
	}
	
	/**
	* Return the specified reason text.
	* @param rc return code.
	* @param reason reason code.
	* @param reasonEx reason code extension.
	* @param args message substitution arguments; may be null.
	* @return the reason text associated with the specified information.
	*/
	public static String getReasonText(int rc, String reason, String reasonEx,
		String[] args)
	{
		return(HostServicesMessages.getInstance()
			.getLocalizedMessageEx(rc, reason, reasonEx, args));
	}
	
	/**
	* Check to see if the specified version of the CSS/API is compatible with
	* this version of CSS.  If it is not, an EccException is thrown.
	* @param cssAPIVersion version of the CSS/API; if null the oldest version is assumed.
	* @param cssProductVersion version of Elnetec product.
	* @param host host name.
	* @param port port number.
	* @exception EccException if the specified version is not compatible.
	*/
	public static void checkVersionCompatibility(String cssAPIVersion,
		String cssProductVersion, String host, int port)
	throws EccException
	{
		// A null version is replaced by the oldest-version string. The compatibility check still
		// runs, and the message shows that string.
		if (cssAPIVersion == null)
			cssAPIVersion = "XZ 00.00.00";
		else
			cssAPIVersion = cssAPIVersion.trim();

		if (!HostServicesVersion.isCSSAPICompatible(cssAPIVersion))
		{
			// These are positional arguments for the "css_old_api_version" text, {0} through {4}.
			// Their order must match the message.
			String[] args = {
				cssAPIVersion,
				cssProductVersion,
				host,
				String.valueOf(port),
				"0.0.0"
			};
			EccException eccException = createEccException(-1,
				"css_old_api_version", args);
			// The lookup above uses -1 as the return code, but the thrown exception carries return
			// code 0 and these arguments.
			eccException.setReturnCode(0);
			eccException.setMessageArgs(args);
			throw(eccException);
		}
	}
	
	/**
	* Create an EccException with information about errors parsing a response
	* from the CSS/API.
	* @param messageArgs message substitution arguments; may be null.
	* @return the EccException that was created; will not be null.
	*/
	public static EccException createParseErrorEccException(
		String[] messageArgs)
	{
		return(createEccException(-1, "css_parse_error", messageArgs));
	}
	/**
	* Verify that the specified object is an instance of the specified class;
	* if not, throw an EccException created with the information below.<p>
	* If the specified object is an instance of the specified class its
	* value will be cast to an object of the specified class and returned.
	* @param object the object to verify.
	* @param expectedClass the expected class for the object.
	* @return the object that was verified, cast to the expected class.
	* @exception EccException if the specified object is not an instance
	* of the specified class; the EccException is created with code = -1 and
	* reason "css_invalid_object", with the object's class name (or "null")
	* and the expected class name as message arguments.
	*/
	public static <T> T verifyInstance(Object object,
		Class<T> expectedClass) throws EccException
	{
		if (!expectedClass.isInstance(object))
		{
			// The first argument stays "null" unless the object is non-null, so a null object
			// gives {"null", expected class name}.
			String[] messageArgs = {
				"null",
				expectedClass.getName()
			};
			if (object != null)
				messageArgs[0] = object.getClass().getName();
			
			String reasonText = "css_invalid_object";
			
			throw(createEccException(-1, reasonText, messageArgs));
		}
		// isInstance is false for null, so only a non-null instance of expectedClass reaches this
		// cast.
		return((T)object);
	}
	
	/**
	* Create an EccException for the specified information.
	* @param retCode the return code.
	* @param reason the reason code.
	* @param messageArgs message substitution arguments; may be null.
	* @return the EccException that was created; will not be null.
	*/
	public static EccException createEccException(int retCode,
		String reason, String[] messageArgs)
	{
		String exMessage = getReasonText(retCode, reason, messageArgs);
		EccException eccException = new EccException(exMessage);
		// Records the reason and arguments but not retCode.
		eccException.setErrorInfo(reason, messageArgs);
		return(eccException);
	}
	
	/**
	* Return the message for the specified key.
	* @param key the key for the message to return.
	* @return the message for the specified key as obtained from the
	* HostServicesMessages.
	*/
	public static String getMessage(String key)
	{
		return HostServicesMessages.getInstance().getLocalizedMessage(key);
	}
}
