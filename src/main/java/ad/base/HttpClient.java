/*
 * Transport abstraction that executes a prepared HttpRequest and returns the raw reply.
 */
package ad.base;

import app.sdk.network.NetworkUtils;

public interface HttpClient {
	NetworkUtils execute(HttpRequest req);
}
