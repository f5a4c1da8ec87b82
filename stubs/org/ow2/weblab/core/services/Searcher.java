// Stand-in.
package org.ow2.weblab.core.services;

import javax.jws.WebService;

import org.ow2.weblab.core.services.searcher.SearchArgs;
import org.ow2.weblab.core.services.searcher.SearchReturn;

@WebService
public interface Searcher {
	public SearchReturn search(SearchArgs args) throws InvalidParameterException, ServiceNotConfiguredException, UnexpectedException;
}
