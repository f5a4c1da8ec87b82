// Stand-in.
package org.ow2.weblab.core.services;

public class ServiceNotConfiguredException extends Exception {
}
