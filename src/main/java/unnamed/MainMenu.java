/*
 * Runs the game's front-end screens through the static screenState: a sound prompt, a title step,
 * a main menu, and an options list with a confirmation popup for resetting progress. Keys arrive
 * in handleKey and touches in handlePointer. Most touches only set a pressed flag and a ten-tick
 * pressTimer, and update later counts the timer down and performs the action, so the pressed image
 * is painted in between. The main menu and the options list share focusImages, menuTop and
 * rowHeight, so loadMenu and loadSettingsMenu each release the other's images first, and their
 * null checks decide whether to reload. paint reads the same state each frame; on short screens it
 * also moves scrollOffset toward the selected options row.
 */
package unnamed;

import Core.BaseScreen;
import Core.Display;
import Core.GMain;
import Core.SaveData;
import Core.SoftKeyPainter;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * sound, panelX, panelY, drawText and resetClip are not declared here, so they are inherited
 * through BaseScreen.
 */
public final class MainMenu extends BaseScreen
{
	// 0 = sound prompt, 1 = intro, 2 = main menu, 3 = options menu
	public static int screenState = 2;

	private boolean			introDone;
	private Image[]				settingsMenuImages, settingsMenuIcons;
	private String[]			settingsMenuKeys, settingsMenuImageNames;

	/**
	 * Set when a touch lands in the 50x50 bottom-left or bottom-right corner of the main menu.
	 * While a flag is set, paint swaps that corner's image for a focus frame, and update waits out
	 * pressTimer before acting.
	 */
	private boolean				leftPressed, rightPressed;

	/**
	 * Marks a touched main-menu centre button or options row that is waiting for pressTimer to run
	 * out.
	 */
	private boolean				itemPressed;
	/**
	 * Shared countdown, in update ticks, for whichever pressed flag is set. Touches load it with
	 * 10, and 0 means nothing is pending.
	 */
	private int					pressTimer;

	/**
	 * introStep counts up to 3 in update, with introWait ticks between steps, before the state
	 * moves to the main menu.
	 */
	private int					introStep, introWait;

	/**
	 * Number of update ticks between advances of focusFrame; it is reloaded with 2 each time it
	 * runs out.
	 */
	private int					frameDelay;
	/**
	 * Set to true only on the path where the reset popup starts a new game at level 1.
	 */
	public static boolean		startGame	= false;

	// Shows the "other games" entry in the main menu
	public static boolean		moreGamesEnabled;

	/**
	 * 24 pixels while the main menu is loaded and 45 in the options list; paint and the hit boxes
	 * use it for row centres.
	 */
	private int					rowHeight;

	/**
	 * Y coordinate of the first row's top edge; each loader sets its own value.
	 */
	private int					menuTop;

	private Image				popupImage, okImage, noImage;
	/**
	 * okSelected and noSelected record which popup button was touched; update acts on them once
	 * popupTimer runs out.
	 */
	private boolean				okSelected;
	private boolean				noSelected;

	/**
	 * While true, paint shows only the confirmation popup and handlePointer tests only its two
	 * buttons.
	 */
	private boolean				popupVisible;
	private Image upArrowImage;

	private boolean				busy;

	/**
	 * Fills fields and key arrays only; no image is read until load, loadMenu or loadSettingsMenu
	 * runs.
	 */
	public MainMenu()
	{
		byte[] text = { 0, 15, 14, 13, 0 };
		checkImage = null;
		cancelImage = null;
		textImage = null;
		timeoutTimer = 0;
		confirmed = false;
		// Start height of the prompt text; paint raises it by 5 each frame until it rests at
		// mid-screen.
		textY = Display.height - 100;
		itemPressed = false;
		leftPressed = false;
		rightPressed = false;
		pressTimer = 0;
		frameDelay = 2;
		// The order of these keys fixes what each selectedIndex means in activateItem, and the key
		// count sets the size of settingsMenuImages.
		this.settingsMenuKeys = new String[]
		{ "m_amthanh", "m_gioithieu", "m_diemcao", "m_gamekhac", "m_xoadulieu", "m_backmenu" };
		this.settingsMenuImages = new Image[this.settingsMenuKeys.length];
		this.settingsMenuImageNames = new String[]
		{ "mmamthanh", "mmchoi", "mmdiemcao", "mmgamekhac", "mmxoadulieu", "mmbackmenu" };
		this.settingsMenuIcons = new Image[this.settingsMenuImageNames.length];
		onImage = null;
		popupImage = null;
		okImage = null;
		noImage = null;
		okSelected = false;
		noSelected = false;
		busy = false;
		scrollOffset = 0;
		// Temporary list; loadMenu replaces it with one of four lists depending on the save state.
		this.mainMenuKeys = new String[]
		{ "m_choitiep", "m_choigame", "m_tuychon", "m_gamekhac", "m_gioithieu", "m_thoat" };
		String[] imageNames = { "mmchoitiep", "mmchoigame", "mmtuychon", "mmgamekhac", "mmgioithieu", "mmthoat" };
		this.menuImages = new Image[this.mainMenuKeys.length];
		itemCount = 0;
		hiddenItemCount = 0;
		appearCounter = 0;
	}
	
	/**
	 * When non-zero, update counts it down and sends key 20 to handleKey when it reaches zero; 0
	 * disables it.
	 */
	private int timeoutTimer;

	private int 	  textY;
	
	private boolean confirmed;
	
	private Image titleImage;
	private Image textImage;
	private Image backgroundImage;
	private int titleY;
	
	/**
	 * Static vertical shift added to nearly every drawn y; update resets it to 0 each tick.
	 */
	private static int yOffset;
	
	private Image checkImage;
	private Image cancelImage;

	/**
	 * Drives the staggered reveal of option labels: row i's label is drawn only once the counter
	 * has reached i*10.
	 */
	private int appearCounter;
	
	/**
	 * Loads the two prompt buttons, resets the selection, then builds the main menu. A failure to
	 * read the buttons is only printed, so loadMenu still runs.
	 */
	public final void load()
	{
		try
		{
			selectedIndex = 0;
			this.cancelImage = Image.createImage("/bt_cancel.png");
			this.checkImage = Image.createImage("/bt_check.png");
			this.menuTop = this.panelY + 88 - 7;
		}
		catch (final IOException ex)
		{
			ex.printStackTrace();
		}
		loadMenu();
	}
	
	/**
	 * Failures are ignored, so titleImage and textImage keep whatever they held before.
	 */
	private void loadTitleImages()
	{
		try
		{
			titleImage = Image.createImage("/main_splash/title.png");
			textImage = Image.createImage("/chonman/textchonman.png");
		}
		catch (Exception ex)
		{
			
		}
	}

	public final void onEnter()
	{
	}

	/**
	 * Drops references so the images can be collected. Only the current state's image set is
	 * released, because each loader already released the other set.
	 */
	public final void unload()
	{
		this.checkImage = null;
		this.cancelImage = null;

		this.backgroundImage = null;
		this.titleImage = null;
		this.textImage = null;
		if (screenState == 2)
		{
			releaseMainMenuImages();
		}
		else if (screenState == 3)
		{
			releaseSettingsImages();
		}
		this.popupImage = null;
		this.okImage = null;
		this.noImage = null;
	}

	/**
	 * Registers two 70x40 soft-key areas along the bottom edge, one at the left corner and one at
	 * the right.
	 */
	public final void updateSoftKeys()
	{
		SoftKeyPainter.addArea(0, 0, Display.height - 40, 70, 40);
		SoftKeyPainter.addArea(2, Display.width - 70, Display.height - 40, 70, 40);
	}

	/**
	 * Dispatches on screenState, and each state reads its own key codes. In the options list, 12
	 * and 13 move the selection with wrap-around, and 18 runs the selected item.
	 */
	public final void handleKey(final int key)
	{
		if (screenState == 0)
		{
			switch (key)
			{
				// Key 19 continues with sound off. Like keys 18 and 20, it then moves to the title
				// step and loads the title images it draws.
				case 19:
					sound.setEnabled(false);
					resetIntro();
					screenState = 1;
					loadTitleImages();
					return;
				// Keys 18 and 20 enable sound and start track 0 before the same move to the title
				// step.
				case 18:
				case 20:
					sound.setEnabled(true);
					sound.play(0, -1);
					resetIntro();
					screenState = 1;
					loadTitleImages();
					break;
			}
			return;
		}
		if (screenState == 2)
		{
			switch (key)
			{
				case 18:
					// Key 18 has the same effect as a touch on the centre button, which is screen
					// 2 through BaseScreen.changeScreen.
					BaseScreen.changeScreen((short) 2);
					break;
				case 19:
					GMain.gMidlet.destroyApp(true);
					return;
				// Key 20 opens the options list, like the bottom-right corner touch. The images
				// are loaded before the state changes so paint never sees missing options images.
				case 20:
					loadSettingsMenu();
					screenState = 3;
					return;
			}
			return;
		}
		if (screenState == 3)
		{
			switch (key)
			{
				case 12:
					if (selectedIndex > 0)
					{
						selectedIndex--;
						return;
					}
					// Wraps from the first row to the last one. With six options, 0 becomes 5.
					selectedIndex = this.itemCount - 1;
					return;
				case 13:
					if (selectedIndex < this.itemCount - 1)
					{
						selectedIndex++;
						return;
					}
					selectedIndex = 0;
					return;
				case 18:
					if (selectedIndex >= 0)
					{
						this.activateItem();
					}
					break;
				case 19:
					// Key 19 confirms the reset popup. It starts a fresh session at level 1 on
					// screen 14 and puts the game scene in state 5, the same steps update takes
					// after the OK touch.
					if (popupVisible)
					{
						GameSession.resumeGame = false;
						startGame = true;
						GameSession.level = 1;
						GameSession.reset();
						BaseScreen.changeScreen((short) 14);
						(((GameScene) Display.instance.gameScreen)).setState((short) 5);
						popupVisible = false;
						return;
					}
					break;
				case 20:
					// Key 20 dismisses the popup without changing saved data; when no popup is
					// open, it does nothing here.
					if (popupVisible)
					{
						popupVisible = false;
						return;
					}
					break;
			}
		}
	}

	/**
	 * Called once per tick. It runs, in order, the timeout, the title step, the focus animation,
	 * the countdowns of pressed items and the popup countdown.
	 */
	public final void update()
	{
		
		final MainMenu panel = this;
		if (this.timeoutTimer != 0 && --this.timeoutTimer <= 0)
			panel.handleKey(20);

		yOffset = 0;

		// The background first slides in by slideSpeed per tick until slideX reaches panelX plus
		// the background width; only then does the title start to move.
		if (screenState == 1)
		{
	        if (slideX < panelX + backgroundImage.getWidth())
	        	slideX += slideSpeed;
	        else 
	        {
	            slideX = panelX + backgroundImage.getWidth(); // Đảm bảo sau khi trượt xong thì background sẽ ở tâm màn hình

		        // Slide logo từ trên xuống
		        if (!introDone)
		        {
		            if (titleY < titleImage.getHeight() + 70) {
		            	titleY += slideSpeed;
		            } else
		            {
		                titleY = titleImage.getHeight(); // Đảm bảo logo dừng ở vị trí cuối cùng
		                introDone = true;
		            }
		        }
		    	else if (--introWait < 0)
		    	{
		    		if (introStep < 3)
		    		{
		    			introStep++;
		    		}
		    		else 
		    		{	
		    			screenState = 2;
		    			loadMenu();	
		    		}
		    		introWait = 2;
		    	}
	        }
	        screenState = 2;
		} 
	
		// --- Animation ---
		if (screenState > 1 && --frameDelay <= 0)
		{
			frameDelay = 2;
			if (++focusFrame >= focusImages.length)
			{
				focusFrame = 0;
			}
		}

		if (screenState == 3)
		{
			// A touched options row runs only after its ten-tick delay, so the row shows as
			// pressed first.
			if (this.itemPressed && --this.pressTimer <= 0)
			{
				this.activateItem();
				this.itemPressed = false;
				this.pressTimer = 0;
			}
		}
		else if (screenState == 2)
		{
			if (this.itemPressed)
			{
				// A touch on the centre button leads to screen 2 once pressTimer runs out.
				if (--this.pressTimer <= 0)
				{
					BaseScreen.changeScreen((short) 2);
					this.itemPressed = false;
					this.pressTimer = 0;
				}
			}
			else if (this.rightPressed)
			{
				// pressTimer must be non-zero here, so a flag left set with a zero timer does
				// nothing.
				if (this.pressTimer != 0 && --this.pressTimer <= 0)
				{
					this.rightPressed = false;
					this.pressTimer = 0;
					loadSettingsMenu();
					screenState = 3;
				}
			}
			else if (this.leftPressed && this.pressTimer != 0 && --this.pressTimer <= 0)
			{
				this.leftPressed = false;
				this.pressTimer = 0;
				selectedIndex = 2;
				GMain.gMidlet.destroyApp(true);
			}
		}

		// Popup clickable logic: OK/NO selection with timeout
		if (this.popupVisible)
		{
			if (this.popupVisible)
			{
				// After a NO touch the popup closes after 3 ticks. The return skips nothing, since
				// this is the last step of update.
				if (this.noSelected)
				{
					if (popupTimer != 0 && --popupTimer <= 0)
					{
						this.noSelected = false;
						this.popupVisible = false;
						return;
					}
				}
				else
				{
					// Any other pending popup touch (OK) counts down from 10 and then starts a new
					// game. While popupTimer is 0, nothing happens.
					if (popupTimer != 0 && --popupTimer <= 0)
					{
						GameSession.resumeGame = false;
						this.okSelected = false;
						this.popupVisible = false;
						startGame = true;
						GameSession.level = 1;
						GameSession.reset();
						BaseScreen.changeScreen((short) 14);
						(((GameScene) Display.instance.gameScreen)).setState((short) 5);
					}
				}
			}
		}
	}

	/**
	 * Pixels per tick for the background and title slides; resetIntro sets it to 20.
	 */
	private int slideSpeed; // Tốc độ slide
	private int slideX;
	
	/**
	 * Draws the screen for the current screenState. Anchor 3 centres an image on its point, 33
	 * puts its bottom centre there, and 36 and 40 put its bottom-left or bottom-right corner
	 * there.
	 */
	public final void paint(final Graphics graphics)
	{
		if (screenState == 0)
		{
			resetClip(graphics);
			// The prompt text moves up 5 pixels per frame. The cancel and check buttons appear
			// only after it reaches mid-screen.
			textY -= 5;
			if (textY <= Display.height / 2)
				textY = Display.height / 2;
			drawText(graphics, "B\u1ea1n mu\u1ed1n", Display.width / 2 + 60, Display.height / 2 - 100, 2, 1379060);
			drawText(graphics, "b\u1eadt \u00e2m", Display.width / 2 + 60, Display.height / 2 - 85, 2, 1379060);
			drawText(graphics, "thanh?", Display.width / 2 + 60, Display.height / 2 - 70, 2, 1379060);
		
			if (textY <= Display.height / 2)
			{
				graphics.drawImage(this.cancelImage, 50, Display.height / 2 - 10, 3);
				graphics.drawImage(this.checkImage, Display.width - 50, Display.height / 2 - 10, 3);
			}
			return;
		}
		
		  if (screenState == 1) {
	        	graphics.drawImage(backgroundImage, Display.width / 2, Display.height / 2, 3);	
	        	graphics.drawImage(titleImage, panelX + 100, titleImage.getHeight() + yOffset, 36);
	            return;
	        }
		
		if (screenState == 2)
		{			
			graphics.drawImage(backgroundImage, Display.width / 2, Display.height / 2, 3);
			graphics.drawImage(titleImage, Display.width / 2, titleImage.getHeight() + yOffset,33);	
			// rowHeight >> 1 is half a row, so the main menu's y positions are row-0 centres plus
			// fixed offsets.
			graphics.drawImage(robotImage,  Display.width / 2, menuTop+0 * rowHeight + (rowHeight >> 1) + this.yOffset + 40, 3);
			// On a 320x240 screen the centre button sits 100 below row 0's centre instead of 120;
			// handlePointer moves its hit box to match.
			if (Display.width == 320 && Display.height == 240)
			{
				if (!this.itemPressed)
				{
					graphics.drawImage(this.menuImages[0], Display.width / 2, menuTop+0 * rowHeight + (rowHeight >> 1) + this.yOffset + 100, 3);
				}
				else
				{
					graphics.drawImage(this.focusImages[1], Display.width / 2, menuTop+0 * rowHeight + (rowHeight >> 1) + this.yOffset + 100, 3);
				}
			}
			else
			{
				if (!this.itemPressed)
				{
					graphics.drawImage(this.menuImages[0], Display.width / 2, menuTop+0 * rowHeight + (rowHeight >> 1) + this.yOffset + 120, 3);
				}
				else
				{
					graphics.drawImage(this.focusImages[1], Display.width / 2, menuTop+0 * rowHeight + (rowHeight >> 1) + this.yOffset + 120, 3);
				}
			}
			// hiddenItemCount skips the duplicated first key, so this corner always shows
			// "m_tuychon". Locked lists have it at index 2 and unlocked lists at index 1.
			if (!this.rightPressed)
			{
				graphics.drawImage(this.menuImages[1 + this.hiddenItemCount], Display.width - 2, Display.height - 2, 40);
			}
			else
			{
				graphics.drawImage(this.focusImages[0], Display.width - 2, Display.height - 2, 40);
			}
			if (this.leftPressed)
			{
				graphics.drawImage(this.focusImages[2], 2, Display.height - 2, 36);
			}
			else
			{
				graphics.drawImage(this.faceImage, 2, Display.height - 2, 36);
			}
			return;
		}
		else if (screenState == 3)
		{
			// The popup replaces the whole options list. Its four text lines are spaced 20 pixels
			// apart around mid-screen, and the OK and NO images sit 80 pixels either side of
			// centre.
			if (this.popupVisible)
			{
				graphics.drawImage(backgroundImage, Display.width / 2, Display.height / 2, 3);
				graphics.drawImage(this.popupImage, Display.width / 2, Display.height / 2 + 20, 3);
				drawText(graphics, "N\u1ebfu b\u1ea1n x\u00f3a d\u1eef li\u1ec7u th\u00ec m\u1ecdi", Display.width >> 1,
								(Display.height - 40) >> 1, 2, 0x150AF4);
				drawText(graphics, "th\u00e0nh t\u00edch,m\u00e0n ch\u01a1i, s\u1ed1", Display.width >> 1,
						Display.height >> 1, 2, 0x150AF4);
				drawText(graphics, "\u0111i\u1ec3m m\u00e0 ng\u01b0\u1eddi ch\u01a1i ki\u1ebfm \u0111\u01b0\u1ee3c ", Display.width >> 1,
						(Display.height + 40) >> 1, 2, 0x150AF4);
				drawText(graphics, "s\u1ebd \u0111\u01b0\u1ee3c kh\u1edfi \u0111\u1ed9ng l\u1ea1i t\u1eeb \u0111\u1ea7u.", Display.width >> 1,
						(Display.height + 80) >> 1, 2, 0x150AF4);

				graphics.drawImage(this.okImage, Display.width / 2 - 80, Display.height / 2 + 80, 3);
				graphics.drawImage(this.noImage, Display.width / 2 + 80, Display.height / 2 + 80, 3);
				return;
			}

			// --- Vẽ background ---
			graphics.drawImage(backgroundImage, Display.width / 2, Display.height / 2, 3);

			// Vẽ logo
			graphics.drawImage(titleImage, Display.width / 2, titleImage.getHeight() + yOffset, 33);
			
			// Short screens show three rows at a time and scroll. Taller screens draw every row at
			// its fixed place.
			if (Display.height <= 240)
			{
				// With six rows of 45 pixels, scrollRange is 270 and scrollViewport is 135.
				this.scrollRange    = this.itemCount * this.rowHeight;
				this.scrollViewport = 3 * this.rowHeight;
				
				int scrollSpeed = rowHeight / 3;
				// Example with rowHeight 45: index 0 gives start -22 and target 0; index 2 gives
				// start 68 and target 68-67+45 = 46; index 5 gives start 203, which reaches the
				// end, so the target is 270-135 = 135.
				int start = (selectedIndex*rowHeight)-rowHeight/2;
				int targetOffset;
				
				if (start - scrollViewport/2 < 0)
					targetOffset = 0;
				else if (start + scrollViewport/2 >= scrollRange)
					targetOffset = scrollRange - scrollViewport;
				else
					targetOffset = start - scrollViewport/2 + rowHeight;
				
				// Moves rowHeight/3 (15 pixels) per frame toward the target and clamps so it never
				// overshoots.
				if (scrollOffset > targetOffset)
				{
					scrollOffset -= scrollSpeed;
					if (scrollOffset < targetOffset)
						scrollOffset = targetOffset;
				}
				else if (scrollOffset < targetOffset)
				{
					scrollOffset += scrollSpeed;
					if (scrollOffset > targetOffset)
						scrollOffset = targetOffset;
				}
				// Clips to the three visible rows so scrolled-off rows are not drawn over the
				// title or the arrows.
				graphics.setClip(0, menuTop, Display.width, 3 * rowHeight);
				
				for (int i = 0; i < itemCount; i++)
				{
					if (i != selectedIndex)
					{
						graphics.drawImage(this.textImage, panelX, menuTop+i * rowHeight + (rowHeight >> 1) + yOffset - scrollOffset, 3);
					}
					// The counter rises by one for each row still waiting in this pass, so lower
					// rows reveal their labels a few frames after upper ones.
					if (appearCounter < i*2*5)
					{
						appearCounter++;
					}
					else
					{
						if (i != selectedIndex)
							graphics.drawImage(this.settingsMenuImages[i], panelX + 10 + 7 + 60, menuTop+i * rowHeight + (rowHeight >> 1) + yOffset - scrollOffset, 3);
					}
				}
				// The selected row is drawn last and shifted 20 pixels right of the others, so it
				// sits on top.
				graphics.drawImage(this.textImage, panelX + 40, menuTop+selectedIndex * rowHeight + (rowHeight >> 1) + yOffset - scrollOffset, 3);
				graphics.drawImage(this.settingsMenuImages[selectedIndex], panelX + 30 + 7 + 60, menuTop+selectedIndex * rowHeight + (rowHeight >> 1) + yOffset - scrollOffset, 3);
				
				// The sound on/off icon always sits at row 0's height. It moves 20 pixels right
				// when row 0 is selected, matching the shift of the selected row.
				if (selectedIndex == 0)
				{
					if (!sound.isEnabled())
					{
						graphics.drawImage(this.offImage, (Display.width >> 1) + 40 + 20, menuTop + rowHeight / 2 + 8 - 10 + yOffset - scrollOffset, 3);
					}
					else
					{
						graphics.drawImage(this.onImage, (Display.width >> 1) + 40 + 20, 8 + menuTop + rowHeight / 2 - 10 + yOffset - scrollOffset, 3);
					}
				}
				else if (!sound.isEnabled())
				{
					graphics.drawImage(this.offImage, (Display.width >> 1) + 20 + 20, menuTop + rowHeight / 2 + 8 - 10 + yOffset - scrollOffset, 3);
				}
				else
				{
					graphics.drawImage(this.onImage, (Display.width >> 1) + 20 + 20, 8 + menuTop + rowHeight / 2 - 10 + yOffset - scrollOffset, 3);
				}
				// The clip is lifted before the arrows because they are drawn outside the
				// three-row band.
				resetClip(graphics);
			
				// The up arrow is hidden when index 0 or 1 is selected, and the down arrow when
				// index 4 or 5 is. The down arrow reuses the up image with transform 3, a
				// 180-degree rotation.
				if (selectedIndex != 0 && selectedIndex != 1)
					graphics.drawImage(upArrowImage, panelX + 60, menuTop - upArrowImage.getHeight()/2, 3);
				if (selectedIndex != 4 && selectedIndex != 5)
					graphics.drawRegion(upArrowImage, 0, 0, upArrowImage.getWidth(), upArrowImage.getHeight(), 3, panelX + 60, menuTop + rowHeight*3 + upArrowImage.getHeight()/2, 3);
			}
			else
			{
				// Same drawing as above without scrolling, clipping or arrows.
				for (int i = 0; i < itemCount; i++)
				{
					if (i != selectedIndex)
					{
						graphics.drawImage(this.textImage, panelX, menuTop+i * rowHeight + (rowHeight >> 1) + yOffset, 3);
					}
					if (appearCounter < i*2*5)
					{
						appearCounter++;
					}
					else
					{
						if (i != selectedIndex)
							graphics.drawImage(this.settingsMenuImages[i], panelX + 10 + 7 + 60, menuTop+i * rowHeight + (rowHeight >> 1) + yOffset, 3);
					}
				}
				graphics.drawImage(this.textImage, panelX + 40, menuTop+selectedIndex * rowHeight + (rowHeight >> 1) + yOffset, 3);
				graphics.drawImage(this.settingsMenuImages[selectedIndex], panelX + 30 + 7 + 60, menuTop+selectedIndex * rowHeight + (rowHeight >> 1) + yOffset, 3);
				
				if (selectedIndex == 0)
				{
					if (!sound.isEnabled())
					{
						graphics.drawImage(this.offImage, (Display.width >> 1) + 40 + 20, menuTop + rowHeight / 2 + 8 - 10 + yOffset, 3);
					}
					else
					{
						graphics.drawImage(this.onImage, (Display.width >> 1) + 40 + 20, 8 + menuTop + rowHeight / 2 - 10 + yOffset, 3);
					}
				}
				else if (!sound.isEnabled())
				{
					graphics.drawImage(this.offImage, (Display.width >> 1) + 20 + 20, menuTop + rowHeight / 2 + 8 - 10 + yOffset, 3);
				}
				else
				{
					graphics.drawImage(this.onImage, (Display.width >> 1) + 20 + 20, 8 + menuTop + rowHeight / 2 - 10 + yOffset, 3);
				}
			}
		}

	}
	
	// Reset intro state
    private void resetIntro()
    {
    	final MainMenu panel = this;	
    	// The prompt's buttons are no longer drawn once the prompt is left, so their references
    	// are dropped here.
    	panel.checkImage = null;
    	panel.cancelImage = null;
    	slideSpeed = 20; // Tốc độ slide
        introStep = 0;
        titleY = 0;
        introWait = 0;
        introDone = false;
        slideX = 0;
    }

	/**
	 * Static countdown for a touched popup button: 10 ticks for OK and 3 for NO. At 0, no choice
	 * is pending.
	 */
	private static int	popupTimer		= 0;

	/**
	 * Returns true if the saved data loads, its stored level is not zero and
	 * its completion flag is not set.
	 */
	private static boolean isOptionUnlocked()
	{
		// If the save cannot be opened, the option counts as locked.
		final SaveData profile = Display.instance.saveData;
		if (profile.open(false))
		{
			final boolean ultimateUnlocked = profile.isCompleted();
			final int intProgress = profile.getLevel();
			final int requiredProgress = 0;

			if (intProgress == requiredProgress)
			{
				return false;
			}
			if (true  == ultimateUnlocked)
			{
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Also clears focusImages, which loadSettingsMenu's null check relies on to reload its own
	 * single focus frame.
	 */
	private void releaseMainMenuImages()
	{
		for (int i = 0; i < this.menuImages.length; ++i)
		{
			this.menuImages[i] = null;
		}
		this.menuImages = null;

		this.focusImages = null;

		this.faceImage = null;
	}

	private String[]	mainMenuKeys;
	private Image[]		menuImages;
	private Image[]		focusImages;
	private Image robotImage;
	/**
	 * Number of rows that can be selected or hit. In the main menu it leaves out hidden entries.
	 */
	private int			itemCount;
	/**
	 * Static and shared by both menus. Each loader resets it to 0 because index meanings differ
	 * between the lists.
	 */
	private static int	selectedIndex	= 0;
	/**
	 * 1 when the duplicated first entry is present and must be skipped, otherwise 0.
	 */
	private int			hiddenItemCount;
	private Image		faceImage;
	private int			focusFrame;

	/**
	 * Load the main menu.
	 */
	public final void loadMenu()
	{
		// Runs only after releaseMainMenuImages or releaseSettingsImages has cleared the shared
		// images, so calling it twice does not reload anything.
		if (this.menuImages == null || this.focusImages == null)
		{
			try
			{
				this.releaseSettingsImages();
				this.menuTop = this.panelY + 88 - 7;
				this.appearCounter = 0;
				selectedIndex = 0;
				this.focusFrame = 0;
				this.rowHeight = 24;
				this.frameDelay = 2;

				// Four possible lists. moreGamesEnabled adds "m_gamekhac", and a locked save puts
				// "m_choigame" twice at the front.
				if (moreGamesEnabled)
				{
					if (!MainMenu.isOptionUnlocked())
					{
						final String[] keys = new String[]
						{ "m_choigame", "m_choigame", "m_tuychon", "m_gamekhac", "m_gioithieu", "m_thoat" };
						final String[] imageNames = new String[]
						{ "mmchoigame", "mmchoigame", "mmtuychon", "mmgamekhac", "mmgioithieu", "mmthoat" };
						this.mainMenuKeys = keys;
					}
					else
					{
						final String[] keys = new String[]
						{ "m_choigame", "m_tuychon", "m_gamekhac", "m_gioithieu", "m_thoat" };
						final String[] imageNames = new String[]
						{ "mmchoigame", "mmtuychon", "mmgamekhac", "mmgioithieu", "mmthoat" };
						this.mainMenuKeys = keys;
					}
				}
				else if (!MainMenu.isOptionUnlocked())
				{
					final String[] keys = new String[]
					{ "m_choigame", "m_choigame", "m_tuychon", "m_gioithieu", "m_thoat" };
					final String[] imageNames = new String[]
					{ "mmchoigame", "mmchoigame", "mmtuychon", "mmgioithieu", "mmthoat" };
					this.mainMenuKeys = keys;
				}
				else
				{
					final String[] keys = new String[]
					{ "m_choigame", "m_tuychon", "m_gioithieu", "m_thoat" };
					final String[] imageNames = new String[]
					{ "mmchoigame", "mmtuychon", "mmgioithieu", "mmthoat" };
					this.mainMenuKeys = keys;
				}
				if (!MainMenu.isOptionUnlocked())
				{
					this.hiddenItemCount = 1;
				}
				else
				{
					this.hiddenItemCount = 0;
				}
				// Example: a locked list with more games has 6 keys and hiddenItemCount 1, so
				// itemCount is 5.
				this.itemCount = this.mainMenuKeys.length - this.hiddenItemCount;
				this.menuImages = new Image[this.mainMenuKeys.length];
				// Images are read from "/menu/<key>.png". An IOException skips the remaining loads
				// and the flag resets below.
				for (int i = 0; i < this.mainMenuKeys.length; ++i)
				{
					this.menuImages[i] = Image
							.createImage(new StringBuffer().append("/menu/").append(this.mainMenuKeys[i]).append(".png")
									.toString());
				}
				this.faceImage = Image.createImage("/menu/face.png");
				// Three focus frames, "/khung1.png" to "/khung3.png": 0 for the right corner, 1
				// for the centre button and 2 for the left corner.
				this.focusImages = new Image[3];
				for (int i = 0; i < 3; ++i)
				{
					this.focusImages[i] = Image.createImage(new StringBuffer().append("/khung").append(i + 1).append(".png").toString());
				}
				
				this.backgroundImage = Image.createImage("/main_splash/background.png");
				this.robotImage = Image.createImage("/main_splash/robotmenu.png");
				loadTitleImages();
				// Starts track 0 whenever the main menu is built, without checking the sound
				// setting here.
				sound.play(0, -1);
				this.itemPressed = false;
				this.leftPressed = false;
				this.rightPressed = false;
				this.pressTimer = 0;
			}
			catch (final IOException ex)
			{
			}
		}
	}

	/**
	 * Release options menu image resources.
	 */
	private void releaseSettingsImages()
	{
		// The arrays themselves are kept, because loadSettingsMenu fills them again by index.
		for (int i = 0; i < settingsMenuImages.length; ++i)
		{
			settingsMenuImages[i] = null;
		}
		for (int i = 0; i < settingsMenuIcons.length; ++i)
		{
			settingsMenuIcons[i] = null;
		}
		focusImages = null;
		offImage = null;
		onImage = null;
	}
	
	/**
	 * Runs the action of the selected options menu item.
	 */
	private void activateItem()
	{
		// Indexes follow settingsMenuKeys. 0 toggles sound, 1 to 3 switch to screens 10, 8 and 9,
		// 4 opens the reset popup and 5 returns to the main menu.
		if (selectedIndex == 0)
		{
			sound.setEnabled(!sound.isEnabled());
			if (sound.isEnabled())
			{
				sound.play(0, -1);
			}
			else
			{
				sound.stop(0);
			}
		}
		else if (selectedIndex == 1)
		{
			BaseScreen.changeScreen((short) 10);
		}
		else if (selectedIndex == 3)
		{
			// All sound is stopped before screen 9 opens.
			sound.stopAll();
			BaseScreen.changeScreen((short) 9);
		}
		else if (selectedIndex == 2)
		{
			BaseScreen.changeScreen((short) 8);
		}
		else if (selectedIndex == 4)
		{
			final MainMenu panel = this;

			try
			{
				// Clears any earlier choice and countdown so the new popup starts with nothing
				// pending.
				panel.okSelected = false;
				panel.noSelected = false;
				MainMenu.popupTimer = 0;
				panel.popupVisible = false;

				// Popup images are loaded only once and kept until unload.
				if (panel.okImage == null)
					panel.okImage = Image.createImage("/ok.png");
				if (panel.noImage == null)
					panel.noImage = Image.createImage("/no.png");
				if (panel.popupImage == null)
					panel.popupImage = Image.createImage("/popup.png");
			}
			catch (Exception e)
			{
				
			}
			 popupVisible = true;
			
		}
		else if (selectedIndex == 5)
		{
			// Going back sets the state first, so paint draws the main menu once loadMenu has
			// released the options images and reloaded.
			screenState = 2;
			loadMenu();
		}
	}

	private Image onImage, offImage;

	/**
	 * Load options menu images.
	 */
	public final void loadSettingsMenu()
	{
		// Reloads only when a required image is missing, normally after releaseMainMenuImages.
		if (this.settingsMenuImages == null || this.onImage == null || this.focusImages == null || this.offImage == null)
		{

			try
			{
				
				this.releaseMainMenuImages();
				this.menuTop = this.panelY + 58 - 7;
				this.appearCounter = 0;
				// Options rows are 45 pixels tall; paint and the row hit boxes use the same value.
				this.rowHeight = 45;		
				this.frameDelay = 2;
				selectedIndex = 0;
				this.offImage = Image.createImage("/off.png");
				this.onImage = Image.createImage("/on.png");
				// The options list uses a single focus frame, so focusFrame stays 0 here.
				this.focusImages = new Image[1];
				for (int i = 0; i <= 0; ++i)
				{
					this.focusImages[0] = Image.createImage(new StringBuffer().append("/focus_menu").append(0).append(".png").toString());
				}
				this.backgroundImage = Image.createImage("/main_splash/background.png");
				loadTitleImages();
				// All six settings keys are selectable; nothing is hidden in this list.
				this.itemCount = this.settingsMenuKeys.length;
				for (int i = 0; i < this.settingsMenuKeys.length; ++i)
				{
					this.settingsMenuImages[i] = Image.createImage(new StringBuffer().append("/menu/").append(this.settingsMenuKeys[i]).append(".png").toString());
				}
				upArrowImage = Image.createImage("/chonman/up.png");
				titleImage.getWidth();
				this.settingsMenuImages[0].getWidth();
				// Short screens move the list to sit near the bottom. At height 240, menuTop
				// becomes 240-180+11 = 71, and the three visible rows end at 206.
				if (Display.height <= 240)
				{
					this.menuTop = Display.height - 4*rowHeight + rowHeight/4;
				}
			}
			catch (final Exception ex)
			{
				
			}
		}
	}

	/**
	 * Pointer coordinates are in screen pixels. The popup, if shown, takes every touch; otherwise
	 * the hit tests for the current menu run.
	 */
	public final void handlePointer(final int type, final int screenX, final int screenY)
	{
		final int sx = screenX;
		final int sy = screenY;
		final MainMenu panel = this;
		if (panel.popupVisible)
		{
			// Hit boxes are 40x40. On a 320x240 screen, OK covers x 60-100 and y 190-230, and NO
			// covers x 225-265 at the same height.
			if (!Block.intersects(Display.width / 2 - 85 - 15, Display.height / 2 + 60 - 15 + 25, 40, 40, sx, sy, 1, 1))
			{
				if (Block.intersects(Display.width / 2 + 80 - 15, Display.height / 2 + 60 - 15 + 25, 40, 40, sx, sy, 1, 1))
				{
					panel.noSelected = true;
					MainMenu.popupTimer = 3;
				}
				return;
			}
			// OK waits 10 ticks and NO waits 3 before update acts.
			panel.okSelected = true;
			MainMenu.popupTimer = 10;
		}
		else
		{
			// The arrow hit boxes are 100x30, centred 10 pixels beyond the drawn up and down
			// arrows, and they step the selection without wrapping.
			if (screenState == 3)
			{
				int touchX = screenX;
				int touchY = screenY;
				final int up_hit_w = 100;
				final int up_hit_h = 30;
				int up_hit_x = panelX + 60 - 45;
				int up_hit_y = menuTop - upArrowImage.getHeight()/2 - 10 - up_hit_h / 2;
				
				if (Block.intersects(up_hit_x, up_hit_y, up_hit_w, up_hit_h, touchX, touchY, 1, 1))
				{
					if (selectedIndex > 0)
					{
						selectedIndex--;
					}
				}
				else
				{
					up_hit_x = panelX + 60 - 45;
					up_hit_y = menuTop + 3*rowHeight + upArrowImage.getHeight()/2 + 10 - up_hit_h / 2;
					if (Block.intersects(up_hit_x, up_hit_y, up_hit_w, up_hit_h, touchX, touchY, 1, 1)
							&& selectedIndex < itemCount - 1)
					{
						selectedIndex++;
					}
				}
			}

			// screenState is static, so reading it through panel gives the same value.
			if (panel.screenState == 2)
			{
				if (Display.width == 320 && Display.height == 240)
				{
					int hit_w = 60;
					int hit_h = 70;
					int hit_x = Display.width / 2 - hit_w / 2;
					// The box is 60x70 and starts 30 pixels above the drawn button's centre, so it
					// extends 40 below it.
					int hit_y = menuTop+0 * rowHeight + (rowHeight >> 1) + yOffset + 100 - 30;

					if (Block.intersects(hit_x, hit_y, hit_w, hit_h, sx, sy, 1, 1))
					{
						selectedIndex = 0;
						panel.pressTimer = 10;
						panel.itemPressed = true;
						return;
					}
					else
					{
						// 50x50 box in the bottom-right corner, over the image drawn with anchor
						// 40.
						int rightSizehitbox = 50;
						int rightx = Display.width - rightSizehitbox;
						int righty = Display.height - rightSizehitbox;
						if (Block.intersects(rightx, righty, rightSizehitbox, rightSizehitbox, sx, sy, 1, 1))
						{
							panel.rightPressed = true;
							panel.pressTimer = 10;
							return;
						}
						else
						{
							int leftSizehitbox = 50;
							int leftx = 0;
							int lefty = Display.height - leftSizehitbox;
							if (Block.intersects(leftx, lefty, leftSizehitbox, leftSizehitbox, sx, sy, 1, 1))
							{
								panel.leftPressed = true;
								panel.pressTimer = 10;
								return;
							}
						}
					}
				}
				else
				{
					int hit_w = 60;
					int hit_h = 70;
					int hit_x = Display.width / 2 - hit_w / 2;
					int hit_y = menuTop+0 * rowHeight + (rowHeight >> 1) + yOffset + 120 - 30;

					if (Block.intersects(hit_x, hit_y, hit_w, hit_h, sx, sy, 1, 1))
					{
						selectedIndex = 0;
						panel.pressTimer = 10;
						panel.itemPressed = true;
						return;
					}
					else
					{
						int rightSizehitbox = 50;
						int rightx = Display.width - rightSizehitbox;
						int righty = Display.height - rightSizehitbox;
						if (Block.intersects(rightx, righty, rightSizehitbox, rightSizehitbox, sx, sy, 1, 1))
						{
							panel.rightPressed = true;
							panel.pressTimer = 10;
							return;
						}
						else
						{
							int leftSizehitbox = 50;
							int leftx = 0;
							int lefty = Display.height - leftSizehitbox;
							if (Block.intersects(leftx, lefty, leftSizehitbox, leftSizehitbox, sx, sy, 1, 1))
							{
								panel.leftPressed = true;
								panel.pressTimer = 10;
								return;
							}
						}
					}
				}
			}
			else if (panel.screenState == 3)
			{
				// Row hit boxes span x 0 to 200 and one row's height, centred on each drawn row
				// after scrolling.
				int sizeOfRectMenuColBG = 200;
				if (Display.height <= 240)
				{
					// On short screens, touches outside the three-row band are ignored, so rows
					// scrolled out of view cannot be hit.
					if (sx < 0 || sx > Display.width || sy < menuTop || sy > menuTop + 3 * rowHeight)
						return;
					
					// selectedIndex is set to each tested row and put back on a miss. A hit leaves
					// it on the touched row for update to activate.
					int savedIndex = selectedIndex;
					for (int i = 0; i < 6; i++)
					{
						selectedIndex = i;
						int hit_w = sizeOfRectMenuColBG;
						int hit_h = 45;
						int hit_x = 0;
						// Example: menuTop 71, scrollOffset 0, row 1 gives a box from y 116 to
						// 161.
						int hit_y = menuTop + i * rowHeight + (rowHeight >> 1) + yOffset - scrollOffset - hit_h / 2;

						if (Block.intersects(hit_x, hit_y, hit_w, hit_h, sx, sy, 1, 1))
						{
							panel.pressTimer = 10;
							panel.itemPressed = true;
							return;
						}
						selectedIndex = savedIndex;
					}
					return;
				}
				else
				{
					int savedIndex = selectedIndex;
					for (int i = 0; i < 6; i++)
					{
						selectedIndex = i;
						int hit_w = sizeOfRectMenuColBG;
						int hit_h = 45;
						int hit_x = 0;
						int hit_y = menuTop + i * rowHeight + (rowHeight >> 1) + yOffset - scrollOffset - hit_h / 2;

						if (Block.intersects(hit_x, hit_y, hit_w, hit_h, sx, sy, 1, 1))
						{
							panel.pressTimer = 10;
							panel.itemPressed = true;
							return;
						}
						selectedIndex = savedIndex;
					}
				}
			}
		}
	}

	// ================= Scroll state of the options list =================
	private int	scrollOffset;		// pixel
	private int	scrollRange;			// tổng chiều cao tất cả item
	private int	scrollViewport;			// chiều cao viewport (3 item)
   
}
