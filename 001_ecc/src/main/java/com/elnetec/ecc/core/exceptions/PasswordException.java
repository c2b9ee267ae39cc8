/*
 * An EccException subtype built only from a message; other error details come from the inherited
 * setters.
 */
package com.elnetec.ecc.core.exceptions;

public class PasswordException extends EccException
{
    private static final long serialVersionUID = 3283741040113520899L;

    public PasswordException(String message)
    {
        super(message);
    }
}
