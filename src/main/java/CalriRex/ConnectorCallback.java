/*
 * Declares twelve callbacks for reporting status messages, records, detailed records, settings,
 * events, warnings, codes, errors, name-value pairs, progress percentages, counted items and
 * binary data blocks.
 */
package CalriRex;

public interface ConnectorCallback {

    void onStatus(String message);

    void onRecord(String name, String type, String value, String description);

    void onSetting(String name, String value, boolean enabled);

    void onEvent(int code, String message);

    void onWarning(int code, String message);

    void onCode(int code);

    void onError(int code, String description);

    void onPair(String name, String value);

    void onDetailedRecord(String name, String type, String value, String source,
            String description, boolean complete);

    void onProgress(int percent);

    void onCounted(String name, int count, String text);

    void onBinary(int code, long position, int length, byte[] data);
}
