/*
 * Shows one owned item at a time inside a framed panel, lets the player step through owned items
 * and scroll the item's description, and walks them through a confirm-then-result dialog when they
 * use a buyable item. Item data comes from the Sim on every paint: paint stores the shown item in
 * selectedInfo, and keyPressed reads it to decide whether the use dialog may open, so a paint has
 * to run before key input acts on a new selection. Dialog state is held in two flags,
 * showingDetail and then showingMessage, which keyPressed advances and paint renders as an
 * overlay. loadImages must run before the first paint, because paint dereferences the title and
 * the item image list with no null check.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen extends Canvas
{	
	private MobilePet pet = null;
	private Sim status = null;
	
	/**
	 * Size of the box the item thumbnail is centred in; the item name is placed to the right of
	 * this box.
	 */
	private int slotWidth = 52;
	private int slotHeight = 52;
	private int visibleRows = 5; 			//number of text rows visible at any one time
	/**
	 * Index of the first description line shown. It is reset to 0 whenever the selected item
	 * changes.
	 */
	private int scrollOffset = 0;				//scroll position
	/**
	 * Line count of the wrapped description, as set by the last paint. keyPressed uses it to limit
	 * downward scrolling.
	 */
	private int totalRows = 0;					//total number of rows
	
	private Image title, arrows, greenUp, redDown;
	private Vector itemImages = null;
	
	private int selectedItem = 0;
	private ItemInfo selectedInfo = null;
	/**
	 * showingDetail opens the overlay dialog. showingMessage, which only becomes true inside it,
	 * switches that dialog from the confirm question to the result of using the item.
	 */
	private boolean showingDetail = false, showingMessage = false;
	/**
	 * A separate ItemInfo made by useItem, so the result message does not depend on selectedInfo
	 * after the Sim changes its list.
	 */
	private ItemInfo usedItem = null;
	
	public ShopScreen( MobilePet pet, Sim s)
	{
		super();
		this.setFullScreenMode(true);
		this.pet = pet;
		this.status = s;
	}
	
	public final void loadImages()
	{
		this.title = Draw.loadImage( "/suitcase_title.png");
		Draw.loadImage( "/money.png");
		this.arrows = Draw.loadImage( "/arrows.png");
		Draw.loadImage( "/stars.png");
		this.greenUp = Draw.loadImage( "/games/green_up.png");
		Draw.loadImage( "/games/green_down.png");
		Draw.loadImage( "/games/red_up.png");
		this.redDown = Draw.loadImage( "/games/red_down.png");
		this.itemImages = new Vector();
		// Loads one image per shop item, in shop order, so an owned item's slot number from the
		// Sim can index this Vector directly.
		for( int i = 0; i < Draw.shopItems.size(); i++)
			this.itemImages.addElement( Draw.loadImage( "/shop/item" + i + ".png"));
	}
	
	public final void releaseImages()
	{
		this.title = null;
		this.itemImages = null;
		this.arrows = null;
		// Besides dropping the images, this closes the dialog and clears the item references, so
		// the screen reopens on the item view rather than inside a dialog.
		this.showingDetail = false;
		this.redDown = null;
		this.greenUp = null;
		this.usedItem = null;
		this.selectedInfo = null;
		System.gc();
	}
	
	public final void paint( Graphics g)
	{
		int height = this.getHeight();
        int width = this.getWidth();
        int top = Draw.topBarHeight;
        
        Draw.drawGradient(0x979083, 0xBBB19F, g, 0, 0, width, top);
        Draw.drawGradient(0x737373, 0xCCCCCC, g, 0, top, width, height - top);
        
        if (Draw.defaultBackground != null) {
            g.drawImage(Draw.defaultBackground, width - Draw.defaultBackground.getWidth(), top + 19,
                        Graphics.BOTTOM | Graphics.LEFT);
        }
        
        int centerX = ( this.getWidth() - Draw.dialogWidth) >> 1;
        int centerY = ( this.getHeight() - Draw.dialogHeight) >> 1;

        //fill panel with suite background
        Draw.drawFramedPanel(g, centerX, centerY, Draw.dialogWidth, Draw.dialogHeight, Graphics.TOP | Graphics.LEFT);     

		//banner at top
		int titleY = centerY - (this.title.getHeight() >> 1) + 3;
		// Keeps the banner at least 2 pixels below the top when the title image is taller than the
		// space above the panel.
		if ( titleY < 2)
			titleY = 2;
		g.drawImage( this.title, ( this.getWidth() - this.title.getWidth()) >> 1, titleY, Graphics.TOP | Graphics.LEFT);

		//draw navigation arrows at the bottom of the panel to indicate panning is possible
        if (this.status.countOwnedItems() > 1)
            g.drawImage( this.arrows, ( this.getWidth() - this.arrows.getWidth()) >> 1, ( centerY + Draw.dialogHeight - this.arrows.getHeight()) + 2,
                         Graphics.TOP | Graphics.LEFT);
		
		// Moves the content inside the panel's frame. The title and arrows above were placed from
		// the unshifted panel corner.
		centerY += 20;
		centerX += 15; 
		
		if( this.status.countOwnedItems() > 0) //there is an item
		{
            // selectedItem counts owned items only; getOwnedSlot maps it to the item's shop slot,
            // which indexes itemImages and the quantity lookup.
            int slot = this.status.getOwnedSlot( this.selectedItem);
            this.selectedInfo = this.status.getOwnedItem( this.selectedItem);
            Image itemImage = (Image)this.itemImages.elementAt( slot);

			//draw item thumbnail
			g.drawImage( itemImage, centerX + ((this.slotWidth - itemImage.getWidth())>>1), centerY + ((this.slotHeight - itemImage.getHeight())>>1), Graphics.TOP | Graphics.LEFT);
			
			//draw item name
			String[] splitted = BitmapFont.splitToArray( "\n", Draw.fontNormal.wrap( this.selectedInfo.name, Draw.dialogWidth - 40 - this.slotWidth));
			// Centres the wrapped name on the thumbnail box. For example, 2 lines of 12-pixel
			// height give (52 - 24) >> 1 = 14 pixels below the box top.
			int y = centerY + ((this.slotHeight - ( Draw.fontNormal.lineHeight * splitted.length))>>1);
			for( int i = 0; i < splitted.length; i++)
			{
				Draw.fontNormal.drawString( g, splitted[ i], centerX + this.slotWidth + 10, y);
				y += Draw.fontNormal.lineHeight;
			}
			
			//draw item description
			y = centerY + this.slotHeight + 3;
			splitted = BitmapFont.splitToArray( "\n",Draw.fontNormal.wrap( this.selectedInfo.description, Draw.dialogWidth - 35));
			this.totalRows = splitted.length;
			
			//draw a scroll bar for the item desc
			if( this.totalRows > this.visibleRows)
			{
				int sliderOffset = 0;
				int x = centerX + Draw.dialogWidth - 31; //need to shift left a bit to draw scroll bar
				// The scroll track is a fixed 75 pixels. scrollRatio spreads slider travel over
				// the scrollable lines in hundredths of a pixel.
				int initY = y-5, scrollHeight = 75;
				int scrollRatio = 6100;
				g.setColor( 0xCBF2F9);
				g.drawLine( x + 1, initY, x + 1, initY + scrollHeight);
				g.setColor( 0x576E72);
				g.drawLine( x, initY, x, initY + scrollHeight);
			
				//draw slider
				sliderOffset = (this.scrollOffset * (scrollRatio/(this.totalRows - this.visibleRows)))/100;
				g.setColor( 0x91B6BD);
				g.fillRect( x - 3, initY + sliderOffset+2, 7, 10);
				g.setColor( 0xCBF2F9);
				g.drawRect( x-3, initY + sliderOffset+2, 7, 10);
				g.setColor( 0x576E72);
				g.drawLine( (x-3) + 7, initY + sliderOffset + 3, (x-3) + 7, initY + sliderOffset + 12);
				g.drawLine( (x-3) + 1, initY + sliderOffset + 12, (x-3) + 7, initY + sliderOffset + 12);
			}
			
			for( int i = 0; i < this.visibleRows; i++)
			{
				// Draws at most visibleRows lines from scrollOffset and skips indexes past the
				// end, so a short description just leaves blank rows.
				if( (this.scrollOffset + i) <= (splitted.length - 1))
				{
					Draw.fontNormal.drawString( g, splitted[this.scrollOffset + i], centerX, y);
					y += Draw.fontNormal.lineHeight;
				}
			}
			
			//draw item count
            if ((!this.showingDetail) && (this.selectedInfo.buyable)) {
                y += Draw.fontNormal.lineHeight>>1;
                // Quantity is looked up by shop slot, not by the owned index.
                String text = UiStrings.quantityLabel + " " + this.status.getItemCount( slot);
                Draw.fontNormal.drawString( g, text, centerX, y);
                Draw.drawBottomLeftText(g, this, UiStrings.useLabel);
            }
		} //if( status.countOwnedItems() > 0)
		else    //empty list, no items
		{
			this.selectedInfo = null;

			//draw message
			String text = UiStrings.noItemsMessage;
			// With nothing owned, selectedInfo was set to null above, so both select keys leave
			// the use dialog closed.
			String[] splitted = BitmapFont.splitToArray( "\n", Draw.fontNormal.wrap( text, Draw.dialogWidth - 20 - this.slotWidth));
			int y = (this.getHeight() - (splitted.length * Draw.fontNormal.lineHeight))>>1;
			
			for( int i = 0; i < splitted.length; i++)
			{
				Draw.fontNormal.drawString( g, splitted[ i], (this.getWidth() - Draw.fontNormal.stringWidth( splitted[ i]))>>1, y);
				y += Draw.fontNormal.lineHeight;
			}
		} //if( status.countOwnedItems() > 0)else
		
		if( this.showingDetail)
		{
			String text;
			String[] splitted;
			// The dialog is drawn from the panel's own corner, not the shifted content origin, and
			// covers the item view drawn above.
			centerX = ( this.getWidth() - Draw.dialogWidth) >> 1;
        	centerY = ( this.getHeight() - Draw.dialogHeight) >> 1;
			int y = centerY;
			
            Draw.drawFramedPanel(g, centerX, centerY, Draw.dialogWidth, Draw.dialogHeight, Graphics.TOP | Graphics.LEFT);

			if( this.showingMessage)
			{
				// A name ending in "s", in any case, chooses the plural wording of the used
				// message.
				if( this.usedItem.name.toLowerCase().endsWith("s")) //plural item name
					text = UiStrings.format( UiStrings.usedPluralMessage, this.usedItem.name);
				else
					text = UiStrings.format( UiStrings.usedMessage, this.usedItem.name);
				splitted = BitmapFont.splitToArray( "\n", Draw.fontNormal.wrap( text, Draw.dialogWidth - 15));
				y += 30;
				for( int i = 0; i < splitted.length; i++)
				{
					Draw.fontNormal.drawString( g, splitted[ i], (this.getWidth() - Draw.fontNormal.stringWidth( splitted[ i]))>>1, y);
					y += Draw.fontNormal.lineHeight + 3;
				}
				y += 10;
				// Each non-zero stat gets a row with a green up arrow for a gain or a red down
				// arrow for a loss. Zero stats take no row, so the rows move up to fill the gap.
				if( this.usedItem.ego != 0)
				{
					Draw.fontNormal.drawString( g, UiStrings.egoStat, centerX + 30, y); 
	                g.drawImage(  (this.usedItem.ego < 0 ? this.redDown : this.greenUp), centerX + 100, y - 3 , Graphics.TOP | Graphics.LEFT);
					y += Draw.fontNormal.lineHeight + 10; 
				}
				if( this.usedItem.happiness != 0)
				{
					Draw.fontNormal.drawString( g, UiStrings.happinessStat, centerX + 30, y); 
					g.drawImage( (this.usedItem.happiness < 0 ? this.redDown : this.greenUp), centerX + 100, y - 3, Graphics.TOP | Graphics.LEFT);
					y += Draw.fontNormal.lineHeight + 10; 
				}
				if( this.usedItem.stardom != 0)
				{
					Draw.fontNormal.drawString( g, UiStrings.stardomStat, centerX + 30, y); 
					g.drawImage(  (this.usedItem.stardom < 0 ? this.redDown : this.greenUp), centerX + 100, y - 3, Graphics.TOP | Graphics.LEFT);
					y += Draw.fontNormal.lineHeight+10; 
				}				
				if( this.usedItem.rhythm != 0)
				{
					Draw.fontNormal.drawString( g, UiStrings.rhythmStat, centerX + 30, y); 
					g.drawImage( (this.usedItem.rhythm < 0 ? this.redDown : this.greenUp), centerX + 100, y - 3, Graphics.TOP | Graphics.LEFT);
				}			

				Draw.drawBottomLeftText(g, this, UiStrings.okLabel);
				// Returning here leaves the result screen with only the OK soft key.
				return;
			}

			//ask to confirm using the selected item
			text = UiStrings.format( UiStrings.confirmUseMessage, this.selectedInfo.name);
			Draw.drawBottomRightText( g, this, UiStrings.noLabel);
			Draw.drawBottomLeftText( g, this, UiStrings.yesLabel);
			splitted = BitmapFont.splitToArray( "\n", Draw.fontNormal.wrap( text, Draw.dialogWidth - 15));
			// Centres the confirm text block vertically, using the same line step of lineHeight +
			// 3 that the loop below uses.
			y = (this.getHeight() - splitted.length * (Draw.fontNormal.lineHeight + 3)) >> 1;
			for( int i = 0; i < splitted.length; i++)
			{
				Draw.fontNormal.drawString( g, splitted[ i], (this.getWidth() - Draw.fontNormal.stringWidth( splitted[ i]))>>1, y);
				y += Draw.fontNormal.lineHeight + 3;
			}
		}
		else //!showingDetail
		{
			Draw.drawBottomRightText( g, this, UiStrings.backLabel);
		}
	}
	
	/**
	 * The effects are copied before Sim.useItem runs, so the message still has the right stats even
	 * if the item list changes.
	 */
	private void useItem()
	{
		// Puts the dialog into the result state, then copies the item so the copy keeps the stats
		// shown.
		Draw.playSound( "chime_up");

		this.showingMessage = true;
				
		ItemInfo tmpInfo = this.selectedInfo;
		
		this.usedItem = new ItemInfo( tmpInfo.name, tmpInfo.description, tmpInfo.price, tmpInfo.buyable, tmpInfo.owned);
		this.usedItem.setEffects( tmpInfo.happiness, tmpInfo.ego, tmpInfo.rhythm, tmpInfo.stardom);

		// When the Sim's useItem returns 0, the selection goes back to the first owned item.
		if( this.status.useItem( this.selectedItem) == 0)			//restart the selection from the first item
			this.selectedItem = 0;
	}
	
	public final void keyPressed( int keyCode)
	{		
		// The left soft key steps the dialog forward. From the result it closes everything, from
		// the confirm it uses the item, and otherwise it opens the confirm, but only when the
		// shown item is buyable.
		if (Draw.isLeftSoftKey(keyCode))
		{
			if( this.status.countOwnedItems() > 0)
				Draw.playWoodblockHigh();
            if (this.showingMessage) {
                this.showingMessage = false;
                this.showingDetail = false;
            }
            else if (this.showingDetail)
                useItem();
            else if ((this.selectedInfo != null) && (this.selectedInfo.buyable))
                this.showingDetail = true;
            repaint();
            return;
        } else if (Draw.isRightSoftKey(keyCode)) {
            Draw.playWoodblockLow();
            // The right soft key backs out of either dialog stage in one press. Only from the
            // plain item view does it leave the shop, through selectMainMenu(0).
            if (this.showingDetail)
                this.showingDetail = false;  //cancel the dialog
            else
                pet.selectMainMenu(0);  //leave shop mode
            this.showingMessage = false;
            repaint();
            return;
        }
		
		int gameAction = getGameAction(keyCode);
		
		if( ( keyCode == Canvas.KEY_NUM4) || ( gameAction == Canvas.LEFT)) //go to previous item
		{
			this.selectedItem--;
			// Wraps to the last owned item. With no owned items this gives -1, which paint ignores
			// because it only reads the selection when an item is owned.
			if( this.selectedItem < 0)
				this.selectedItem = this.status.countOwnedItems() - 1;		
			this.scrollOffset = 0;
		}
		else if( ( keyCode == Canvas.KEY_NUM6) || (gameAction == Canvas.RIGHT)) //next item
		{	
			this.selectedItem++;
			if( this.selectedItem >= this.status.countOwnedItems())
				this.selectedItem = 0;
			this.scrollOffset = 0;
		}
		else if( ( keyCode == Canvas.KEY_NUM2) || ( gameAction == Canvas.UP)) //scroll desc up
		{
			if( this.scrollOffset > 0)
				this.scrollOffset--;
		}
		else if( ( keyCode == Canvas.KEY_NUM8) || ( gameAction == Canvas.DOWN)) //scroll desc down
		{
			// Uses totalRows from the last paint. Scrolling stops once the last line is in the
			// bottom visible row.
			if( this.scrollOffset + this.visibleRows < this.totalRows)
				this.scrollOffset++;
		}
		else if( ( keyCode == Canvas.KEY_NUM5) || ( gameAction == Canvas.FIRE)) //5key
		{
            // 5 or FIRE follows the same dialog steps as the left soft key, but without the sound.
            if (this.showingMessage) {
                this.showingMessage = false;
                this.showingDetail = false;
            }
            else if (this.showingDetail)
                useItem();
            else if ((this.selectedInfo != null) && (this.selectedInfo.buyable))
                this.showingDetail = true;
		}
		
		repaint();
	}
	
}
