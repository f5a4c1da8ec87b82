// Stand-in.
package org.ow2.weblab.core.extended.util;

import java.io.StringWriter;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.ow2.weblab.core.extended.exception.WebLabCheckedException;
import org.ow2.weblab.core.model.Resource;

public class ResourceUtil {
	public static String saveToXMLString(Resource resource) throws WebLabCheckedException {
		StringWriter writer = new StringWriter();
		JAXB.marshal(new JAXBElement<>(new QName("resource"), Resource.class, resource), writer);
		return writer.toString();
	}
}
