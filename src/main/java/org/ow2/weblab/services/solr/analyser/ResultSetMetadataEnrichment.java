/*
 * Fetches every Solr document linked to a hit of the set. For each property of the indexer config
 * whose field has a value there, it writes that value as a literal with the document's id as
 * subject.
 */
package org.ow2.weblab.services.solr.analyser;

import java.util.Map;

import org.apache.solr.common.SolrDocument;
import org.ow2.weblab.core.helper.impl.JenaResourceHelper;
import org.ow2.weblab.core.model.ResultSet;

/** Writes the hits' documents' fields as statements on them. */
public class ResultSetMetadataEnrichment extends SolrAnalyser {

	public ResultSet addMetadataToResultSet(String usageContext, ResultSet set) {
		JenaResourceHelper helper = new JenaResourceHelper(set.getPok());
		// "*:*" matches everything, so the id filter from onHits alone selects the documents.
		for (SolrDocument doc : query(usageContext, onHits("*:*", hits(set, helper))).getResults()) {
			for (Map.Entry<String, String> entry : this.indexerConfig.getPropertyToFieldMap().entrySet()) {
				// Only the first value of a multivalued field is written.
				Object value = doc.getFirstValue(entry.getValue());
				if (value != null) {
					helper.writeStatement(String.valueOf(doc.getFieldValue("id")), entry.getKey(), value.toString());
				}
			}
		}
		return set;
	}
}
