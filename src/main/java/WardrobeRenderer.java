/*
 * Builds a dressed character by layering separate sprite images: a base body and head, eyes and a
 * mouth picked from the Sim's gender and mood, and clothing and hair chosen by the five Outfit
 * slots. loadImages loads every layer and must come before draw, which uses body and head without
 * a null check. A slot value below zero means nothing is worn there; that layer stays null and
 * draw skips it. draw paints the layers back to front at a given position, adding per-slot offsets
 * from Outfit's tables, and releaseImages clears every layer for memory.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WardrobeRenderer
{
    private Outfit pet = null;
    private Sim status = null;
    /**
     * When true, draw stops forcing closed eyes for the sleepy mood and lets the blinking argument
     * decide.
     */
    private boolean sleeping = false; //flag set if drawing a sleeping pet
    
    private Image body = null, head = null, eyes = null, eyesClosed = null, mouth = null, hat = null, hairFront = null, hairBack = null;
    private Image top = null, bottoms = null, shoes = null;

  public WardrobeRenderer( Outfit pet, Sim s)
  {
    this.pet = pet;
    this.status = s;
  }

  public final void loadImages( boolean sleeping)
  {
	this.sleeping = sleeping;
	
    this.body = Draw.loadImage( "/games/wardrobe/base_body.png");
	this.head = Draw.loadImage( "/games/wardrobe/base_head.png");
    this.eyesClosed = Draw.loadImage( "/games/wardrobe/eyes_closed.png");
    // For the sleepy mood, loadMouth then replaces this with the closed-eyes image.
    this.eyes = Draw.loadImage( "/games/wardrobe/eyes_" + this.status.getGenderName() + ".png");

	// Loads the mouth and, for the sleepy mood, swaps the eyes image after the gender eyes were
	// loaded just above.
	loadMouth();

    //load the images of the worn outfit slots
    if( this.pet.getSlot( 4) >= 0) this.shoes = Draw.loadImage( "/games/wardrobe/shoes" + this.pet.getSlot( 4) + ".png");
    if( this.pet.getSlot( 0) >= 0) this.hat = Draw.loadImage( "/games/wardrobe/hat" + this.pet.getSlot( 0) + ".png");
    if( this.pet.getSlot( 1) >= 0)
    {
      // Hair comes in two parts, "a" drawn in front of the face and "b" drawn behind the body.
      this.hairFront = Draw.loadImage( "/games/wardrobe/hair" + this.pet.getSlot( 1) + "a.png");
      this.hairBack = Draw.loadImage( "/games/wardrobe/hair" + this.pet.getSlot( 1) + "b.png");
    }
    if( this.pet.getSlot( 2) >= 0) this.top = Draw.loadImage( "/games/wardrobe/top" + this.pet.getSlot( 2) + ".png");
    if( this.pet.getSlot( 3) >= 0) this.bottoms = Draw.loadImage( "/games/wardrobe/bottoms" + this.pet.getSlot( 3) + ".png");
  }

  /**
   * Can be called by itself to refresh the face after a mood change. The old mouth is dropped and
   * collected first so two mouth images are not held at once.
   */
  public final void loadMouth()
  {
	this.mouth = null;
	System.gc();

	// Moods other than angry, bored, burnout and sleepy fall through to the happy mouth.
	if( this.status.getMood() == Sim.MOOD_ANGRY)
		this.mouth = Draw.loadImage( "/games/wardrobe/mouth_angry.png");
	else if( this.status.getMood() == Sim.MOOD_BORED)
		this.mouth = Draw.loadImage( "/games/wardrobe/mouth_sad.png");
	else if( this.status.getMood() == Sim.MOOD_BURNOUT)
		this.mouth = Draw.loadImage( "/games/wardrobe/mouth_burnout.png");
	else if( this.status.getMood() == Sim.MOOD_SLEEPY)
	{
		this.mouth = Draw.loadImage( "/games/wardrobe/mouth_happy.png");//load closed eyes
		this.eyes = Draw.loadImage( "/games/wardrobe/eyes_closed.png");
	}
	else
		this.mouth = Draw.loadImage( "/games/wardrobe/mouth_happy.png");
  }
  
  public final void releaseImages()
  {
    this.shoes = this.bottoms = this.top = this.hairBack = this.hairFront = this.hat = this.mouth = this.eyesClosed = this.eyes = this.head = this.body = null;
    System.gc();
  }

    /**
     * The back hair goes first so the body covers it. The front hair and hat go last so they cover
     * the face.
     */
    public final void draw(Graphics g, int x, int y, boolean blinking) {
        if (this.hairBack != null)
            g.drawImage(this.hairBack, x + Outfit.hairBackOffsets[this.pet.getSlot(1)][0],
                        y + Outfit.hairBackOffsets[this.pet.getSlot(1)][1],
                        Graphics.TOP | Graphics.LEFT);

        g.drawImage(this.body, x + Outfit.bodyOffset[0], y + Outfit.bodyOffset[1],
                    Graphics.TOP | Graphics.LEFT);
        if (this.shoes != null) {
            // Shoes are anchored by their bottom edge, so their y offset gives where the feet end.
            // The bottoms drawn next cover their top.
            g.drawImage(this.shoes, x + Outfit.shoesOffsets[this.pet.getSlot(4)][0],
                        y + Outfit.shoesOffsets[this.pet.getSlot(4)][1],
                        Graphics.BOTTOM | Graphics.LEFT);
        }
        if (this.bottoms != null) {
            g.drawImage(this.bottoms, x + Outfit.bottomsOffsets[this.pet.getSlot(3)][0],
                        y + Outfit.bottomsOffsets[this.pet.getSlot(3)][1],
                        Graphics.TOP | Graphics.LEFT);
        }

        //redraw the shoes over the bottoms for this shoes/bottoms pair
        if ((this.shoes != null) && (this.bottoms != null)) {
            if ((this.pet.getSlot(4) == 2) && (this.pet.getSlot(3) == 12)) {
                g.drawImage(this.shoes, x + Outfit.shoesOffsets[this.pet.getSlot(4)][0],
                            y + Outfit.shoesOffsets[this.pet.getSlot(4)][1],
                            Graphics.BOTTOM | Graphics.LEFT);
            }
        }

        if (this.top != null)
            g.drawImage(this.top, x + Outfit.topOffsets[this.pet.getSlot(2)][0],
                        y + Outfit.topOffsets[this.pet.getSlot(2)][1],
                        Graphics.TOP | Graphics.LEFT);

        // The head goes on after the top so it covers the neckline. The eyes and mouth then go on
        // top of the head.
        g.drawImage(this.head, x + Outfit.headOffset[0], y + Outfit.headOffset[1],
                    Graphics.TOP | Graphics.LEFT);

        // The sleepy mood shows closed eyes while awake, whatever the blinking state.
        if ((this.status.getMood() == Sim.MOOD_SLEEPY) && (!this.sleeping))
            g.drawImage(this.eyesClosed, x + Outfit.eyesOffset[0], y + Outfit.eyesOffset[1],
                        Graphics.TOP | Graphics.LEFT);
        else
            g.drawImage((blinking ? this.eyesClosed : this.eyes), x + Outfit.eyesOffset[0],
                        y + Outfit.eyesOffset[1],
                        Graphics.TOP | Graphics.LEFT);

		// mouth can be null after loadMouth clears it if its image fails to load.
		if( this.mouth != null)
      		g.drawImage( this.mouth, x + Outfit.mouthOffset[ 0], y + Outfit.mouthOffset[ 1], Graphics.TOP | Graphics.LEFT);

        if (this.hairFront != null)
            g.drawImage(this.hairFront, x + Outfit.hairFrontOffsets[this.pet.getSlot(1)][0],
                        y + Outfit.hairFrontOffsets[this.pet.getSlot(1)][1],
                        Graphics.TOP | Graphics.LEFT);

        if (this.hat != null)
            g.drawImage(this.hat, x + Outfit.hatOffsets[this.pet.getSlot(0)][0],
                        y + Outfit.hatOffsets[this.pet.getSlot(0)][1], Graphics.TOP | Graphics.LEFT);
    }

  public final int getBodyWidth()
  {
    // Adds the body's x offset on both sides. For example, a 60-pixel body with offset 10 gives
    // 80. It returns 200 until loadImages has set the body.
    return (this.body == null ? 200 : this.body.getWidth() + (Outfit.bodyOffset[ 0] << 1));
  }
}
