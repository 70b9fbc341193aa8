package CalriRex;

public interface ValueFormatter {

	String format(String value, String[] params) throws IOException2;
}
