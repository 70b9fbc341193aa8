/*
 * Records an extension class with its origin and kind, names it for lookup and makes instances by
 * reflection.
 */
package CalriRex;

/**
 * A registered extension class. An operation is named by its simple class name; a formatter by its
 * simple name less "Function", lower-cased.
 */
public class ExtensionInfo {

	public static final int FORMATTER = 2;

	private Class extensionClass;
	private String origin;
	private int kind;

	public ExtensionInfo(Class extensionClass, String origin, int kind) {
		this.extensionClass = extensionClass;
		this.origin = origin;
		this.kind = kind;
	}

	public String getName() {
		// Example: a formatter class DateFunction is named date; any other kind keeps its simple
		// name.
		return kind == FORMATTER ? FormatterUtil.getName(extensionClass) : extensionClass.getSimpleName();
	}

	public String getFullName() {
		return extensionClass.getName();
	}

	public String getOrigin() {
		return origin;
	}

	public Object newInstance() throws Exception {
		// Needs an accessible no-argument constructor.
		return extensionClass.newInstance();
	}
}
