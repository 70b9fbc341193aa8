package CalriRex;

/**
 * The byte buffer of the DNS classes: queries are built and responses held in it. Everything it
 * needs is the growing byte array's own.
 */
class ByteBuffer extends ByteBuilder {
}
