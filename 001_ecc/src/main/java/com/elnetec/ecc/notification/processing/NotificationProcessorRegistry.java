/*
 * Keeps a singleton map from key strings to notification processors and picks a processor by
 * comparing each key's UTF-8 bytes with the notification bytes that follow a fixed XML
 * declaration. Every method that touches the map is synchronized on the single instance.
 * Registering a key that is already present throws an exception rather than replacing the
 * processor.
 */
package com.elnetec.ecc.notification.processing;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Set;

public class NotificationProcessorRegistry {

    /**
     * HashMap iteration order is unspecified. If one key is a prefix of another, for example "<a"
     * and "<ab", which of them locateProcessor returns is not fixed.
     */
    HashMap<String, INotificationProcessor> m_processors           = new HashMap<String, INotificationProcessor>();

    private static NotificationProcessorRegistry s_instance = null;
    private static final String UTF8_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    
    private NotificationProcessorRegistry() {
    }
    
    /**
     * Lazy creation is synchronized so that concurrent first calls share one instance.
     */
    public static synchronized NotificationProcessorRegistry getInstance()
    {
    	if(s_instance == null){
    		s_instance = new NotificationProcessorRegistry();
    	}
    	return s_instance;
    }

    public synchronized void registerProcessor(String key, INotificationProcessor processor) throws NotificationRegistrationException {
        if (m_processors.containsKey(key)){
            throw new NotificationRegistrationException("The string " + key + " is already registered to a notification processor");
        }
        m_processors.put(key, processor);
    }

    public synchronized void unregisterProcessor(String key){
        m_processors.remove(key);
    }
    
    
    public synchronized INotificationProcessor locateProcessor(byte[] notifyData) {
        INotificationProcessor processor = null;
        Set<String> keys = m_processors.keySet();
        itr:
        for (String key : keys) {
            byte[] keyBytes;
            try {
                keyBytes = key.getBytes("UTF-8");
                if(!bytesMatch(keyBytes, notifyData)){
                    continue itr;
                }
                processor = m_processors.get(key);
                break;
            } catch (UnsupportedEncodingException e) {
                continue;
            }
        }
        // The result is null when no key matches.
        return processor;
    }

    // Compares the key with the data that follows the XML header
    private boolean bytesMatch(byte[] keyBytes, byte[] notifyData) {
        // UTF8_HEADER is 38 characters long, so a key matches only when it starts at byte 38. For
        // example, a 7-byte key needs data of at least 45 bytes, or it fails without being
        // compared.
        boolean match = (keyBytes.length + UTF8_HEADER.length()) <= notifyData.length;
        if (match) {
            for (int i = 0, j = UTF8_HEADER.length(); i < keyBytes.length; i++,j++) {
                if (keyBytes[i] != notifyData[j]){
                    match = false;
                    break;
                }
            }
        }
        return match;
    }
    
}
