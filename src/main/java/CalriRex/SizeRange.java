/*
 * Tests a bit size against the stepped range given at construction.
 */
package CalriRex;

/**
 * Sizes in bits from min to max in steps of skip; a skip of 0 allows min alone.
 */
public class SizeRange
{

    public SizeRange(int min, int max, int skip)
    {
        this.min = min;
        this.max = max;
        this.skip = skip;
    }

    public boolean contains(int bits)
    {
        if (skip == 0)
            return bits == min;
        // With min 128, max 256 and skip 64, the sizes 128, 192 and 256 pass and 160 fails.
        return bits >= min && bits <= max && (bits - min) % skip == 0;
    }

    int min;
    int max;
    int skip;
}
