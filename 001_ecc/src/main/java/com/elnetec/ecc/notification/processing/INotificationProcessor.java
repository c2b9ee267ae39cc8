/*
 * Callback contract for handling one raw notification payload from an HCI socket channel.
 */
package com.elnetec.ecc.notification.processing;

import com.elnetec.ecc.core.communications.HCICommunicationSocketChannel;

public interface INotificationProcessor {

    public void processNotification(HCICommunicationSocketChannel channel, byte[] notifyData);
}
