package com.elnetec.ecc.core.util;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A static class which manages a list of Bundle Resources.
 */
public class Bundles {
    /**
     * Cache of loaded bundles keyed by the name callers use. A name registered through
     * putBundle(name, path) maps to the bundle loaded from that path.
     */
    private static HashMap<String, ResourceBundle> m_bundles = new HashMap<String, ResourceBundle>();

    /**
     * Return the Bundle with the specified name. If it is not previously loaded, the bundle will be
     * loaded from the default location.
     * 
     * @param bundleName
     *            The Bundle.
     * @exception MissingResourceException
     *                When the Bundle is not found.
     * @return the ResourceBundle.
     */
    public static ResourceBundle getBundle(String bundleName) throws MissingResourceException {
        if (m_bundles == null) {
            putBundle(bundleName);
        } else {
            // A bundle is loaded only on first request and then served from the cache. A name
            // preloaded with putBundle(name, path) is never reloaded from the default location.
            if (m_bundles.get(bundleName) == null) {
                putBundle(bundleName);
            }
        }
        return m_bundles.get(bundleName);
    }

    /**
     * Convenience method to fetch a String value from the Bundle.
     * 
     * @param key
     *            The key.
     * @param bundleName
     *            The Bundle.
     * @exception MissingResourceException
     *                When either the Bundle or the key is not found.
     * @return the resource value.
     */
    public static String getString(String key, String bundleName) throws MissingResourceException {
        ResourceBundle bundle = getBundle(bundleName);
        // Throws MissingResourceException when the key is absent from the bundle and its parents.
        return bundle.getString(key);
    }

    /**
     * Load a bundle by name.
     * 
     * @param bundleName
     *            The Bundle to load. This bundle will be loaded from the default location.
     * @exception MissingResourceException
     *                When the resource is not found.
     */
    public static void putBundle(String bundleName) throws MissingResourceException {
        // If the bundle is not found, this throws before anything is cached, so a later call tries
        // the load again.
        ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
        // Replaces any bundle already cached under this name.
        m_bundles.put(bundleName, bundle);
    }

    /**
     * Load a bundle by name from the specified path.
     * 
     * @param bundleName
     *            The Bundle to load.
     * @param bundlePath
     *            The path to load Bundle from.
     * @exception MissingResourceException
     *                When the resource is not found.
     */
    public static void putBundle(String bundleName, String bundlePath) throws MissingResourceException {
        // The lookup uses bundlePath but the cache key is bundleName. For example,
        // putBundle("XMLParseMessages", "resources/XMLParseMessages") lets callers fetch by
        // "XMLParseMessages".
        ResourceBundle bundle = ResourceBundle.getBundle(bundlePath);
        m_bundles.put(bundleName, bundle);
    }

    /**
     * Convenience method to fetch a string value from the Bundle and format it with a list of
     * Objects for parameter substitution.
     * 
     * @param key
     *            The key.
     * @param bundleName
     *            The Bundle.
     * @param substitutions
     *            The substitutes for the { }-delimited indices in the resource value.
     * @exception MissingResourceException
     *                When either the Bundle or the key is not found.
     * @exception IllegalArgumentException
     *                When the {x} parameter is out of range.
     * @return the resource value as a string to return to caller application.
     */
    public static String getMessage(String key, String bundleName, Object[] substitutions)
            throws MissingResourceException {
        ResourceBundle bundle = getBundle(bundleName);
        String msg = bundle.getString(key);
        MessageFormat mf = new MessageFormat("");
        // Standard MessageFormat rules apply to the resource text. A single quote starts a quoted
        // section, so a literal apostrophe must be written as ''. For example, "File {0} has {1}
        // lines" with {"a.txt", 3} gives "File a.txt has 3 lines".
        mf.applyPattern(msg);
        return mf.format(substitutions);
    }
}
