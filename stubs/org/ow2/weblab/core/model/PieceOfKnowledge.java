// Stand-in.
package org.ow2.weblab.core.model;

public class PieceOfKnowledge extends Resource {
	private String data = "";

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
