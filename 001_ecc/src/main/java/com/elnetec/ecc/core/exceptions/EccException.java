package com.elnetec.ecc.core.exceptions;

import com.elnetec.frameworks.hostservices.common.utilities.HostServicesHashMap;

import java.util.ArrayList;
import java.util.List;

public class EccException extends Exception
{
    private static final long serialVersionUID = -7475656898534878697L;
    private final List<EccException> exceptions = new ArrayList<EccException>();
    private String messageKey = null;
    private String messageKeyEx = null;
    private int returnCode = 0;
    private HostServicesHashMap exceptionData = new HostServicesHashMap();
    private String[] messageArgs = null;

    public EccException()
    {
        super();
    }

    public EccException(String message)
    {
        super(message);
    }

    public EccException(Throwable cause)
    {
        super(cause);
    }

    public EccException(String message, Throwable cause)
    {
        super(message, cause);
        this.setStackTrace(cause.getStackTrace());
    }

    /**
     * Returns the message key associated with this exception. The message key is a unique identifier
     * for a specific message so it can be localized.
     *
     * @return Message Key
     */
    public String getMessageKey()
    {
        return this.messageKey;
    }

    /**
     * Sets the message key associated with this exception. The message key is a unique identifier
     * for a specific message so it can be localized.
     *
     * @param key Message key
     */
    public void setMessageKey(String key)
    {
        this.messageKey = key;
    }

    /**
     * Returns the message key extension associated with this exception. The message key is a unique identifier
     * for a specific message so it can be localized.
     *
     * @return Message Key Extension
     */
    public String getMessageKeyEx()
    {
        return this.messageKeyEx;
    }

    /**
     * Sets the message key extension associated with this exception. The message key is a unique identifier
     * for a specific message so it can be localized.
     *
     * @param key Message Key Extension
     */
    public void setMessagekeyEx(String key)
    {
        this.messageKeyEx = key;
    }

    /**
     * Returns the return code associated with this exception. The return code may or may not have
     * already been set.
     *
     * @return Return Code
     */
    public int getReturnCode()
    {
        return this.returnCode;
    }

    /**
     * Sets the return code associated with this exception.
     *
     * @param retCode Returned code for this exception.
     */
    public void setReturnCode(int retCode)
    {
        this.returnCode = retCode;
    }

    /**
     * Sets the return code and the reason (message key); the message key extension is cleared.
     *
     * @param retCode   Returned code for this exception to be set
     * @param reason    The reason (message key) for this exception to be set
     * @param msgArgs   The message arguments
     */
    public void setErrorInfo(int retCode, String reason, String[] msgArgs)
    {
        setErrorInfo(retCode, reason, null, msgArgs);
    }

    /**
     * Sets the reason (message key)
     *
     * @param reason   The reason (message key)
     */
    public void setErrorInfo(String reason)
    {
        setErrorInfo(reason, null);
    }

    /**
     * Sets the reason (message key)
     *
     * @param reason  The reason (message key)
     * @param msgArgs The message arguments
     */
    public void setErrorInfo(String reason, String[] msgArgs)
    {
        setErrorInfo(reason, null, msgArgs);
    }

    public void setErrorInfo(String reason, String reasonEx, String[] msgArgs)
    {
        setErrorInfo(-1, reason, reasonEx, msgArgs);
    }

    /**
     * Sets the return code, the reason (message key), and the detailed reason (message key extension)
     *
     * @param retCode   Returned code for this exception to be set
     * @param reason    The reason (message key) for this exception to be set
     * @param reasonEx  The detailed reason (message key extension) for this exception to be set
     * @param msgArgs   The message arguments
     */
    public void setErrorInfo(int retCode, String reason, String reasonEx, String[] msgArgs)
    {
        this.returnCode = retCode;
        this.messageKey = reason;
        this.messageKeyEx = reasonEx;
        this.messageArgs = msgArgs;
    }

    /**
     * Returns a collection of exception that can be used for logging purposes.
     *
     * @return Exceptions logged within this exception
     */
    public List<EccException> getExceptions()
    {
        return this.exceptions;
    }

    /**
     * Logs an exception within this exception.
     *
     * @param exception Current exception to log.
     */
    public void addException(EccException exception)
    {
        this.exceptions.add(exception);
    }

    /**
     * Gets the list of message arguments for this EccException.
     *
     * @return Array of message arguments
     */
    public String[] getMessageArgs()
    {
        return this.messageArgs;
    }

    /**
     * Sets the array of message arguments for this EccException.
     *
     * @param messageArgs Array of message arguments
     */
    public void setMessageArgs(String[] messageArgs)
    {
        this.messageArgs = messageArgs;
    }

    /**
     * Returns the exception data in the form of a HostServicesHashMap of key - value pairs.
     *
     * @return the exception data as a HostServicesHashMap
     */
    public HostServicesHashMap getExceptionData()
    {
        return this.exceptionData;
    }

    /**
     * Sets the exception data from a HostServicesHashMap.
     *
     * @param exceptionData data.
     */
    public void setExceptionData(HostServicesHashMap exceptionData)
    {
        this.exceptionData = exceptionData;
    }

    @Override
    public void setStackTrace(StackTraceElement[] stackTrace)
    {
        //-- we want to only set the stack trace when there is actual stack trace info to set. we do
        //-- not want to remove valid existing stack trace data with new empty data.
        if(stackTrace != null && stackTrace.length > 0)
        {
            super.setStackTrace(stackTrace);
        }
    }
}
