// Stand-in.
package org.ow2.weblab.core.model;

public class Query extends Resource {
}
