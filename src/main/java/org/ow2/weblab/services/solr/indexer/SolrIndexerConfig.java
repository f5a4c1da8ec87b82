/*
 * Maps RDF property URIs to the Solr fields holding them, for the analysers' faceting and
 * metadata. The getter returns the live map, not a copy.
 */
package org.ow2.weblab.services.solr.indexer;

import java.util.HashMap;
import java.util.Map;

/** The solr field of each RDF property. */
public class SolrIndexerConfig {

	private Map<String, String> propertyToFieldMap = new HashMap<>();

	public Map<String, String> getPropertyToFieldMap() {
		return propertyToFieldMap;
	}

	public void setPropertyToFieldMap(Map<String, String> propertyToFieldMap) {
		this.propertyToFieldMap = propertyToFieldMap;
	}
}
