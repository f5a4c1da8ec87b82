// Stand-in.
package org.ow2.weblab.core.model;

public class StringQuery extends Query {
	private String request;

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}
}
