/*
 * Immutable holder for a customer's name, number and site identifier. The constructor fixes all
 * three values and the getters only read them back, so a change needs a new instance.
 */
package com.elnetec.ecc.core.structures;

public class CustomerInfo
{
    private final String m_CustomerName;
    private final String m_CustomerNumber;
    private final String m_CustomerSiteId;

    /**
     * Arguments are stored as given, with no null or format checks.
     */
    public CustomerInfo(String customerName, String customerNumber, String customerSiteId)
    {
        super();
        m_CustomerName = customerName;
        m_CustomerNumber = customerNumber;
        m_CustomerSiteId = customerSiteId;
    }

    /**
     * @return the customerName
     */
    public String getCustomerName()
    {
        return m_CustomerName;
    }

    /**
     * @return the customerNumber
     */
    public String getCustomerNumber()
    {
        return m_CustomerNumber;
    }

    /**
     * @return the customerSiteId
     */
    public String getCustomerSiteId()
    {
        return m_CustomerSiteId;
    }

}
