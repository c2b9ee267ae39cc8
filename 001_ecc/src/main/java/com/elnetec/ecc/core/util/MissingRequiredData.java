package com.elnetec.ecc.core.util;

/**
 * Exception thrown when an XMLGenBase method
 * detects a call to a set method was not made
 * but that field is necessary for XML generation.
 */
public class MissingRequiredData extends Exception
{
	static final long serialVersionUID = 0L;
    
	private String m_field;
    private String m_className;
    
    /**
     * Constructor.
     * @param field - the name of the missing field
     * @param className - the name of the owner class of the field
     */
	public MissingRequiredData(String field, String className)
    {
	    // No detail message is stored; getMessage() builds the text from the field and class
	    // names.
	    super();
        m_field = field;
        m_className = className;
    }

	/**
	 * getter used to retrieve the field name
	 * @return String the field
	 */
    public String getField()
    {
        return m_field;
    }

    /**
     * getter used to retrieve the class name
     * @return String the className
     */
    public String getClassName()
    {
        return m_className;
    }
    
    /**
     * override to make a specific message
     * @return String the message
     */
    public String getMessage()
    {
        // For example "The Foo class is missing the bar field."; a null name prints as "null".
        return new StringBuilder("The ").append(m_className).append(" class is missing the ").append(m_field).append(" field.").toString();
    }

}
