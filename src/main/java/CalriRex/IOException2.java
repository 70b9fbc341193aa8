/*
 * An IOException that also carries a string code naming where in the engine the error arose.
 */
package CalriRex;

import java.io.IOException;

/**
 * The engine's error: a string code naming where it arose, such as "rsb:ds_response", and its
 * message.
 */
public class IOException2 extends IOException {

	private String code;

	public IOException2(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
