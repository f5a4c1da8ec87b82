/*
 * Keeps one SolrJ HTTP client per Solr address and runs paged queries through it. getInstance
 * finds or builds the instance for a base URL plus an optional core. search and moreLikeThis both
 * start from page, which sets start, rows and the returned fields. Both then go through query,
 * which wraps any failure in a WebLabCheckedException. The instance map is static, so every caller
 * in the class loader shares the same clients.
 */
package org.ow2.weblab.services.solr;

import java.util.HashMap;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpJdkSolrClient;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.ow2.weblab.core.extended.exception.WebLabCheckedException;

/** Queries a solr core through SolrJ. */
public class SolrComponent {

	/**
	 * Keyed by the full address string. This class never removes an entry, so each distinct
	 * address keeps its client; access is guarded by the synchronized getInstance.
	 */
	private static final Map<String, SolrComponent> INSTANCES = new HashMap<>();

	private final HttpJdkSolrClient server;

	private SolrComponent(String url) {
		this.server = new HttpJdkSolrClient.Builder(url).build();
	}

	/** One per URL: solrURL, followed by the core unless it is null. */
	public static synchronized SolrComponent getInstance(String solrURL, String core) throws WebLabCheckedException {
		return INSTANCES.computeIfAbsent(core == null ? solrURL : solrURL + core, SolrComponent::new);
	}

	public QueryResponse search(String query, int offset, int limit) throws WebLabCheckedException {
		return this.search(query, offset, limit, null, null);
	}

	public QueryResponse search(String query, int offset, int limit, String sortField, SolrQuery.ORDER order) throws WebLabCheckedException {
		SolrQuery q = page(query, offset, limit);
		// With a null sortField the order argument is ignored and Solr's default ranking by score
		// applies.
		return this.query(sortField == null ? q : q.setSort(sortField, order));
	}

	public QueryResponse moreLikeThis(String query, int offset, int limit) throws WebLabCheckedException {
		// Sends the same paged query to the "/mlt" request handler, so the core must define a
		// handler at that path.
		return this.query(page(query, offset, limit).setRequestHandler("/mlt"));
	}

	private static SolrQuery page(String query, int offset, int limit) {
		// offset and limit go to start and rows unchecked; "*" plus "score" asks for every stored
		// field and the relevance score of each hit.
		return new SolrQuery(query).setStart(offset).setRows(limit).setFields("*", "score");
	}

	public QueryResponse query(SolrQuery query) throws WebLabCheckedException {
		try {
			return this.server.query(query);
		} catch (Exception ex) {
			// Any exception, including server errors and I/O failures, is rethrown with the
			// query's parameters in the message and the original as cause.
			throw new WebLabCheckedException("Solr failed to answer [" + query + "].", ex);
		}
	}
}
