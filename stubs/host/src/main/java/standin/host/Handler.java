/*
 * Part of the stand-in host (see StandInHost): one service of the host. Registered in the host's
 * handler registry under the service element name ("listDS") or "svc/op" ("zfs/listpath").
 */
package standin.host;

import org.w3c.dom.Element;

@FunctionalInterface
public interface Handler
{
	/** Handles one request; svc is the child element of the request's CSS root. */
	void handle(Session s, Element svc) throws Exception;
}
