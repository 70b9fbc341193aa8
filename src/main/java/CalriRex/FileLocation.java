/*
 * Holds one request's state for a host: the request, a response status starting at 200, and a root
 * folder for expanding ~/ paths.
 */
package CalriRex;

import java.io.File;

/**
 * A host's request in progress: the request, its response status, and the folder that "~/" paths
 * resolve against.
 */
public class FileLocation {

	private String root;
	private RequestData request;
	private int status = 200;

	public FileLocation(String root, RequestData request) {
		this.root = root;
		this.request = request;
	}

	public String resolve(String path) {
		if (path.startsWith("~/"))
			return new File(root, path.substring(2)).getPath();
		return path;
	}

	public RequestData getRequest() {
		return request;
	}

	// The response shares this object: only its status is kept.
	public FileLocation getResponse() {
		return this;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
