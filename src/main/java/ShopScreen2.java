/*
 * Browses the items in Draw.shopItems one at a time, each with its icon, wrapped description,
 * price and owned count, and sells them through a two-step dialog. Key presses change
 * selectedIndex, scrollOffset, confirming and purchased and then call repaint. paint reads those
 * fields and also stores lineCount, which the DOWN key uses as its scroll limit. Before paint
 * runs, loadImages must have filled itemImages, one image per shop item in the same order.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen2 extends Canvas
{
	
	 private MobilePet pet = null;
	 private Sim petStats = null;


	 /**
	  * The size of the icon cell; icons smaller than 52x52 are centred inside it.
	  */
	 private int itemWidth = 52;
	 private int itemHeight = 52;
	 /**
	  * The number of description lines shown at once; scrollOffset is the index of the first one.
	  */
	 private int visibleLines = 4;
	 private int scrollOffset = 0;
	 /**
	  * Set by each paint from the wrapped description, so scrolling down is bounded by the text as
	  * last painted.
	  */
	 private int lineCount = 0;


	private Image titleImage;
	private Image moneyImage;
	private Image arrowsImage;
	private Image soldOutImage;
	private Vector itemImages;


	private int selectedIndex = 0;
	private ItemInfo selectedItem = null;


	/**
	 * confirming is set once a buy is offered, and purchaseItem then sets purchased while
	 * confirming stays set. Both are cleared together when the dialog closes.
	 */
	private boolean confirming = false;
	private boolean purchased = false;  


	/**
	 * The size of the overlay dialog, which is separate from Draw.dialogWidth and
	 * Draw.dialogHeight used for the main panel.
	 */
	private int dialogWidth = 162;
	private int dialogHeight = 159;
	private int dialogColor = 0x91b6bd;


	public ShopScreen2(MobilePet pet, Sim stats)
	{
		setFullScreenMode(true);
		this.pet = pet;
		this.petStats = stats;
	}
	
	public final void loadImages(){
		titleImage = Draw.loadImage("/shop/title.png");
		moneyImage = Draw.loadImage("/money.png");
		arrowsImage = Draw.loadImage("/arrows.png");
		soldOutImage = Draw.loadImage("/shop/soldout.png");

		itemImages = new Vector();
		for(int i=0; i < Draw.shopItems.size(); i++ ){
			itemImages.addElement(Draw.loadImage("/shop/item" + i + ".png") );
		}
		selectedIndex = 0; 
		// Opening the shop always starts at the first item with the description scrolled to the
		// top.
		selectedItem = (ItemInfo)Draw.shopItems.elementAt(0);
		scrollOffset = 0;
		lineCount = 0;
	}
	
	public final void unloadImages(){
		titleImage = null;
		itemImages = null;
		moneyImage = null;
		arrowsImage = null;
		soldOutImage = null;
		System.gc();
	}


	public final void paint(Graphics g)
	{

		int width = getWidth();
		int height = getHeight();


		int topSkyBarHeight = Draw.topBarHeight;
		Draw.drawGradient(0x979083, 0xbbb19f, g,
			0, 0, width, topSkyBarHeight);
		Draw.drawGradient(0x737373, 0xcccccc, g,
			0, topSkyBarHeight, width, height - topSkyBarHeight);
		
		if (Draw.defaultBackground != null) {
			g.drawImage(Draw.defaultBackground,
				width - Draw.defaultBackground.getWidth(),
				topSkyBarHeight + 19, Graphics.BOTTOM | Graphics.LEFT);
		}

		
		int boxX = (width - Draw.dialogWidth) >> 1;
		int boxY = (height - Draw.dialogHeight) >> 1;
		
		Draw.drawFramedPanel(g, boxX, boxY, Draw.dialogWidth, Draw.dialogHeight, Graphics.TOP | Graphics.LEFT);


		int titleY = boxY - ( titleImage.getHeight() >> 1 ) + 1;
		// The title straddles the panel's top edge, but it is clamped so it never starts above y
		// 1.
		if (titleY < 1) titleY = 1;
		g.drawImage(titleImage,
			(width - titleImage.getWidth()) >> 1,
			titleY,
			Graphics.TOP | Graphics.LEFT);


		int controlY = ( boxY + Draw.dialogHeight ) - arrowsImage.getHeight() + 3;
		int controlX = (width - arrowsImage.getWidth()) >> 1;
		g.drawImage(arrowsImage, controlX, controlY, Graphics.TOP | Graphics.LEFT);
		


		int iconPadding = 15;
		int iconX = boxX + iconPadding;
		int iconY = boxY + iconPadding + 2;
		Image icon = (Image)itemImages.elementAt(selectedIndex);
		g.drawImage(icon,
			iconX + ((itemWidth - icon.getWidth()) >> 1),
			iconY + ((itemHeight - icon.getHeight()) >> 1),
			Graphics.TOP | Graphics.LEFT);

		// The sold-out overlay marks an item that cannot be bought again once it is owned.
		if (petStats.getItemCount(selectedIndex) > 0 && !selectedItem.buyable)
		{
			g.drawImage(
				soldOutImage, iconX, iconY,
				Graphics.TOP | Graphics.LEFT);
		}

		
		int textLeft = iconX + itemWidth + 10;
		String[] lines = BitmapFont.splitToArray("\n",
			Draw.fontThin.wrap(selectedItem.name,
			Draw.dialogWidth - 40 - itemWidth));
		int textY = iconY + ( ( itemHeight - Draw.fontThin.lineHeight ) >> 1 );
		for (int i = 0; i < lines.length; i++)
		{
			Draw.fontThin.drawString(g, lines[i], textLeft, textY);
			textY += Draw.fontThin.lineHeight;
		}


		int textX = boxX + iconPadding;


		textY = iconY + itemHeight + 5;
		lines = BitmapFont.splitToArray("\n",
			Draw.fontThin.wrap(
			selectedItem.description,
			Draw.dialogWidth - 40));
		lineCount = lines.length;
		if (lineCount > visibleLines)
		{
					int xp = iconX+Draw.dialogWidth - 31;
					int yp = textY - 5;
					int scroll;
					int thumbStep;
					g.setColor(0xcbf2f9);
					g.drawLine(xp+1,yp,xp+1,yp+60);
					g.setColor(0x576e72);
					g.drawLine(xp,yp,xp,yp+60);
					//Draw scrollbar
					scroll = scrollOffset;
					// The thumb's full travel is 46 pixels on a 60-pixel track. For example, 6
					// lines give thumbStep 4600 / 2 = 2300, and at the maximum offset of 2 the
					// thumb moves (2 * 2300) / 100 = 46. The division is made only when lineCount
					// exceeds visibleLines, so the divisor is never zero.
					thumbStep = 4600/(lineCount-visibleLines);
					scroll = (scroll*thumbStep)/100;						
					g.setColor(0x91b6bd);
					g.fillRect(xp-3, yp+scroll+2, 7, 10);
					g.setColor(0xcbf2f9);
					g.drawRect(xp-3, yp+scroll+2, 7, 10);
					g.setColor(0x576e72);
					g.drawLine(xp-3+7,yp+scroll+3,xp-3+7,yp+scroll+12);
					g.drawLine(xp-3+1,yp+scroll+12,xp-3+7,yp+scroll+12);
		}

		for (int i = 0; i < visibleLines; i++)
		{
			// Stops once the text runs out, so a short description draws fewer than four lines.
			if (scrollOffset + i <= lines.length - 1)
			{
				Draw.fontThin.drawString(
					g, lines[scrollOffset + i], textX, textY);

				textY += Draw.fontThin.lineHeight;
			}
		}


		textY += Draw.fontThin.lineHeight;
		Draw.fontThin.drawString(g,
			UiStrings.costLabel + ' ', textX, textY);
		int costLabelWidth =
			Draw.fontThin.stringWidth(
			UiStrings.costLabel + ' ');

		g.drawImage(moneyImage, textX + costLabelWidth,
			textY - 2, Graphics.TOP | Graphics.LEFT);


		if( selectedItem.price == 0 ){
						Draw.fontThin.drawString(g,
							"Free" + "  " +
							UiStrings.format(UiStrings.ownedFormat, Integer.toString( petStats.getItemCount( selectedIndex ) ) ),
							textX + costLabelWidth + moneyImage.getWidth() + 3, textY);
		}else{
						Draw.fontThin.drawString(g,
							selectedItem.price + "  " +
			                UiStrings.format(UiStrings.ownedFormat, Integer.toString( petStats.getItemCount( selectedIndex ) ) ),
							textX + costLabelWidth + moneyImage.getWidth() + 3, textY);		
		}


		textY += Draw.fontThin.lineHeight;
		Draw.fontThin.drawString(g,
			UiStrings.youHaveLabel + ' ', textX, textY);

		int youHaveLabelWidth =
			Draw.fontThin.stringWidth(UiStrings.youHaveLabel + ' ');

		g.drawImage(moneyImage, textX + youHaveLabelWidth, textY - 2,
			Graphics.TOP | Graphics.LEFT);
		Draw.fontThin.drawString(g,
			Integer.toString(petStats.getMoney()),
			textX + youHaveLabelWidth + moneyImage.getWidth() + 3, textY);



		// purchased is checked first, so after a buy the thank-you text replaces the confirmation
		// text even though confirming is still set.
		if (confirming || purchased)
		{
			int x = (getWidth() - dialogWidth) >> 1;
			int y = (getHeight() - dialogHeight) >> 1;


			g.setColor(0);
			g.fillRect(x, y, dialogWidth, dialogHeight);
			g.setColor(0xffffff);
			g.fillRect(x + 1, y + 1, dialogWidth - 2, dialogHeight - 2);
			g.setColor(dialogColor);
			g.fillRect(x + 4, y + 4, dialogWidth - 8, dialogHeight - 8);


			String dialog = "";
			if (purchased)
			{
				// The plural thank-you is chosen when the name ends in "s" in any case.
				if (selectedItem.name.toLowerCase().endsWith("s"))
				{
					dialog = UiStrings.format(
						UiStrings.thankYouPlural, selectedItem.name);
				}
				else
				{
					dialog = UiStrings.format(
						UiStrings.thankYouSingular, selectedItem.name);
				}

				Draw.drawBottomLeftText(g, this, UiStrings.okLabel);
			}
			else if (confirming)
			{
				dialog =
					UiStrings.format(
					UiStrings.confirmBuyMessage, selectedItem.name,
					Integer.toString(selectedItem.price));

				Draw.drawBottomRightText(g, this, UiStrings.noLabel);
				Draw.drawBottomLeftText(g, this, UiStrings.yesLabel);
			}

			lines = BitmapFont.splitToArray("\n",
				Draw.fontThin.wrap(dialog, 130));

			// Centres the block vertically, with each line taking lineHeight + 3 pixels.
			textY = (getHeight() -
				lines.length * (Draw.fontThin.lineHeight + 3)) >> 1;
			for (int i = 0; i < lines.length; i++)
			{
				Draw.fontThin.drawString(g, lines[i],
					(getWidth() - Draw.fontThin.stringWidth(lines[i])) >> 1,
					textY);

				textY += Draw.fontThin.lineHeight + 3;
			}
		}
		else
		{
			Draw.drawBottomRightText(g, this, UiStrings.backLabel);


			// Buy is offered when the pet has enough money and the item is either buyable or not
			// yet owned, so an item that is not buyable can be bought once.
			if (petStats.getMoney() >= selectedItem.price)
			{
				if (selectedItem.buyable ||
					petStats.getItemCount(selectedIndex) == 0 && !selectedItem.buyable)
					Draw.drawBottomLeftText(g, this, UiStrings.buyLabel);
			}
		}
	}


	private void purchaseItem()
	{

		Draw.playSound("cashreg");

		purchased = true;
		// The price is passed to buyItem; this method itself does not take the money off or check
		// the balance.
		petStats.buyItem(selectedIndex, selectedItem.price);
	}


	public final void keyPressed(int keyCode)
	{
		// Key code 0 is ignored before any soft key check.
		if (keyCode == 0) return;

		if (Draw.isRightSoftKey(keyCode))
		{
			// Because confirming stays set after a buy, the right key also closes the thank-you
			// dialog by clearing both flags.
			if (confirming)
			{

				Draw.playWoodblockLow();
				confirming = false;
				purchased = false;
			}
			else
			{
				Draw.playWoodblockLow();

				pet.selectMainMenu(0);
			}

			repaint();
			return;
		}
		else if (Draw.isLeftSoftKey(keyCode))
		{
			if (purchased)
			{
		
				Draw.playWoodblockHigh();
				purchased = false;
				confirming = false;
			}
			else if (confirming)
			{

				purchaseItem();
			}
			else if (petStats.getMoney() >= selectedItem.price)
			{
			
				if (selectedItem.buyable ||
					petStats.getItemCount(selectedIndex) == 0 && !selectedItem.buyable)
				{
					confirming = true;
				}
			}

			repaint();
			return;
		}

		int gameAction = getGameAction(keyCode);

		if (keyCode == KEY_NUM5 || gameAction == FIRE)
		{
			if (purchased)
			{
				Draw.playWoodblockHigh();
				purchased = false;
				confirming = false;
			}
			else if (confirming)
			{
				purchaseItem();
			}
			else if (petStats.getMoney() >= selectedItem.price)
			{
				if (selectedItem.buyable ||
					petStats.getItemCount(selectedIndex) == 0 && !selectedItem.buyable)
				{
					Draw.playWoodblockHigh();
					confirming = true;
				}
			}

			repaint();
			return;
		}
		
		if (keyCode == KEY_NUM4 || gameAction == LEFT)
		{
			if (!confirming && !purchased)
			{
				// Moving left or right wraps around the ends of the list and resets the
				// description scroll; both are ignored while a dialog is open.
				if (selectedIndex == 0)
					selectedIndex = Draw.shopItems.size() - 1;
				else
					selectedIndex--;

				scrollOffset = 0;
				selectedItem = (ItemInfo)Draw.shopItems.elementAt(selectedIndex);
			}
		}
		else if (keyCode == KEY_NUM6 || gameAction == RIGHT)
		{
			if (!confirming && !purchased)
			{
				if (selectedIndex == Draw.shopItems.size() - 1)
					selectedIndex = 0;
				else
					selectedIndex++;

				scrollOffset = 0;
				selectedItem = (ItemInfo)Draw.shopItems.elementAt(selectedIndex);
			}
		}
		else if (keyCode == KEY_NUM2 || gameAction == UP){
						if (scrollOffset > 0)
							scrollOffset--;
		}else if (keyCode == KEY_NUM8 || gameAction == DOWN){
						// The offset stops where the last line fills the fourth row: 6 lines allow
						// offsets 0 to 2.
						if ( scrollOffset + visibleLines < lineCount )
							scrollOffset++;
		}
		
		repaint();
	}
}
