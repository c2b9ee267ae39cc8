package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.css.api.structures.EndRequest;
import com.elnetec.ecc.css.api.structures.EndResults;

import java.util.ArrayList;

/**
 * Each Endevor service both builds its request XML and consumes host response tags; append lets
 * one service take in further responses, and a response of the wrong type surfaces as
 * ClassCastException.
 */
public interface IEndevorService extends XMLGenBase, XMLParseBase
{
    public EndRequest getRequest();

    /**
     * Specific field setter method for specific services
     *
     * @param request
     */
    public void setRequest(EndRequest request);

    public EndResults getResults();

    /**
     * Appends a further response to this service.
     *
     * @param response
     * @throws ClassCastException
     */
    public void append(XMLMultiRespService response) throws ClassCastException;

    /**
     * @return dataInput - an ArrayList containing the data input
     * for the completed request.
     */
    public ArrayList<Object> getDataInput();


    public boolean isLastResponse();

    /**
     * Return and reason codes come from the host response, as in the other service classes.
     */
    public String getReasonCode();

    public int getReturnCode();

}
