/*
 * Declares a package-private subclass of RecordBase that adds no members or overrides.
 */
package CalriRex;

class LegacyRecord extends RecordBase
{
}
