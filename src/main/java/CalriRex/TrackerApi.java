/*
 * Declares a tracker contract with no behavior of its own: setters for values such as indexed
 * custom dimensions and metrics, session timeout and screen name, and send methods for events,
 * social actions, images, timings and raw data, all returning void.
 */
package CalriRex;

public interface TrackerApi {
    public void setCustomDimension( int idx, String value);
    public void setCustomMetric( int idx, String value);
    public void setSessionTimeout( int time);
    public void setScreenName( String name);
    public void sendEvent( String category, String action, String label, String value);
    public void setCampaignParam( int utm, String value);
    public void setUserId( String value, String name);
    public void setOptOut( String url, String action, boolean naComplete);
    public void sendSocial( String network, String action, String target, String method, String label, boolean isComplete);
    public void sendImage( byte[] key, String format, String sFormat, String text, boolean[] isC);
    public void setReferrer( String url);
    public void setSampleRate( int value);
    public void sendTiming( String category, int time, String variable);
    /**
     * final on interface parameters does not bind implementing methods.
     */
    public void sendRaw( final int level,final long duration, final int size, final byte[] result);
}
