// Stand-in.
package org.ow2.weblab.core.helper;

import java.util.List;

public interface ResourceHelper {
	List<String> getRessOnPredSubj(String subject, String predicate);

	List<String> getLitsOnPredSubj(String subject, String predicate);
}
