/*
 * Provides the shared plumbing of the analysers: a Solr address and a field mapping set through
 * the two setters, and query, which resolves the SolrComponent for a usage context. hits and
 * onHits read a set's hits and restrict a Solr query to their documents. Both setters must be
 * called before query, or the address is null and the mapping is absent.
 */
package org.ow2.weblab.services.solr.analyser;

import java.util.HashMap;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.ow2.weblab.core.extended.exception.WebLabCheckedException;
import org.ow2.weblab.core.extended.exception.WebLabUncheckedException;
import org.ow2.weblab.core.helper.impl.JenaResourceHelper;
import org.ow2.weblab.core.model.ResultSet;
import org.ow2.weblab.services.solr.SolrComponent;
import org.ow2.weblab.services.solr.indexer.SolrIndexerConfig;

/** What the analysers share. */
abstract class SolrAnalyser {

	/**
	 * Predicates such as hit, linkedTo, rank and numberOfResults are built by appending their name
	 * to this namespace.
	 */
	static final String RETRIEVAL = "http://weblab.ow2.org/core/1.2/ontology/retrieval#";

	private String solrURL;

	SolrIndexerConfig indexerConfig;

	QueryResponse query(String usageContext, SolrQuery query) {
		try {
			// The usage context serves as the core name, appended to solrURL by getInstance.
			return SolrComponent.getInstance(this.solrURL, usageContext).query(query);
		} catch (WebLabCheckedException ex) {
			// Rethrown unchecked because the analyser entry points declare no exceptions.
			throw new WebLabUncheckedException("Cannot analyse.", ex);
		}
	}

	/** The document of each hit, read by the helper of the set's PoK. */
	static Map<String, String> hits(ResultSet set, JenaResourceHelper helper) {
		Map<String, String> hits = new HashMap<>();
		for (String hit : helper.getRessOnPredSubj(set.getUri(), RETRIEVAL + "hit")) {
			// Each hit needs at least one linkedTo resource or get(0) throws; only the first is
			// kept, and two hits of one document both stay as keys.
			hits.put(hit, helper.getRessOnPredSubj(hit, RETRIEVAL + "linkedTo").get(0));
		}
		return hits;
	}

	static SolrQuery onHits(String query, Map<String, String> hits) {
		return new SolrQuery(query).addFilterQuery("{!terms f=id}" + String.join(",", hits.values())).setRows(hits.size());
	}

	public void setSolrURL(String solrURL) {
		this.solrURL = solrURL;
	}

	public void setIndexerConfig(SolrIndexerConfig indexerConfig) {
		this.indexerConfig = indexerConfig;
	}
}
