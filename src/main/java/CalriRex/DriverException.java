/*
 * Carries a script's failure into JDBC: the code string becomes the SQLState and the number
 * becomes the vendor error code, or there is a message alone.
 */
package CalriRex;

import java.sql.SQLException;

/**
 * The driver's SQLException. A script's failure keeps its code: the SQLState holds it as written
 * ("500", or the failing operation's name) and the error code holds it when it is a number.
 */
public class DriverException extends SQLException {

	public DriverException(String message) {
		super(message);
	}

	public DriverException(String message, String code, int errorCode) {
		super(message, code, errorCode);
	}
}
