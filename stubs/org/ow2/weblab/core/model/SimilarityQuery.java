// Stand-in.
package org.ow2.weblab.core.model;

import java.util.ArrayList;
import java.util.List;

public class SimilarityQuery extends Query {
	private List<Resource> resource = new ArrayList<>();

	public List<Resource> getResource() {
		return resource;
	}
}
