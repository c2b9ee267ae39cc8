package com.elnetec.ecc.notification.processing;

/**
 * Checked exception thrown when a notification processor key is registered twice.
 */
public class NotificationRegistrationException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotificationRegistrationException(String msg){
        super(msg);
    }
    
}
