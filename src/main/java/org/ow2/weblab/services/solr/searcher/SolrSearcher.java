/*
 * Exposes Solr-backed search as a Searcher web service. The public search normalizes offset and
 * limit and delegates to the four-argument search. That method picks a SolrComponent, runs either
 * a string query or a similarity query, and builds a ResultSet whose PieceOfKnowledge holds one
 * RDF Hit per returned document. The ResultSet then passes through the optional enricher,
 * highlighter and facet suggester in that order. Two static counters, shared by every instance,
 * give each ResultSet and Hit a distinct URI, and init expects solrURL to be set beforehand.
 */
package org.ow2.weblab.services.solr.searcher;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.jws.WebService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.ow2.weblab.core.extended.exception.WebLabCheckedException;
import org.ow2.weblab.core.extended.exception.WebLabUncheckedException;
import org.ow2.weblab.core.extended.factory.PoKFactory;
import org.ow2.weblab.core.extended.factory.ResourceFactory;
import org.ow2.weblab.core.extended.util.ResourceUtil;
import org.ow2.weblab.core.helper.ResourceHelper;
import org.ow2.weblab.core.helper.impl.JenaResourceHelper;
import org.ow2.weblab.core.model.PieceOfKnowledge;
import org.ow2.weblab.core.model.Query;
import org.ow2.weblab.core.model.Resource;
import org.ow2.weblab.core.model.ResultSet;
import org.ow2.weblab.core.model.SimilarityQuery;
import org.ow2.weblab.core.model.StringQuery;
import org.ow2.weblab.core.model.retrieval.WRetrievalAnnotator;
import org.ow2.weblab.core.services.InvalidParameterException;
import org.ow2.weblab.core.services.Searcher;
import org.ow2.weblab.core.services.ServiceNotConfiguredException;
import org.ow2.weblab.core.services.UnexpectedException;
import org.ow2.weblab.core.services.searcher.SearchArgs;
import org.ow2.weblab.core.services.searcher.SearchReturn;
import org.ow2.weblab.services.solr.SolrComponent;
import org.ow2.weblab.services.solr.analyser.FacetSuggestion;
import org.ow2.weblab.services.solr.analyser.Highlighter;
import org.ow2.weblab.services.solr.analyser.ResultSetMetadataEnrichment;
import org.ow2.weblab.services.solr.indexer.SolrIndexerConfig;

/**
 * This class implements the search available on solr indexes.
 */
@WebService(endpointInterface="org.ow2.weblab.core.services.Searcher")
public class SolrSearcher implements Searcher {

	/**
	 * Predicates read from the query's annotations: the resource value of TO_BE_ORDERED_BY is
	 * mapped to a Solr field through the indexer config, and the literal of
	 * ASCENDENT_ORDERING_MODE_EXPECTED is parsed as a boolean.
	 */
	public static final String TO_BE_ORDERED_BY = "http://weblab.ow2.org/core/1.2/ontology/retrieval#toBeOrderedBy";
	public static final String ASCENDENT_ORDERING_MODE_EXPECTED = "http://weblab.ow2.org/core/1.2/ontology/retrieval#ascendentOrderingModeExpected";
	
	public static final String BEAN_NAME = "searcherServiceBean";
	
	/**
	 * For producing normalized URIs.
	 */
	private static final AtomicInteger resultsCounter = new AtomicInteger();
	
	/**
	 * For producing normalized URIs.
	 */
	private static final AtomicInteger hitCounter = new AtomicInteger();
	
	/**
	 * The logger to use within this component.
	 */
	private Log logger = LogFactory.getLog(SolrSearcher.class);
	
	/**
	 * The indexer configuration.
	 */
	private SolrIndexerConfig indexerConfig;	
	
	/**
	 * The URL where to access the solr server (i.e. 'http://localhost:8983/solr/')
	 */
	private String solrURL;
	
	/**
	 * The metadata enricher (optional).
	 */
	private ResultSetMetadataEnrichment enricher;
	
	/**
	 * The Highlighter (optional).
	 */
	private Highlighter highlighter;
	
	/**
	 * The facet suggester (optional).
	 */
	private FacetSuggestion facetSuggestion;
	
	/**
	 * Indicate if no core must be used or not
	 */
	private boolean noCore = false;
	
	/**
	 * Runs after the setters have been applied, so solrURL must already be set. Any failure is
	 * rethrown as WebLabUncheckedException, so the service fails at startup rather than on its
	 * first search.
	 */
	@PostConstruct
	public void init(){
		try {
			// Simply instantiate the component to display exceptions.
			SolrComponent.getInstance(this.solrURL, null);
			
			// The URL object is discarded; this line only checks that solrURL parses as a URL.
			new URL(this.solrURL);
		}
		catch(WebLabCheckedException ex){
			throw new WebLabUncheckedException("Cannot start the SolrComponent.", ex);
		}
		catch(MalformedURLException ex){
			throw new WebLabUncheckedException("Cannot start the service. The solrULR is invalid ["+this.solrURL+"].", ex);
		}
	}
		
	@PreDestroy
	public void destroy(){
	}
		
	/*
	 * (non-Javadoc)
	 * @see org.ow2.weblab.core.services.Searcher#search(org.ow2.weblab.core.services.searcher.SearchArgs)
	 */
	@Override
	public SearchReturn search(final SearchArgs arg) throws InvalidParameterException, ServiceNotConfiguredException, UnexpectedException {
		
		// Get the search query
		Query q = arg.getQuery();
		
		// Retrieve offset and limit
		Integer offset;
		// A null or non-positive offset becomes 0, e.g. -5 gives 0.
		if(arg.getOffset() != null && arg.getOffset() > 0){
			offset = arg.getOffset();
		}
		else {
			offset = 0;
		}
		
		Integer limit;
		// A null or zero limit becomes 10, so a request with limit 0 gets a page of 10 rather than
		// an empty page.
		if(arg.getLimit() != null && arg.getLimit() > 0){
			limit = arg.getLimit();
		}
		else {
			limit = 10;
		}
		
		// Do the search
		ResultSet set = this.search(arg.getUsageContext(), q, offset, limit);
		
		// Each optional step receives the ResultSet returned by the step before it and replaces
		// it, all with the same usage context.
		if(this.enricher != null){
			// Enrich metadata with a meta-enricher
			set = this.enricher.addMetadataToResultSet(arg.getUsageContext(), set);
		}
		
		if(this.highlighter != null){
			// Use a highlighter to highlight query terms
			set = this.highlighter.highLightHitInResultSet(arg.getUsageContext(), set);
		}
		
		if(this.facetSuggestion != null){
			// Add facet suggestions to the result set
			set = this.facetSuggestion.doFacetSuggest(arg.getUsageContext(), set);
		}
		
		// Create the output
		SearchReturn re = new SearchReturn();
		re.setResultSet(set);
		
		// Return the result
		return re;
	}

	/**
	 * Accepts only StringQuery and SimilarityQuery and throws InvalidParameterException for any
	 * other type. Offset and limit are passed to Solr unchanged and also written into the
	 * ResultSet annotations.
	 */
	public ResultSet search(final String context, Query q, final int offset, final int limit) throws InvalidParameterException, ServiceNotConfiguredException, UnexpectedException {
		// Check the input type
		if(!(q instanceof StringQuery) && !(q instanceof SimilarityQuery)){
			// Report error and stop
			throw new InvalidParameterException("This service "+this.getClass().getSimpleName()+" can only process "+StringQuery.class.getSimpleName()+".", "Input has invalid type:"+(q.getClass() == null ? " no xsi:type !":q.getClass().getSimpleName()));
		}
		
		// Log the query request for diagnostic
		try {
			// Errors while serializing the query for logging are only logged, so they never stop
			// the search.
			if(q instanceof StringQuery) {
				logger.debug("String query request : " + ((StringQuery)q).getRequest());
			} else if(q instanceof SimilarityQuery) {
				logger.debug("Sim query request : " + ((SimilarityQuery)q).getResource().size());
			}
			if(logger.isTraceEnabled())
				logger.trace("Query input : " + ResourceUtil.saveToXMLString(q));
		} catch (WebLabCheckedException e) {
			logger.debug("Error when logging query input", e);
		}
		
		try {
			SolrComponent instance;
			// With noCore set, the usage context is ignored and the default core is queried.
			if(noCore) {
				// No core requested : use the default one
				instance = SolrComponent.getInstance(this.solrURL, null);
			}else {
				instance = SolrComponent.getInstance(this.solrURL, context);
			}
			QueryResponse res = null;
			boolean ascOrder = false;
			String orderedByProperty = null;
			// Sorting is read only when the query carries annotations; otherwise the sort field
			// stays null and the order stays descending.
			if(q.getAnnotation().size() > 0) {
				ascOrder = getOrder(q);
				orderedByProperty = getOrderBy(q);
			}
			if(q instanceof StringQuery) {
				// Only string queries use the sort settings; similarity queries ignore them.
				res = instance.search(((StringQuery)q).getRequest(),offset,limit,orderedByProperty, ascOrder? SolrQuery.ORDER.asc : SolrQuery.ORDER.desc);
			} else if(q instanceof SimilarityQuery) {
				res = launchSimilarityQuery(q,offset,limit,instance);
			}
		
			SolrDocumentList resultDocs = res.getResults();
			int resCpt = 0;
			
			// Create the ResultSet
			ResultSet results = ResourceFactory.createResource("indexsearch.solr", "result"+resultsCounter.getAndIncrement(), ResultSet.class);
			
			// Link to the query
			results.getResource().add(q);
			
			URI queryURI = new URI(q.getUri());
			
			// The new PoK is linked to the ResultSet, and the annotator below writes into it with
			// the ResultSet URI as subject.
			PieceOfKnowledge pok = PoKFactory.createAndLinkPoK(results);
			results.setPok(pok);
			WRetrievalAnnotator wra = new WRetrievalAnnotator(new URI(results.getUri()),pok);
			wra.writeType(new URI("http://weblab.ow2.org/core/1.2/ontology/model#ResultSet"));
			wra.writeResultOf(queryURI);
			wra.writeExpectedOffset(offset);
			wra.writeExpectedLimit(limit);
			
			// numFound is the total number of matches in the index, not the size of the returned
			// page, and it is cast to int.
			if( resultDocs == null || resultDocs.getNumFound() == 0 ) {
				wra.writeNumberOfResults(0);
			}else{
				wra.writeNumberOfResults((int)resultDocs.getNumFound());
				
				for(SolrDocument hit : resultDocs) {

					// Get id attribute
					URI resourceUri = new URI(String.valueOf(hit.getFieldValue("id")));
					
					// Add Hit annotations to the ResultSet
					URI hitUri = new URI("weblab://indexsearch.solr/hit" + hitCounter.getAndIncrement());
					wra.writeHit(hitUri);
					// Between startInnerAnnotatorOn and endInnerAnnotator, the type, rank, score
					// and link statements take the hit URI as their subject instead of the
					// ResultSet; the two calls must stay paired.
					wra.startInnerAnnotatorOn(hitUri);
					wra.writeType(new URI("http://weblab.ow2.org/core/1.2/ontology/retrieval#Hit"));
					// Rank is 1-based and absolute across pages: with offset 20, the third hit on
					// the page (resCpt 2) gets rank 23.
					wra.writeRank(offset + resCpt+1);
					// The score field must hold a Float.
					wra.writeScore((Float)hit.getFieldValue("score"));
					wra.writeLinkedTo(resourceUri);
					wra.endInnerAnnotator();
					resCpt++;
				}
			}
			
			// Return ResultSet
			if(logger.isTraceEnabled())
				logger.trace("Results input : " + ResourceUtil.saveToXMLString(results));
			
			return results;
		}
		catch (WebLabCheckedException ex) {
			// Report error and stop
			throw new InvalidParameterException("Cannot retrieve the results to query ["+q.getUri()+"] - " + ex.getMessage(), ex);
		}
		catch(URISyntaxException ex){
			throw new UnexpectedException("Invalid URI encountered during RDF annotation. That's really strange isn't it ?", ex);
		}
	}
	
	/** Launch the Similarity query as a Solr query on the resource ids.
	 * @return query response 
	 * @throws WebLabCheckedException */
	protected QueryResponse launchSimilarityQuery(Query q, int offset, int limit, SolrComponent instance) throws WebLabCheckedException {
		QueryResponse res;
		// Each resource URI is quoted as an exact match on the id field. A single resource goes to
		// moreLikeThis, which looks for documents similar to it. Several resources are joined with
		// OR and run as a plain search, so the listed documents themselves are returned: URIs a
		// and b give id:"a" OR id:"b". An empty list falls through to the plain search with an
		// empty query string.
		StringBuffer queryString = new StringBuffer();
		List<Resource> resources = ((SimilarityQuery)q).getResource();
		if(resources.size() == 1) {
			queryString.append("id");
			queryString.append(':');
			queryString.append('"');
			queryString.append(resources.get(0).getUri());
			queryString.append('"');
			// Unique document case 
			res = instance.moreLikeThis(queryString.toString(), offset,limit);
		}else {
			// Multiple documents
			for(int i=0;i<resources.size();i++) {
				Resource r = resources.get(i);
				if(i > 0) {
					queryString.append(" OR ");
				}
				queryString.append("id");
				queryString.append(':');
				queryString.append('"');
				queryString.append(r.getUri());
				queryString.append('"');
			}
			// Plain search on the listed ids
			res = instance.search(queryString.toString(), offset,limit);
		}
		return res;
	}

	/**
	 * Returns the Solr field for the single TO_BE_ORDERED_BY value via the indexer config's
	 * property-to-field map. It returns null when there is no config, no mapping for the property,
	 * or when zero or several values are present.
	 */
	private String getOrderBy(final Query q) {
		ResourceHelper hlpr = new JenaResourceHelper(q); 
		List<String> values = hlpr.getRessOnPredSubj(q.getUri(), TO_BE_ORDERED_BY);
		if(values.size() == 1) {
			// Filtering : we only support one single value here
			if(this.indexerConfig != null) {
				return this.indexerConfig.getPropertyToFieldMap().get(values.get(0));
			}
		}else {
			logger.info("Query is holding multiple values for ["+TO_BE_ORDERED_BY+"]. That's not accepted, so we ignore all of them.");
		}
		return null;
	}

	/**
	 * Exactly one literal is parsed with Boolean.parseBoolean, so only "true" (case-insensitive)
	 * selects ascending order. Any other text, no value or several values give false, which means
	 * descending.
	 */
	private boolean getOrder(Query q) {
		ResourceHelper hlpr = new JenaResourceHelper(q); 
		List<String> values = hlpr.getLitsOnPredSubj(q.getUri(), ASCENDENT_ORDERING_MODE_EXPECTED);
		if(values.size() == 1) {
			// Filtering : we only support one single value here
			return Boolean.parseBoolean(values.get(0));
		}else {
			logger.info("Query is holding multiple values for ["+ASCENDENT_ORDERING_MODE_EXPECTED+"]. That's not accepted, so we ignore all of them.");
			return false;
		}
	}

	public SolrIndexerConfig getIndexerConfig() {
		return indexerConfig;
	}

	public void setIndexerConfig(SolrIndexerConfig indexerConfig) {
		this.indexerConfig = indexerConfig;
	}

	public String getSolrURL() {
		return solrURL;
	}

	/**
	 * Must be set before init runs, since both the SolrComponent lookup and the URL check use this
	 * value.
	 */
	public void setSolrURL(String solrURL) {
		this.solrURL = solrURL;
	}

	public ResultSetMetadataEnrichment getEnricher() {
		return enricher;
	}

	public void setEnricher(ResultSetMetadataEnrichment enricher) {
		this.enricher = enricher;
	}

	public Highlighter getHighlighter() {
		return highlighter;
	}

	public void setHighlighter(Highlighter highlighter) {
		this.highlighter = highlighter;
	}

	public FacetSuggestion getFacetSuggestion() {
		return facetSuggestion;
	}

	public void setFacetSuggestion(FacetSuggestion facetSuggestion) {
		this.facetSuggestion = facetSuggestion;
	}
	
	public boolean isNoCore() {
		return noCore;
	}

	/**
	 * When true, search ignores the usage context and always queries the default core.
	 */
	public void setNoCore(boolean noCore) {
		this.noCore = noCore;
	}
}
