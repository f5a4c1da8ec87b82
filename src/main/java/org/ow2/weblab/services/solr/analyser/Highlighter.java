/*
 * Re-runs a ResultSet's StringQuery limited to the documents its hits link to, with highlighting
 * on the text field. Each returned snippet is written as a Dublin Core description of its hit.
 * hits maps hit URIs to document ids, which lets the id-keyed highlighting answer be matched back
 * to hits.
 */
package org.ow2.weblab.services.solr.analyser;

import java.util.List;
import java.util.Map;

import org.ow2.weblab.core.helper.impl.JenaResourceHelper;
import org.ow2.weblab.core.model.ResultSet;
import org.ow2.weblab.core.model.StringQuery;

/** Writes on each hit the passages where its document holds the StringQuery's terms. */
public class Highlighter extends SolrAnalyser {

	public ResultSet highLightHitInResultSet(String usageContext, ResultSet set) {
		if (!(set.getResource().get(0) instanceof StringQuery query)) {
			return set;
		}
		JenaResourceHelper helper = new JenaResourceHelper(set.getPok());
		Map<String, String> hits = hits(set, helper);
		Map<String, Map<String, List<String>>> highlighting = query(usageContext, onHits(query.getRequest(), hits).setHighlight(true).addHighlightField("text")).getHighlighting();
		for (Map.Entry<String, String> hit : hits.entrySet()) {
			// A document with no highlighting entry, or no text snippet, falls back to an empty
			// list, so its hit simply gets no description.
			for (String passage : highlighting.getOrDefault(hit.getValue(), Map.of()).getOrDefault("text", List.of())) {
				helper.writeStatement(hit.getKey(), "http://purl.org/dc/elements/1.1/description", passage);
			}
		}
		return set;
	}
}
