package com.elnetec.ecc.core.connections;

/**
 * Simple POJO class that contains the value of "boofla" in the Login class together
 * with the method that was used for encryption: METHOD_SCRAMBLE (1) for the OLD
 * (less secure) scrambling, METHOD_NPAES (2) for NPAES encryption, in which case
 * the AES kLevel is kept as well.
 */
public class ScrambleResult
{
    public static final int METHOD_SCRAMBLE=1;
    public static final int METHOD_NPAES=2;

    private String boofla;
    private int method;
    private String kLevel;

    public ScrambleResult()
    {
    }

    public ScrambleResult(String boofla, int method)
    {
        this.boofla = boofla;
        this.method = method;
    }

    /**
     * @return String value of the AES kLevel
     */
    public String getkLevel()
    {
        return kLevel;
    }

    /**
     * @param kLevel sets the AES kLevel
     */
    public void setkLevel(String kLevel)
    {
        this.kLevel = kLevel;
    }

    /**
     * @return String value of the "boofla" value
     */
    public String getBoofla()
    {
        return boofla;
    }

    /**
     * @param boofla sets the new value of the "boofla" value
     */
    public void setBoofla(String boofla)
    {
        this.boofla = boofla;
    }

    /**
     * @return integer value of the method used (see METHOD_* static constant definitions above)
     */
    public int getMethod()
    {
        return method;
    }

    /**
     * @param method sets the integer value of the method used.
     */
    public void setMethod(int method)
    {
        this.method = method;
    }
}
