package CalriRex;

/**
 * The DER writer under the name the PKCS #12 structures use.
 */
class DerBuffer extends EncodingBuffer {
}
