package com.elnetec.ecc.core.util;

/**
 * <strong>Description:</strong><br>
 * This interface specifies that the object knows about the &quot;systems&quot; it contains
 * and can return them.  A &quot;system&quot; is an object that is responsible
 * for a service.
 */
public interface INode
{
    
    /**
     * Returns the systems that this object contains.  This retrieves all
     * systems and systems within child systems.
     * @param refresh - a toggle on whether to refresh the referenced systems or not
     * @throws Exception
     * @return Object[] - an array of systems
     */
    public Object[] getSystems(boolean refresh) throws Exception;
    
    /**
	 * Method to return the parent of this INode 
	 * @return the parent Object
	 */
    public Object getParent();
  
    /**
     * Returns true if the object contains at least one system otherwise false is
     * returned.  This also counts systems that are embedded in child systems.
     * @param refresh - a toggle on whether to refresh the referenced systems or not
     * @return boolean
     * @throws Exception
     */
    public boolean hasSystems(boolean refresh) throws Exception;
}
