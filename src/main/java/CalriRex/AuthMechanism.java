/*
 * Gives every mechanism an encoding format, starting at -1 for unencoded messages.
 */
package CalriRex;

/**
 * Base of the SASL mechanisms. encodingFormat is the codec format (as in CodecEngine) that wraps
 * the exchanged messages, for protocols that carry them base64-encoded; -1 sends them as they are.
 */
abstract class AuthMechanism
{
    protected int encodingFormat = -1;
}
