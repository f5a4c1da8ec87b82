// Stand-in.
package org.ow2.weblab.core.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({StringQuery.class, SimilarityQuery.class})
public class Resource {
	private String uri;

	private List<Annotation> annotation = new ArrayList<>();

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public List<Annotation> getAnnotation() {
		return annotation;
	}
}
