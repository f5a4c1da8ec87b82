/*
 * Starts an embedded Solr with a docs core of three documents and builds the searcher from the
 * webapp's Spring XML. Result sets are checked through the RDF statements in their
 * PieceOfKnowledge. hits renders a set as a rank-to-document map plus its numberOfResults literal,
 * so each expectation is one string. The tests cover paging, sorting on a mapped field, similarity
 * queries, a URL that already names the core, the analysers' output and refused input.
 */
package org.ow2.weblab.services.solr.searcher;

import static org.junit.Assert.*;

import java.net.URI;
import java.util.TreeMap;

import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.embedded.JettySolrRunner;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ow2.weblab.core.extended.factory.ResourceFactory;
import org.ow2.weblab.core.helper.impl.JenaResourceHelper;
import org.ow2.weblab.core.model.*;
import org.ow2.weblab.core.services.InvalidParameterException;
import org.ow2.weblab.core.services.searcher.SearchArgs;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;

public class SolrSearcherTest {

	private static final String RETRIEVAL = "http://weblab.ow2.org/core/1.2/ontology/retrieval#";

	private static final String DC = "http://purl.org/dc/elements/1.1/";

	private static JettySolrRunner solr;

	@BeforeClass
	public static void startSolr() throws Exception {
		// "stubs/solr" is the Solr home; port 0 lets Jetty choose a free port, read back later
		// through getBaseUrl.
		solr = new JettySolrRunner("stubs/solr", "/solr", 0);
		solr.start();
		var client = solr.newClient();
		// Documents 1 and 2 contain "solr", with document 1 containing it twice, and the tests
		// expect it ranked first. The titles Beta, Alpha and Gamma put document 2 first under an
		// ascending title sort.
		client.add("docs", new SolrInputDocument("id", "weblab://docs/1", "title", "Beta", "text", "solr is a solr search server"));
		client.add("docs", new SolrInputDocument("id", "weblab://docs/2", "title", "Alpha", "text", "solr search engine in java"));
		client.add("docs", new SolrInputDocument("id", "weblab://docs/3", "title", "Gamma", "text", "pasta recipes"));
		// The commit makes the documents searchable before any test runs.
		client.commit("docs");
	}

	/** As WEB-INF/cxf-servlet.xml sets it up. */
	private static SolrSearcher deployed() {
		// Each call builds a fresh factory and searcher, so tests share no searcher, though
		// SolrComponent's clients stay cached across them.
		var beans = new DefaultListableBeanFactory();
		new XmlBeanDefinitionReader(beans).loadBeanDefinitions("file:src/main/webapp/WEB-INF/cxf-servlet.xml");
		// Supplies the solrURL bean with a trailing slash, since getInstance appends the core name
		// with no separator.
		beans.registerSingleton("solrURL", solr.getBaseUrl() + "/");
		var searcher = beans.getBean(SolrSearcher.BEAN_NAME, SolrSearcher.class);
		searcher.init();
		return searcher;
	}

	/**
	 * A null offset or limit is passed on as is, so the searcher's own defaults are exercised.
	 */
	private static ResultSet search(String usageContext, Query query, Integer offset, Integer limit) throws Exception {
		var args = new SearchArgs();
		args.setUsageContext(usageContext);
		args.setQuery(query);
		args.setOffset(offset);
		args.setLimit(limit);
		return deployed().search(args).getResultSet();
	}

	private static StringQuery query(String request) {
		var query = ResourceFactory.createResource("test", "query", StringQuery.class);
		query.setRequest(request);
		return query;
	}

	/** rank=document of each hit, then numberOfResults. */
	private static String hits(ResultSet set) {
		var helper = new JenaResourceHelper(set.getPok());
		var ranks = new TreeMap<String, String>();
		for (String hit : helper.getRessOnPredSubj(set.getUri(), RETRIEVAL + "hit")) {
			ranks.put(helper.getLitsOnPredSubj(hit, RETRIEVAL + "rank").get(0), helper.getRessOnPredSubj(hit, RETRIEVAL + "linkedTo").get(0).substring(14));
		}
		// e.g. "{1=1, 2=2}[2]": document 1 at rank 1, document 2 at rank 2, and two results in
		// total.
		return ranks + "" + helper.getLitsOnPredSubj(set.getUri(), RETRIEVAL + "numberOfResults");
	}

	@Test
	public void stringQueryHitsAreRankedFromTheOffset() throws Exception {
		// Null values and offset 0 with limit -1 return the same two hits. Offset 1 with limit 1
		// returns only document 2, still at rank 2, while numberOfResults stays the total of 2.
		assertEquals("{1=1, 2=2}[2]", hits(search("docs", query("solr"), null, null)));
		assertEquals("{1=1, 2=2}[2]", hits(search("docs", query("solr"), 0, -1)));
		assertEquals("{2=2}[2]", hits(search("docs", query("solr"), 1, 1)));
	}

	@Test
	public void orderedByTheMappedField() throws Exception {
		for (String ascendent : new String[] {"true", "false"}) {
			var query = query("solr");
			query.getAnnotation().add(new Annotation());
			var helper = new JenaResourceHelper(query.getAnnotation().get(0));
			// Sorts on the field the config maps dc:title to: ascending gives Alpha (document 2)
			// before Beta (document 1), and descending gives the reverse.
			helper.writeStatement(query.getUri(), SolrSearcher.TO_BE_ORDERED_BY, URI.create(DC + "title"));
			helper.writeStatement(query.getUri(), SolrSearcher.ASCENDENT_ORDERING_MODE_EXPECTED, ascendent);
			assertEquals(ascendent.equals("true") ? "{1=2, 2=1}[2]" : "{1=1, 2=2}[2]", hits(search("docs", query, null, null)));
		}
	}

	@Test
	public void similarityQuery() throws Exception {
		var query = ResourceFactory.createResource("test", "similar", SimilarityQuery.class);
		// With document 1 as the only example the single hit is document 2; adding document 3
		// gives documents 1 and 3.
		query.getResource().add(ResourceFactory.createResource("docs", "1", Resource.class));
		assertEquals("{1=2}[1]", hits(search("docs", query, null, null)));
		query.getResource().add(ResourceFactory.createResource("docs", "3", Resource.class));
		assertEquals("{1=1, 2=3}[2]", hits(search("docs", query, null, null)));
	}

	@Test
	public void noCoreUsesTheSolrURL() throws Exception {
		var searcher = deployed();
		// The URL already names the core, so with noCore set the usage context must not be
		// appended to it.
		searcher.setSolrURL(solr.getBaseUrl() + "/docs");
		searcher.setNoCore(true);
		assertEquals("{1=1, 2=2}[2]", hits(searcher.search("docs", query("solr"), 0, 10)));
	}

	@Test
	public void analysers() throws Exception {
		// The query java matches only document 2. Its title comes from the metadata enrichment,
		// the <em> snippet from the highlighter, and the suggestion at position 1 from faceting on
		// title with a count of 1.
		var set = search("docs", query("java"), null, null);
		var helper = new JenaResourceHelper(set.getPok());
		var hit = helper.getRessOnPredSubj(set.getUri(), RETRIEVAL + "hit").get(0);
		var suggestion = (StringQuery) set.getResource().get(1);
		assertEquals("[Alpha][solr search engine in <em>java</em>](java) AND title:\"Alpha\"[1]", helper.getLitsOnPredSubj("weblab://docs/2", DC + "title") + "" + helper.getLitsOnPredSubj(hit, DC + "description")
				+ suggestion.getRequest() + helper.getLitsOnPredSubj(suggestion.getUri(), RETRIEVAL + "numberOfResults"));
	}

	@Test
	public void refusals() {
		// A plain Query, neither a string nor a similarity query, is refused. An unknown core also
		// gives InvalidParameterException, and its message starts with the 27 characters "Cannot
		// retrieve the results".
		assertThrows(InvalidParameterException.class, () -> search("docs", ResourceFactory.createResource("test", "plain", Query.class), null, null));
		assertEquals("Cannot retrieve the results", assertThrows(InvalidParameterException.class, () -> search("unknown", query("solr"), null, null)).getMessage().substring(0, 27));
	}
}
