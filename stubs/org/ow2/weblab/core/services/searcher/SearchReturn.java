// Stand-in.
package org.ow2.weblab.core.services.searcher;

import org.ow2.weblab.core.model.ResultSet;

public class SearchReturn {
	private ResultSet resultSet;

	public ResultSet getResultSet() {
		return resultSet;
	}

	public void setResultSet(ResultSet resultSet) {
		this.resultSet = resultSet;
	}
}
