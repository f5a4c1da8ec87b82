// Stand-in.
package org.ow2.weblab.core.helper.impl;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.util.List;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.ow2.weblab.core.helper.ResourceHelper;
import org.ow2.weblab.core.model.Annotation;
import org.ow2.weblab.core.model.PieceOfKnowledge;
import org.ow2.weblab.core.model.Resource;

/** Reads a PieceOfKnowledge and the annotations. */
public class JenaResourceHelper implements ResourceHelper {
	private final Resource resource;

	private final Model model = ModelFactory.createDefaultModel();

	public JenaResourceHelper(Resource resource) {
		this.resource = resource;
		if (resource instanceof PieceOfKnowledge pok) {
			model.read(new StringReader(pok.getData()), null, "N-TRIPLE");
		}
		for (Annotation annotation : resource.getAnnotation()) {
			model.read(new StringReader(annotation.getData()), null, "N-TRIPLE");
		}
	}

	public List<String> getRessOnPredSubj(String subject, String predicate) {
		return objects(subject, predicate, false);
	}

	public List<String> getLitsOnPredSubj(String subject, String predicate) {
		return objects(subject, predicate, true);
	}

	private List<String> objects(String subject, String predicate, boolean literals) {
		return model.listObjectsOfProperty(model.createResource(subject), model.createProperty(predicate)).filterKeep(node -> node.isLiteral() == literals)
				.mapWith(node -> literals ? node.asLiteral().getLexicalForm() : node.asResource().getURI()).toList();
	}

	public void writeStatement(String subject, String predicate, Object value) {
		Model added = ModelFactory.createDefaultModel();
		added.add(added.createResource(subject), added.createProperty(predicate), value instanceof URI ? added.createResource(value.toString()) : added.createTypedLiteral(value));
		model.add(added);
		StringWriter writer = new StringWriter();
		added.write(writer, "N-TRIPLE");
		((PieceOfKnowledge) resource).setData(((PieceOfKnowledge) resource).getData() + writer);
	}
}
