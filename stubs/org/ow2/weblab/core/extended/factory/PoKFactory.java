// Stand-in.
package org.ow2.weblab.core.extended.factory;

import org.ow2.weblab.core.model.PieceOfKnowledge;
import org.ow2.weblab.core.model.Resource;

public class PoKFactory {
	public static PieceOfKnowledge createAndLinkPoK(Resource resource) {
		PieceOfKnowledge pok = new PieceOfKnowledge();
		pok.setUri(resource.getUri() + "/pok");
		return pok;
	}
}
