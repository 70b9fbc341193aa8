/*
 * A holder whose only state is the public name field.
 */
package CalriRex;

/**
 * A column of an entity set, named as the attribute that holds its value in an entry.
 */
public class Column
{
	public String name;

	public Column(String name)
	{
		this.name = name;
	}
}
