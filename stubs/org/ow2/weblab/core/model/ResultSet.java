// Stand-in.
package org.ow2.weblab.core.model;

import java.util.ArrayList;
import java.util.List;

public class ResultSet extends Resource {
	private List<Resource> resource = new ArrayList<>();

	private PieceOfKnowledge pok;

	public List<Resource> getResource() {
		return resource;
	}

	public PieceOfKnowledge getPok() {
		return pok;
	}

	public void setPok(PieceOfKnowledge pok) {
		this.pok = pok;
	}
}
