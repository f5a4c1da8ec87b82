// Stand-in.
package org.ow2.weblab.core.extended.factory;

import org.ow2.weblab.core.extended.exception.WebLabUncheckedException;
import org.ow2.weblab.core.model.Resource;

public class ResourceFactory {
	public static <T extends Resource> T createResource(String idRef, String idRes, Class<T> resourceClass) {
		try {
			T resource = resourceClass.getDeclaredConstructor().newInstance();
			resource.setUri("weblab://" + idRef + "/" + idRes);
			return resource;
		} catch (ReflectiveOperationException ex) {
			throw new WebLabUncheckedException(resourceClass.getName(), ex);
		}
	}
}
