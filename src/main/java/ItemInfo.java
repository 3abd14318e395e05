/**
 * Item info: name, description, flags and stat effects.
 */

public final class ItemInfo
{
	public String description;
	public String name;
	public boolean buyable = false;
	public boolean owned = false;
	public int price;

	//instantly gained stats when item used
	public int ego = 0, stardom = 0, rhythm = 0, happiness = 0;

	/**
	 * Creates a new item info object.
	 *
	 * @param	n				Item's name
	 * @param	desc		Item's description
	 */
	public ItemInfo( String n, String desc, int p, boolean b, boolean o)
	{
		this.name = n;
		this.description = "";
		this.price = p;
		
		this.buyable = b;
		this.owned = o;
		
		// Turns each literal backslash-n pair in desc into a real newline, which the wrap and
		// split code then breaks on. A null desc throws here.
		int q = desc.indexOf( "\\n");
		while( q >= 0) //if we find a "\n" sequence, replace it with a real newline
		{
			this.description += desc.substring( 0, q) + "\n";
			desc = desc.substring( q + 2);
			q = desc.indexOf( "\\n");
		}
		
		this.description += desc;
	}
	
	public final void setEffects( int happiness, int ego, int rhythm, int stardom)
	{
		this.happiness = happiness;
		this.ego = ego;
		this.rhythm = rhythm;
		this.stardom = stardom;
	}
}
