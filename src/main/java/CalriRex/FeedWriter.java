/*
 * Defines the feed callbacks: a caller runs initFromRequest, then writeEntry per row and endFeed,
 * or writeError once a failure stops the rows.
 */
package CalriRex;

/**
 * Writes the rows of a request to its response as a feed: set up from the request, then entries,
 * then the end, or an error in place of the rest.
 */
public interface FeedWriter
{
	void initFromRequest(ResponseWriter writer) throws IOException2;

	void writeEntry(ResponseWriter writer, EventData entry) throws IOException2;

	void endFeed(ResponseWriter writer) throws IOException2;

	void writeError(ResponseWriter writer, IOException2 e) throws IOException2;
}
