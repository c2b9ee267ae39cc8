package com.elnetec.ecc.css.api.services;

import com.elnetec.frameworks.hostservices.common.api.IHostURI;

/**
 * Any failure while posting reaches the caller as a plain Exception.
 */
public interface ISearchService
{
  	// post a search event for the given name and host URI
	public void postSearchEvent(String name, IHostURI uri) throws Exception; 	
}
