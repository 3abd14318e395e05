/*
 *Internally used class to store the data needed to render an individual particle.
*/
final class Particle
{
	public int type = -1;	//sprite id
	public int counter = 0;	//life counter
	public int x = 0;	//screen pos
	public int y = 0; //screen pos
	public int velX = 0;	//per cycle velocity
	public int velY = 0;//per cycle velocity
	
	public Particle( Stage s, int type, int colid, int x, int y, int rowid, int speed)
	{
		this.type = type;
		// Lives for 30 cycles and always drifts up 1 pixel per cycle.
		this.counter = 30;
		this.x = x;
		this.y = y;
		this.velX = 0;
		this.velY = -1;
	}
	
	public final String toString()
	{
		return "type=" + this.type + " pos=" + this.x + "," + this.y + " vel=" + this.velX + "," + this.velY + " counter=" + this.counter;
	}
}
