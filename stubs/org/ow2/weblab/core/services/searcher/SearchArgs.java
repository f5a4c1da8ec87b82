// Stand-in.
package org.ow2.weblab.core.services.searcher;

import org.ow2.weblab.core.model.Query;

public class SearchArgs {
	private String usageContext;

	private Query query;

	private Integer offset;

	private Integer limit;

	public String getUsageContext() {
		return usageContext;
	}

	public void setUsageContext(String usageContext) {
		this.usageContext = usageContext;
	}

	public Query getQuery() {
		return query;
	}

	public void setQuery(Query query) {
		this.query = query;
	}

	public Integer getOffset() {
		return offset;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}
}
