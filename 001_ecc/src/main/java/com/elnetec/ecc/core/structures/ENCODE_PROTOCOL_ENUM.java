/*
 * Maps protocol labels to constants. Labels like "TLSV1.3" contain dots, so they differ from
 * name() and valueOf would reject them.
 */
package com.elnetec.ecc.core.structures;

public enum ENCODE_PROTOCOL_ENUM
{
    NONE("NONE"),
    AUTO("AUTO"),
    TLSV1_3("TLSV1.3"),
    TLSV1_2("TLSV1.2"),
    TLSV1_1("TLSV1.1"),
    TLSV1("TLSV1"),
    TLS("TLS"),
    SSLV3("SSLV3");

    private String strValue;
    private ENCODE_PROTOCOL_ENUM(String strValue)
    {
        this.strValue = strValue;
    }

    /**
     * Scans values() and compares labels ignoring case, so "tlsv1.2" gives TLSV1_2; unknown or
     * null input returns null.
     */
    public static ENCODE_PROTOCOL_ENUM parse(String string)
    {
        ENCODE_PROTOCOL_ENUM result = null;
        for (ENCODE_PROTOCOL_ENUM value : values())
        {
            if (value.strValue.equalsIgnoreCase(string))
            {
                result = value;
                break;
            }
        }
        return result;
    }

    /**
     * Never returns null: "bogus" yields NONE.
     */
    public static ENCODE_PROTOCOL_ENUM parseOrDefault(String string)
    {
        ENCODE_PROTOCOL_ENUM protocol = ENCODE_PROTOCOL_ENUM.parse(string);
        if (protocol == null)
        {
            protocol = NONE;
        }

        return protocol;
    }

    /**
     * Returns the label, so the result parses back to this constant.
     */
    @Override
    public String toString()
    {
        return this.strValue;
    }
}
