/*
 * Wraps an entity set, so a group of entities can be handed around with the column shape that
 * describes them.
 */
package CalriRex;

/**
 * A group of entities served together, mapped to the entity set that describes their columns.
 */
public class EntityGroup
{
	private EntitySet entitySet;

	public EntityGroup(EntitySet entitySet)
	{
		this.entitySet = entitySet;
	}

	public EntitySet getEntitySet()
	{
		return entitySet;
	}
}
