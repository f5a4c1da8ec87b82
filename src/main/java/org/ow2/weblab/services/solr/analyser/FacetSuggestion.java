/*
 * Facets the StringQuery at the head of a ResultSet on every Solr field of the indexer config. For
 * each value found, it appends a narrowed StringQuery to the set. The value's document count is
 * written as that suggestion's numberOfResults in the set's PieceOfKnowledge.
 */
package org.ow2.weblab.services.solr.analyser;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.FacetField;
import org.ow2.weblab.core.helper.impl.JenaResourceHelper;
import org.ow2.weblab.core.model.ResultSet;
import org.ow2.weblab.core.model.StringQuery;

/** Adds to the set a StringQuery narrowing the query to each value of the configured fields. */
public class FacetSuggestion extends SolrAnalyser {

	public ResultSet doFacetSuggest(String usageContext, ResultSet set) {
		// Only a StringQuery in first position is handled; any other first resource returns the
		// set unchanged, and an empty resource list throws from get(0).
		if (!(set.getResource().get(0) instanceof StringQuery query)) {
			return set;
		}
		// Zero rows returns counts without documents; a minimum count of 1 drops values that match
		// nothing.
		SolrQuery facets = new SolrQuery(query.getRequest()).setRows(0).setFacetMinCount(1).addFacetField(this.indexerConfig.getPropertyToFieldMap().values().toArray(new String[0]));
		JenaResourceHelper helper = new JenaResourceHelper(set.getPok());
		for (FacetField field : query(usageContext, facets).getFacetFields()) {
			for (FacetField.Count count : field.getValues()) {
				StringQuery suggestion = new StringQuery();
				// The suffix is the list size before the add, so a set holding only the query gets
				// .../suggestion1, then .../suggestion2.
				suggestion.setUri(set.getUri() + "/suggestion" + set.getResource().size());
				// For request java, field title and value Alpha this gives (java) AND
				// title:"Alpha".
				suggestion.setRequest("(" + query.getRequest() + ") AND " + field.getName() + ":\"" + count.getName() + "\"");
				set.getResource().add(suggestion);
				helper.writeStatement(suggestion.getUri(), RETRIEVAL + "numberOfResults", (int) count.getCount());
			}
		}
		return set;
	}
}
