/*
 * Shows the pet in front of the judges, then two panels, stepped through with the left soft key:
 * tab 0 is the pet alone, tab 1 gives a verdict on three stats, and tab 2 is a profile card.
 * update redraws the mouth whenever the mood differs from lastStat, runs the blink, and counts
 * tabTimer down. render reads those fields along with the images that loadImages fills. loadImages
 * must run before the first loaded render, and unloadImages drops the images again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class JudgeScreen extends GameCanvas
{
	/**
	 * Only 0, 1 and 2 are used; keyPressed moves it forward and never back.
	 */
	int tab = 0;//So we know which screen to show
	private MobilePet pet = null;
	private Sim petStats = null;

	private WardrobeRenderer statsView = null;
	/**
	 * Starts at a value that differs from any real mood, so the first update reloads the mouth.
	 */
	private int lastStat = -100;

	private boolean loaded = false;
	private boolean blinking = false;
	
	/**
	 * Counts update calls after a tab change; while it is above zero the new tab's panel is not
	 * drawn.
	 */
	int tabTimer = 0;

	private Image judgesImage;
	private Image starsImage;
	private Image moneyImage;

	private Image[] judgeImages = new Image[3];

	/**
	 * Taken from the last judge image loaded, so the layout assumes all three images have the same
	 * size.
	 */
	private int judgeWidth = 0;
	private int judgeHeight = 0;

	public JudgeScreen(MobilePet pet, Sim petStats, Outfit outfit
		, int width, int height)
	{
		super( width, height );
		this.pet = pet;
		this.petStats = petStats;
		statsView = new WardrobeRenderer(outfit, petStats);
	}
	
	public final void loadImages(){

		judgesImage = Draw.loadImage("/games/judges.png");
		moneyImage = Draw.loadImage("/money.png");
		starsImage = Draw.loadImage("/stars.png");


		for (int i = 0; i < judgeImages.length; i++)
		{
			judgeImages[i] =
				Draw.loadImage("/games/judge" + i + ".png");

			judgeWidth = judgeImages[i].getWidth();
			judgeHeight = judgeImages[i].getHeight();
		}
		 
		statsView.loadImages(false);
		// Recording the current mood here stops the next update from reloading the mouth straight
		// away.
		lastStat = petStats.getMood();

		loaded = true;
	}
	
	public final void unloadImages()
	{

		judgesImage = null;
		starsImage = null;
		moneyImage = null;


		statsView.releaseImages();


		loaded = false;
		// Any real mood differs from -1, so the next update reloads the mouth and sets loaded
		// again.
		lastStat = -1;


		for (int i = 0; i < judgeImages.length; i++)
			judgeImages[i] = null;
		System.gc();
	}

	public final void onStart(){}

	public final void update(int millis)
	{

		// Only the mouth is reloaded on a mood change; loaded is cleared while this happens so
		// render falls back to the default background.
		if (petStats.getMood() != lastStat)
		{
			loaded = false;


			statsView.loadMouth();
 

			lastStat = petStats.getMood();
			loaded = true;
		}

		if (!blinking)
		{
			if (Draw.randomBelow(100) < 3) blinking = true;
		}
		else
		{
			blinking = false;
		}
		
		if (tabTimer > 0) tabTimer--;
	}

	public final void render(Graphics g, int w, int h)
	{

		// Takes two thirds of the height, rounded down: h 208 gives 69 << 1 = 138. Below it come a
		// 2-pixel black line, a 40-pixel gradient, a 40-pixel flat band, another black line, and
		// grey for the rest.
		int topSkyBarHeight = (h / 3) << 1;
		 Draw.drawGradient(0x614bbe, 0x0021c9, g, 0, 0, w, topSkyBarHeight);

		int top = 0 + topSkyBarHeight;

		g.setColor(0x000000);
		g.fillRect(0, top, w, 2);
		top += 2;


		Draw.drawGradient(0xc8c8c8, 0x686d98, g, 0, top, w, 40);
		top += 40;
  
		g.setColor(0x686d98);
		g.fillRect(0, top, w, 40);
		top += 40;


		g.setColor(0);
		g.fillRect(0, top, w, 2);
		top += 2;


		g.setColor(0x606060);
		g.fillRect(0, top, w, h - top);




		if (!loaded)
		{
			g.drawImage(Draw.defaultBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		else if (petStats.getMood() != 0)//if it's ok to show the pet
		{
			int bodyX = (w - statsView.getBodyWidth()) >> 1;


			int shadowWidth = Draw.shadowWidth;
			int shadowHeight = Draw.shadowHeight;
			g.setColor(0x7f7f5d);
			// Unlike the intro screen, the shadow is centred on the outfit's first y, since only
			// half its height is subtracted.
			g.fillArc((w - shadowWidth) >> 1,
				-40 + Outfit.positions[0][1] - (shadowHeight >> 1),
				shadowWidth, shadowHeight, 0, 360);
				

			statsView.draw(g, bodyX, -40, blinking);


			// Anchored at BOTTOM with y = h, so the judges stand on the bottom edge of the screen.
			g.drawImage(
				judgesImage,
				(w - judgesImage.getWidth()) >> 1,
				h,
				Graphics.BOTTOM | Graphics.LEFT);

		}

    

		if (tab == 0)
		{
			Draw.drawBottomLeftText(g, this, UiStrings.judgeLabel);
			Draw.drawBottomRightText(g, this, UiStrings.backLabel);
		}
		else if (tab == 1)
		{
			// The panel and the left label appear only after the 25-update delay set in
			// keyPressed.
			if (tabTimer == 0) {
				drawStatsPanel(g, w, h);
				Draw.drawBottomLeftText(g, this, UiStrings.moreInfoLabel);
			}
			Draw.drawBottomRightText(g, this, UiStrings.leaveLabel);
		}
		else if (tab == 2)
		{
			if (tabTimer == 0) {
				drawStatsPanel(g, w, h);
			}
			Draw.drawBottomRightText(g, this, UiStrings.finishLabel);
		}
	}


	private void drawBar(Graphics g, int x, int y, int amount,int max)
	{
		// Each cell is worth 10 points; for example amount 35 gives 3 lit cells. Each 12x11 cell
		// is clipped from starsImage: lit cells draw the image 11 pixels higher, which shows its
		// second row, and the rest show its first row. The clip is reset to the whole canvas
		// afterwards.
		int level = amount / 10;
		for (int i = 0; i < max; i++)
		{
			g.setClip(x + i * 12, y, 12, 11);
			
			if (level > i)
			{
				g.drawImage(starsImage, x + i * 12,
					y - 11,
					Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.drawImage(starsImage, x + i * 12, y,
					Graphics.TOP | Graphics.LEFT);
			}
		}

		g.setClip(0, 0, getWidth(), getHeight());
	}
	private void drawStatsPanel(Graphics g, int w, int h)
	{
		// Shift binds looser than minus, so this is (w - statsWidth) >> 1, which centres the panel.
		int x = w - Draw.statsWidth >> 1;
		int y = h - Draw.statsHeight >> 1;

		Draw.drawFramedPanel(g,
			x, y,
			Draw.statsWidth, Draw.statsHeight,
			Graphics.TOP | Graphics.LEFT);
			
		int top = 0;
  

		// top is still 0 here, so this is the bar column at x + 80, used only by the tab 2 rows.
		int dy = top + (x + 80);

		String str="";
  		if (tab == 1)
		{
			//Draw judges
			top = 0;
			// Centres the stack of three portraits, each followed by an 8-pixel gap, then lifts it
			// by 4: h 208 and judgeHeight 40 give ((208 - 144) >> 1) - 4 = 28.
			int judgeTop = ((h - ((judgeHeight + 8) * 3)) >> 1) - 4;
			for (int i = 0; i < judgeImages.length; i++)
			{
				g.drawImage(judgeImages[i],
					x + 5, judgeTop,
					Graphics.TOP | Graphics.LEFT);
  
				judgeTop += judgeHeight + 8;
			}
			
			y=y + 10;
			Draw.fontThin.drawString(g, UiStrings.rhythmStat,
					x + judgeWidth + 10, y);
			// The bar is fed a value scaled to 80 across 8 cells, so each lit star stands for 10.
			drawBar(g, x + judgeWidth + 10,
					y + Draw.fontThin.lineHeight,
						petStats.scaleFitness(80), 8);
			
			int textY = y + (Draw.fontThin.lineHeight) + (starsImage.getHeight() >> 1) + 2;
			// The message is picked by quarter of the 100-scaled value: below 25 gives 0, 25 to 49
			// gives 1, 50 to 74 gives 2, and 75 to 100 gives 3. A value above 100 matches no
			// branch, so str keeps its earlier value, which is "" for this first stat.
			if (petStats.scaleFitness(100) < 25)
				str = UiStrings.rhythmJudgeMessages[0];
			else if (petStats.scaleFitness(100) >= 25 && petStats.scaleFitness(100) < 50)
				str = UiStrings.rhythmJudgeMessages[1];
			else if (petStats.scaleFitness(100) >= 50 && petStats.scaleFitness(100) < 75)
				str = UiStrings.rhythmJudgeMessages[2];
			else if (petStats.scaleFitness(100) >= 75 && petStats.scaleFitness(100) <= 100)
				str = UiStrings.rhythmJudgeMessages[3];

			
			String[] lines = BitmapFont.splitToArray("\n",
											Draw.fontThin.wrap(str, Draw.statsWidth - 60));
			

			for (int i = 0; i < lines.length; i++)
			{

				Draw.fontThin.drawString(g, lines[i],
					x + judgeWidth + 10, textY);
				textY += Draw.fontThin.lineHeight;
			}
			
			// Each stat row starts judgeHeight + 8 below the one before, the same step as the
			// portraits, so every row lines up beside a judge.
			top = y + (judgeHeight + 8);

			Draw.fontThin.drawString(g, UiStrings.stardomStat,
					x + judgeWidth + 10, top);
			
			drawBar(g, x + judgeWidth + 10,
					top + Draw.fontThin.lineHeight,
						petStats.scaleStardom(80), 8);
			textY = top + (Draw.fontThin.lineHeight) + (starsImage.getHeight() >> 1) + 2;
			if (petStats.scaleStardom(100) < 25)
				str = UiStrings.stardomJudgeMessages[0];
			else if (petStats.scaleStardom(100) >= 25 && petStats.scaleStardom(100) < 50)
				str = UiStrings.stardomJudgeMessages[1];
			else if (petStats.scaleStardom(100) >= 50 && petStats.scaleStardom(100) < 75)
				str = UiStrings.stardomJudgeMessages[2];
			else if (petStats.scaleStardom(100) >= 75 && petStats.scaleStardom(100) <= 100)
				str = UiStrings.stardomJudgeMessages[3];
			lines = BitmapFont.splitToArray("\n",
											Draw.fontThin.wrap(str, Draw.statsWidth - 60));
			

			for (int i = 0; i < lines.length; i++)
			{

				Draw.fontThin.drawString(g, lines[i],
					x + judgeWidth + 10, textY);
				textY += Draw.fontThin.lineHeight;
			}
 
			
			y = top + (judgeHeight + 8);

			Draw.fontThin.drawString(g, UiStrings.egoStat,
					x + judgeWidth + 10, y);
			drawBar(g, x + judgeWidth + 10,
					y + Draw.fontThin.lineHeight,
						petStats.scaleEgo(80), 8);
			textY = y + (Draw.fontThin.lineHeight) + (starsImage.getHeight() >> 1) + 2;
			
			
			
			if (petStats.scaleEgo(100) < 25)
				str = UiStrings.egoJudgeMessages[0];
			else if (petStats.scaleEgo(100) >= 25 && petStats.scaleEgo(100) < 50)
				str = UiStrings.egoJudgeMessages[1];
			else if (petStats.scaleEgo(100) >= 50 && petStats.scaleEgo(100) < 75)
				str = UiStrings.egoJudgeMessages[2];
			else if (petStats.scaleEgo(100) >= 75 && petStats.scaleEgo(100) <= 100)
				str = UiStrings.egoJudgeMessages[3];
			lines = BitmapFont.splitToArray("\n",
											Draw.fontThin.wrap(str, Draw.statsWidth - 60));
			

			for (int i = 0; i < lines.length; i++)
			{

				Draw.fontThin.drawString(g, lines[i],
					x + judgeWidth + 10, textY);
				textY += Draw.fontThin.lineHeight;
			}			
			
		}
		else if (tab == 2)
		{
			//Draw the judges

			top = 0;


			// Centres a row of three portraits using the first image's width; judgeLeft then moves
			// on by each image's own width.
			int judgeLeft = (w - (judgeImages[0].getWidth() * 3)) >> 1;

			for (int i = 0; i < judgeImages.length; i++)
			{
				g.drawImage(judgeImages[i],
					judgeLeft, y + 10,
					Graphics.TOP | Graphics.LEFT);

				judgeLeft += judgeImages[i].getWidth();
			}

			 
			
			y += judgeHeight + 15;
			Draw.fontThin.drawString(g, UiStrings.nameLabel + ' ' + petStats.getName(),
				x + 20, y);
			
			
			y += Draw.fontThin.lineHeight + 2;
			Draw.fontThin.drawString(g, UiStrings.ageLabel + ' ' + petStats.getAgeText(),
				x + 20, y);
			
			y += Draw.fontThin.lineHeight + 2;

			// A gender of 0 shows the boy option, and any other value shows the girl option.
			Draw.fontThin.drawString(g, UiStrings.genderLabel + ' ' + ( petStats.getGender() == 0 ? UiStrings.boyOption : UiStrings.girlOption ),
				x + 20, y);

			y += Draw.fontThin.lineHeight;

			Draw.fontThin.drawString(g, UiStrings.happinessStat,
				x + 20, y);
			// The profile bars use a 60 scale over 6 cells, again 10 points per star.
			drawBar(g, dy, y - 1, petStats.scaleHappiness(60),6);

			y += Draw.fontThin.lineHeight + 2;
			Draw.fontThin.drawString(g, UiStrings.rhythmStat,
				x + 20, y);
			drawBar(g, dy, y - 1,petStats.scaleFitness(60),6);
			
			y += Draw.fontThin.lineHeight + 2;
			Draw.fontThin.drawString(g, UiStrings.stardomStat,
				x + 20, y);
			drawBar(g, dy, y - 1,petStats.scaleStardom(60),6);

			y += Draw.fontThin.lineHeight + 2;
			Draw.fontThin.drawString(g, UiStrings.egoStat,
				x + 20, y);
			drawBar(g, dy, y - 1, petStats.scaleEgo(60),6);



			y += Draw.fontThin.lineHeight + 2;
			Draw.fontThin.drawString(g,UiStrings.rockCredzName,
					x + 20, y);
			// The money line is drawn only for a pet whose isCreated is true.
			if (petStats.isCreated()) {
				g.drawImage(moneyImage, dy + 10, y - 2,
					Graphics.TOP | Graphics.LEFT);
				Draw.fontThin.drawString(g,Integer.toString(petStats.getMoney()),
					dy + moneyImage.getWidth() + 13, y);
			}

		}


	}

	public final void keyPressed(int keyCode)
	{
		// The left soft key moves 0 -> 1 -> 2 only after the timer runs out and does nothing on tab 2;
		// back leaves from any tab.
		if( Draw.isLeftSoftKey( keyCode ) ) {			
			if (tabTimer == 0)
			{
				if (tab == 0)
				{
					// Setting the timer on each step keeps the new tab's panel and left label
					// hidden for 25 updates.
					tabTimer = 25;
					tab = 1;
				}
				else if (tab == 1)
				{
					tabTimer = 25;
					tab = 2;
				}
			}
		}else if (Draw.isRightSoftKey( keyCode )){
			// The right soft key leaves from any tab.
			pet.selectMainMenu(0);
		}
	}

	
	

}// end JudgeScreen
