// Stand-in.
package org.ow2.weblab.core.model.retrieval;

import java.net.URI;

import org.apache.jena.vocabulary.RDF;
import org.ow2.weblab.core.helper.impl.JenaResourceHelper;
import org.ow2.weblab.core.model.PieceOfKnowledge;

public class WRetrievalAnnotator extends JenaResourceHelper {
	private static final String RETRIEVAL = "http://weblab.ow2.org/core/1.2/ontology/retrieval#";

	private URI subject;

	private URI outer;

	public WRetrievalAnnotator(URI subject, PieceOfKnowledge pok) {
		super(pok);
		this.subject = subject;
	}

	/** What is written until endInnerAnnotator has this URI as subject. */
	public void startInnerAnnotatorOn(URI inner) {
		outer = subject;
		subject = inner;
	}

	public void endInnerAnnotator() {
		subject = outer;
	}

	private void write(String predicate, Object value) {
		writeStatement(subject.toString(), predicate, value);
	}

	public void writeType(URI type) {
		write(RDF.type.getURI(), type);
	}

	public void writeResultOf(URI query) {
		write(RETRIEVAL + "resultOf", query);
	}

	public void writeExpectedOffset(int offset) {
		write(RETRIEVAL + "expectedOffset", offset);
	}

	public void writeExpectedLimit(int limit) {
		write(RETRIEVAL + "expectedLimit", limit);
	}

	public void writeNumberOfResults(int number) {
		write(RETRIEVAL + "numberOfResults", number);
	}

	public void writeHit(URI hit) {
		write(RETRIEVAL + "hit", hit);
	}

	public void writeRank(int rank) {
		write(RETRIEVAL + "rank", rank);
	}

	public void writeScore(double score) {
		write(RETRIEVAL + "score", score);
	}

	public void writeLinkedTo(URI resource) {
		write(RETRIEVAL + "linkedTo", resource);
	}
}
