/*
 * Runs a touch- and key-driven game store screen: it lists games by category from an HTTP server,
 * searches them, shows a game's detail page with screenshots and its high scores, and offers a
 * download or gift by SMS. load builds resources and asks for the category list. Each server reply
 * arrives in onResponse, which fills the category tabs, item vectors, detail panel, score table or
 * SMS fields and then chains the next request; icons and screenshots are fetched one at a time
 * through requestImage and onImageLoaded. subScreen selects the page (0 list, 1 detail, 2 high
 * scores, 3 download dialog) and steers input in handleKey and handlePointer, touch areas in
 * updateSoftKeys and drawing in paint. update runs each tick to advance animations, slide
 * transitions and the delayed tab reload.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoreScreen extends Core.BaseScreen {
	private boolean loaded = false;
	/**
	 * Rows of [rank, name, score] parsed from a high-score reply; null while a request is pending
	 * or after a server message, which makes paint show statusText instead.
	 */
	private String[][] highScores = null;
	/**
	 * One row per category: [server id, full name, tab label truncated to the column width]. It is
	 * null until the first list reply, and many paths treat null as "categories not known yet".
	 */
	private String[][] gameItems = null;
	private int tabIndex = 0;
	/**
	 * Index of the first of the three tab columns shown in the strip.
	 */
	private int scrollOffset = 0;
	/**
	 * Category whose items are currently loaded; -1 makes the next tab selection reload even when
	 * it is the same tab.
	 */
	private int lastTab = -1;
	private int columnWidth;
	/**
	 * Y where the list view starts. It moves between 88 and 120 together with listTop (48 to 80)
	 * when search mode opens or closes, keeping a 40 px gap.
	 */
	private short headerY = 88;
	/**
	 * Card height; each card takes itemHeight + 10 = 100 px of content, a figure repeated in hit
	 * tests, scrolling, paging and content height.
	 */
	private short itemHeight = 90;
	private short listTop = 48;
	/**
	 * Page that receives input: 0 list, 1 detail, 2 high scores, 3 download dialog.
	 */
	private short subScreen = 0;
	/**
	 * Page that paint draws; equals subScreen except for the download dialog, which is drawn over
	 * the page it was opened from.
	 */
	private short displayScreen = subScreen;
	private short previousScreen;
	/**
	 * Scroll Y and content height saved per page index 0 to 3 by switchSubScreen; row 4 holds the
	 * main list's values while search results replace it.
	 */
	private int[][] savedScroll = new int[5][2];
	/**
	 * Animation counters wrap at frame count times 3, so each frame shows for three ticks: 42 for
	 * 14 spinner frames, 15 for 5 footer frames, 9 for 3 search icon frames.
	 */
	private int animFrame = 0;
	private int loadingFrame = 0;
	private int blinkFrame = 0;
	/**
	 * Offset driven by the slide transitions and the closing wipe; paint also uses it to inset the
	 * search result header.
	 */
	int slideOffset = 0;
	/**
	 * Values: -1 idle, 0 and 1 slide the list down or up for the search bar, 2 eases slideOffset
	 * back to zero, 3 waits 12 ticks and then relays out, 6 plays the closing wipe and leaves the
	 * screen. State 6 also blocks all input.
	 */
	int transitionState = 0;
	private int initCounter = 0;
	/**
	 * Ticks left before the chosen tab is loaded. selectTab resets it to 10, so quickly stepping
	 * across several tabs loads only the last one.
	 */
	private int refreshDelay = 0;
	/**
	 * Slot 0 fetches list icons, slot 1 detail screenshots.
	 */
	ScoreUploader[] detailLoaders;
	/**
	 * Indexed by request type: 0 category list and list pages, 1 detail, 2 high scores, 3 download
	 * SMS info, 4 search pages.
	 */
	ScoreUploader[] listLoaders;
	private Core.Command leftCommand = null;
	private Core.Command searchCommand = null;
	private Core.Command confirmCommand = null;
	ScrollList scrollList;
	private DetailPanel detailPanel = null;
	ServerInfo serverInfo = null;
	MessageBox messageBox = null;
	Core.TextInput searchField;
	Core.TextInput phoneField;
	Core.SoftKeyBar softKeyBar;
	private Vector mainItems = null;
	private Vector searchItems = null;
	/**
	 * Either mainItems or searchItems; all list drawing, hit tests and icon loading go through
	 * this reference.
	 */
	private Vector currentItems = null;
	/**
	 * Item totals reported by the server for the main list and the search. 0 means unknown, and
	 * paging stops once the vector reaches a known total.
	 */
	private int mainTotal = 0;
	private int searchTotal = 0;
	private int pageCount = 0;
	private Image starRedImage;
	private Image starBlackImage;
	private Image defaultImage;
	private Image loadingImage;
	private Image tabNextImage;
	private Image backSSImage;
	private Image button1Image;
	private Image buttonImage;
	private Image searchIcon;
	private Image listLoadingImage;
	private Image logoImage;
	private Image searchBarImage;
	private Image lineImage;
	private Image hBorderImage;
	private Image vBorderImage;
	private Image borderImage;
	private Image backIconImage;
	private Image nextImage;
	private Image backImage;
	private Image frameImage;
	private Image deleteImage;
	private Image starDetailImage;
	private Image jamoImage;
	private Image backBtnImage;
	private Image line1Image;
	/**
	 * Right edge of the rightmost star; maxTextWidth is the width left for an item name before the
	 * stars, beyond which the name scrolls.
	 */
	private int starsX;
	private int maxTextWidth;
	/**
	 * Item whose icon is being fetched; onImageLoaded stores the returned image at this index.
	 */
	private int loadIndex = 0;
	private int detailIndex = 0;
	private int selectedIndex = 0;
	/**
	 * Selection in the main list, kept while search results are shown.
	 */
	private int savedSelected = 0;
	/**
	 * Message drawn when there is no data; statusLines holds the same text wrapped to the panel.
	 */
	private String statusText = "";
	String countText;
	private String[] statusLines = null;
	private boolean loading = false;
	private boolean searchMode = false;
	boolean inSearchTab = false;
	/**
	 * Set when the soft key bar handled the last press, so handlePointer can tell a tap meant for
	 * the bar from a tap on the page.
	 */
	private boolean commandConsumed = false;
	private boolean inPhoneInput = false;

	public final void load() {
		// Panel bounds must exist first, because the scroll list, backgrounds and layout below all
		// read panelWidth and panelX.
		this.layoutBounds(Core.Display.width, Core.Display.height, 0);
		this.detailLoaders = new ScoreUploader[2];

		for (int i = 0; i < 2; ++i) {
			this.detailLoaders[i] = new ScoreUploader(this);
		}

		this.listLoaders = new ScoreUploader[5];

		for (int i = 0; i < 5; ++i) {
			this.listLoaders[i] = new ScoreUploader(this);
		}

		this.detailPanel = new DetailPanel(this);
		this.serverInfo = new ServerInfo(this);
		this.messageBox = new MessageBox(this);
		this.mainItems = new Vector();
		this.searchItems = new Vector();
		this.currentItems = this.mainItems;

		// If any resource fails to load, the rest of this block is skipped and those image fields
		// stay null.
		try {
			this.defaultImage = Image.createImage("/IGP/default.png");
			this.starBlackImage = Image.createImage("/IGP/starBlack.png");
			this.starRedImage = Image.createImage("/IGP/starRed.png");
			this.loadingImage = Image.createImage("/IGP/loading.png");
			this.backIconImage = Image.createImage("/IGP/iconback.png");
			this.nextImage = Image.createImage("/IGP/next.png");
			this.lineImage = Image.createImage("/IGP/line.png");
			this.tabNextImage = Image.createImage("/IGP/tabnext.png");
			this.backSSImage = Image.createImage("/IGP/backSS.png");
			this.button1Image = Image.createImage("/IGP/button1.png");
			this.buttonImage = Image.createImage("/IGP/button.png");
			this.searchIcon = Image.createImage("/IGP/search.png");
			this.backImage = Image.createImage("/IGP/back.png");
			this.frameImage = Image.createImage("/IGP/bframe.png");
			this.listLoadingImage = Image.createImage("/IGP/list_loading.png");
			this.deleteImage = Image.createImage("/IGP/del.png");
			this.starDetailImage = Image.createImage("/IGP/starDetail.png");
			this.jamoImage = Image.createImage("/IGP/jamo.png");
			this.backBtnImage = Image.createImage("/IGP/back_btn.png");
			this.line1Image = Image.createImage("/IGP/line1.png");
		} catch (Exception e) {
		}

		this.scrollList = new ScrollList(panelWidth, 0, 2);
		this.scrollList.setCommand(this.leftCommand = new LeftCommandAction(this));
		this.softKeyBar = new Core.SoftKeyBar();
		this.softKeyBar.setLabels("Cancel", "Space", "Search");
		// The first command is the search action and the second the confirm action, which
		// handleKey also runs directly.
		this.softKeyBar.setCommands(this.searchCommand = new SearchAction(this),
				this.confirmCommand = new ConfirmPhoneCallback(this));
		this.searchField = new Core.TextInput("", 120, 0);
		this.phoneField = new Core.TextInput("", 11, 1);
		Core.Display.instance.resetKeys();
		// Builds logoImage and the border strips, which layoutSubScreen and updateSoftKeys read,
		// so it must come before the request and layout calls.
		this.buildBackgrounds();
		this.setSearchMode(false);
		// With no categories yet, this asks the server for the category list; onResponse then
		// requests the first page of the first tab.
		this.sendRequest((short) 0, 1);
		this.layoutSubScreen();
	}

	public final void unload() {
		// Releases the widgets, item vectors and every image after starting a LoadThread for this
		// screen.
		LoadThread loadThread = new LoadThread(this);
		loadThread.start();
		this.leftCommand = null;
		this.searchCommand = null;
		this.confirmCommand = null;
		this.scrollList.dispose();
		this.scrollList = null;
		this.detailPanel = null;
		this.serverInfo = null;
		this.messageBox = null;
		this.searchField = null;
		this.phoneField = null;
		this.mainItems = null;
		this.searchItems = null;
		this.starRedImage = null;
		this.starBlackImage = null;
		this.defaultImage = null;
		this.loadingImage = null;
		this.tabNextImage = null;
		this.backSSImage = null;
		this.button1Image = null;
		this.buttonImage = null;
		this.searchIcon = null;
		this.listLoadingImage = null;
		this.logoImage = null;
		this.searchBarImage = null;
		this.lineImage = null;
		this.hBorderImage = null;
		this.vBorderImage = null;
		this.borderImage = null;
		this.backIconImage = null;
		this.nextImage = null;
		this.backImage = null;
		this.frameImage = null;
		this.deleteImage = null;
		this.starDetailImage = null;
		this.jamoImage = null;
		this.backBtnImage = null;
		this.line1Image = null;
	}

	/**
	 * Defers relayout: in state 3, update counts initCounter up to 12 and only then recomputes
	 * bounds, rebuilds backgrounds and rewraps text.
	 */
	public final void layout() {
		this.transitionState = 3;
		this.initCounter = 0;
	}

	/**
	 * Sizes the scroll list and input fields for the current page. It must run after
	 * buildBackgrounds, since case 0 reads logoImage and starBlackImage.
	 */
	private void layoutSubScreen() {
		switch (this.subScreen) {
		case 0:
			this.scrollList.contentWidth = panelWidth;
			this.scrollList.setBounds(super.panelX, this.headerY, panelWidth, super.panelHeight - this.headerY - 10);
			// Three tab columns; for example, a panelWidth of 240 gives 78 px each.
			this.columnWidth = (panelWidth - 4) / 3;
			this.starsX = super.panelX + panelWidth - 10 - 5;
			// Example: panelX 0, panelWidth 240 and a 10 px star give starsX 225 and maxTextWidth
			// 225 - 75 - 18 = 132 px for the name.
			this.maxTextWidth = this.starsX - 5 * (this.starBlackImage.getWidth() + 5) - super.panelX - 18;
			this.searchField.setBounds(super.panelX + 25, super.panelY + this.logoImage.getHeight() + 5, panelWidth - 55,
					25, 1713528);
			this.softKeyBar.setLayout(-1, -1, -1, Core.Display.height < 360 ? 185 : 252,
					Core.Display.width <= 360 ? (byte) 2 : (byte) 0);
			break;
		case 1:
			this.scrollList.contentWidth = panelWidth;
			this.scrollList.setBounds(super.panelX, super.panelY, panelWidth, super.panelHeight - 30);
			this.layoutDetail();
			break;
		case 2:
			// The score table is inset 10 px on each side and sits below the heading drawn in
			// paint.
			this.scrollList.contentWidth = panelWidth - 20;
			this.scrollList.setBounds(super.panelX + 10, super.panelY + 85, panelWidth - 20, super.panelHeight - 85 - 43);
			break;
		case 3:
			this.phoneField.setBounds((Core.Display.width >> 1) - 58, super.panelY + super.panelHeight - 32, 116,
					25, 1713528);
			this.softKeyBar.setLayout(-1, -30, -1, Core.Display.height < 360 ? 185 : 252, (byte) 3);
			break;
		default:
			break;
		}

	}

	/**
	 * Recomputes the scroll extent of a page from its data; these heights must match what paint
	 * draws for that page.
	 */
	private void updateContentHeight(short screen) {
		if (screen == 0) {
			// Example: 5 cards give 500 px, plus the loading footer while the active list loader
			// (index 4 for search, 0 otherwise) is running.
			this.scrollList.contentHeight = this.currentItems.size() * (this.itemHeight + 10)
					+ (this.listLoaders[this.inSearchTab ? 4 : 0].running ? this.scrollList.footerHeight : 0);
		} else if (screen == 1) {
			// Detail header pieces plus 18 px per description line; the description lines must
			// already be set by refreshDetail.
			this.scrollList.contentHeight = this.logoImage.getHeight() + this.backIconImage.getHeight() + 80 + 32
					+ 18 * DetailPanel.getDescriptionLines(this.detailPanel).length + 10;
			if (this.detailPanel.screenshots != null) {
				for (int i = 0; i < this.detailPanel.screenshots.length; ++i) {
					// Each screenshot takes its height plus a 30 px frame and a 10 px gap, the
					// same step paint uses.
					this.scrollList.contentHeight += this.detailPanel.screenshots[i].getHeight() + 10 + 30;
				}
			}
		} else if (screen == 2) {
			if (this.highScores != null) {
				// 28 px per score row, the row pitch used in paint.
				this.scrollList.contentHeight = this.highScores.length * 28;
			} else {
				this.scrollList.contentHeight = 0;
			}
		}

	}

	/**
	 * Builds the header strip and, for the list page, the search bar and card border strips from
	 * tiles. Exceptions are swallowed, so images that were not built keep their previous value.
	 */
	private void buildBackgrounds() {
		try {
			Image logo = Image.createImage("/IGP/logo.png");
			Image background = Image.createImage("/IGP/bkg.png");
			// The header is the logo followed by copies of the background tile until panelWidth is
			// covered.
			this.logoImage = Image.createImage(panelWidth, logo.getHeight());
			Graphics logoGraphics;
			(logoGraphics = this.logoImage.getGraphics()).drawImage(logo, 0, 0, 0);

			for (int drawX = logo.getWidth(); drawX < panelWidth; drawX += background.getWidth()) {
				logoGraphics.drawImage(background, drawX, 0, 0);
			}

			switch (this.subScreen) {
			case 0: {
				Image searchLeft = Image.createImage("/IGP/search_L.png");
				Image searchCenter = Image.createImage("/IGP/search_C.png");
				Image searchRight = Image.createImage("/IGP/search_R.png");
				this.searchBarImage = Image.createImage(panelWidth - 10, searchLeft.getHeight());
				Graphics barGraphics;
				(barGraphics = this.searchBarImage.getGraphics()).drawImage(searchLeft, 0, 0, 0);

				// Center tiles stop 15 px short of the end. The right cap is drawn right-anchored
				// (anchor 24 is RIGHT|TOP) at the bar's full width, so it covers any overshoot.
				for (int drawX = searchLeft.getWidth(); drawX < this.searchBarImage.getWidth() - 15; drawX += searchCenter
						.getWidth()) {
					barGraphics.drawImage(searchCenter, drawX, 0, 0);
				}

				barGraphics.drawImage(searchRight, this.searchBarImage.getWidth(), 0, 24);
				this.borderImage = Image.createImage("/IGP/border.png");
				this.hBorderImage = Image.createImage(panelWidth - 20, 3);
				Graphics hGraphics = this.hBorderImage.getGraphics();

				// The horizontal border is 3 px pieces cut from borderImage at (6,0), repeated
				// across panelWidth - 20.
				for (int i = 0; i < this.hBorderImage.getWidth(); i += 3) {
					hGraphics.drawRegion(this.borderImage, 6, 0, 3, 3, 0, i, 0, 0);
				}

				// The vertical border is one card tall, built from 3 px pieces at (6,3); drawPanel
				// also tiles it for taller boxes.
				this.vBorderImage = Image.createImage(3, this.itemHeight);
				Graphics vGraphics = this.vBorderImage.getGraphics();

				for (int i = 0; i < this.vBorderImage.getHeight(); i += 3) {
					vGraphics.drawRegion(this.borderImage, 6, 3, 3, 3, 0, 0, i, 0);
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * While the soft key bar is shown it takes the drag. Otherwise the list scrolls, and a drag
	 * into the bottom 10 px clears the soft key pressed state.
	 */
	public final void onPointerDragged(int pointerX, int pointerY) {
		if (this.softKeyBar.isVisible()) {
			this.softKeyBar.handlePointer(pointerX, pointerY);
		} else {
			this.scrollList.onDrag(pointerX, pointerY);
			if (pointerY > Core.Display.height - 10) {
				Core.SoftKeyPainter.pressed = false;
			}

		}
	}

	public final void onPointerPressed(int buttonId, int pointerX, int pointerY) {
		// The active text field gets each press before the soft key bar and the list are checked.
		if (this.searchMode) {
			this.searchField.onPointer(pointerX, pointerY);
		} else if (this.inPhoneInput) {
			this.phoneField.onPointer(pointerX, pointerY);
		}

		if (this.softKeyBar.isVisible()) {
			this.commandConsumed = this.softKeyBar.handlePointer(pointerX, pointerY);
			if (!this.commandConsumed) {
				// Areas 5 and 6 are the clear button and the query box over the search bar (see
				// updateSoftKeys), so a press there keeps the bar open. Any other press the bar
				// ignores closes it and resets the touch areas.
				if (Core.SoftKeyPainter.pressedId != 5 && Core.SoftKeyPainter.pressedId != 6) {
					this.softKeyBar.hide();
					this.updateSoftKeys();
				} else {
					this.commandConsumed = true;
				}
			}

			// Stops list touch tracking so the same press does not also scroll the list.
			this.scrollList.touching = false;
		} else {
			this.scrollList.onPress(pointerX, pointerY);
		}
	}

	public final void onPointerReleased(int pointerX, int pointerY) {
		if (this.softKeyBar.isVisible()) {
			this.softKeyBar.onRelease();
		}

	}

	public final void updateListDrag(int buttonId, int startX, int startY, int endX, int endY, int duration) {
		// Hands the finished gesture's start, end and duration to the scroll list.
		this.scrollList.onRelease(startX, startY, endX, endY, duration);
	}

	/**
	 * Handles a tap on a touch area or, with buttonId -1, on the page; the ids are the numbers
	 * updateSoftKeys registers. Areas 0, 1 and 2 become keys 19, 20 and 18, so touch and keys
	 * share handleKey.
	 */
	public final void handlePointer(int buttonId, int pointerX, int pointerY) {
		// An open message box takes the tap and closes.
		if (this.messageBox.timer != 0) {
			this.messageBox.hide();
			return;
		}

		if (this.transitionState == 6) {
			return;
		}

		if (buttonId == 1) {
			this.handleKey(20);
			return;
		}

		if (buttonId == 0) {
			this.handleKey(19);
			return;
		}

		if (buttonId == 2) {
			this.handleKey(18);
			return;
		}

		switch (this.subScreen) {
		case 0:
			if (this.searchMode) {
				// In search mode, area 5 clears the query and ends editing, and area 6 opens the
				// soft key bar and starts editing.
				if (buttonId == 5) {
					this.searchField.setText("");
					this.searchField.endEdit();
				} else if (buttonId == 6) {
					if (!this.softKeyBar.isVisible()) {
						this.softKeyBar.show(-1, -1, true);
						this.updateSoftKeys();
					}

					this.searchField.beginEdit();
				} else if (this.softKeyBar.isVisible() || !this.softKeyBar.isVisible() && !this.commandConsumed) {
					this.commandConsumed = true;
					return;
				}

				this.commandConsumed = true;
			}

			// Area 3 scrolls the tab strip one column left and area 4 one column right; at either
			// end the tap is treated as a plain page tap. With 6 tabs, scrollOffset can rise to 3,
			// showing tabs 3 to 5.
			if (buttonId == 3) {
				if (this.scrollOffset > 0) {
					--this.scrollOffset;
					return;
				}

				buttonId = -1;
			} else if (buttonId == 4) {
				if (this.scrollOffset + 2 < this.gameItems.length - 1) {
					++this.scrollOffset;
					return;
				}

				buttonId = -1;
			}

			if (buttonId == -1) {
				// Taps above the list view are tested against the 32 px tab strip.
				if (!this.scrollList.isVisible(pointerY, 0)) {
					if (pointerY > this.listTop && pointerY < this.listTop + 32) {
						int column;
						// Column from raw x: a columnWidth of 78 and x 170 give column 2, and
						// anything right of the third column is clamped to 2.
						if ((column = pointerX / this.columnWidth) > 2) {
							column = 2;
						}

						this.selectTab(this.scrollOffset, this.scrollOffset + column);
					}

					return;
				}

				int contentY;
				int row;
				// Cards start 3 px below the scroll origin and repeat every 100 px. For example,
				// contentY 250 gives row 2, accepted only for 200 < contentY < 290, so the 10 px
				// gap misses. A small negative contentY truncates to row 0 but fails the contentY
				// > 0 test. The first tap selects a card; a second tap on the selected card opens
				// its detail.
				if ((row = (contentY = this.scrollList.toContentY(pointerY) - 3) / (this.itemHeight + 10)) >= 0
						&& row < this.currentItems.size()) {
					if (pointerX > super.panelX + 10 && contentY > row * (this.itemHeight + 10)
							&& pointerX < super.panelX + panelWidth - 10
							&& contentY < row * (this.itemHeight + 10) + this.itemHeight) {
						if (this.selectedIndex == row) {
							this.sendRequest((short) 1, row);
							return;
						}

						this.selectedIndex = row;
					}

					return;
				}

				return;
			}
			break;
		case 1: {
			// The detail header scrolls with the content, so the category tab's hit box follows
			// the scroll position; tapping it acts as the back key.
			int tabY = this.scrollList.getScrollY() + this.logoImage.getHeight() + 5;
			if (pointerX > super.panelX + 2 && pointerY > tabY
					&& pointerX < super.panelX + DetailPanel.getTabWidth(this.detailPanel) && pointerY < tabY + 32) {
				this.handleKey(20);
				return;
			}
			break;
		}
		case 3:
			// Area 7 exists only during phone entry and reopens the bar if it was closed.
			if (buttonId == 7 && !this.softKeyBar.isVisible()) {
				this.softKeyBar.show(-1, -30, true);
			}
			break;
		default:
			break;
		}
	}

	public final void update() {
		this.scrollList.update();
		this.messageBox.countDown();
		// The three counters below advance only while their animation is on screen.
		if (this.loading) {
			++this.animFrame;
			if (this.animFrame >= 42) {
				this.animFrame = 0;
			}
		}

		if (this.scrollList.loadingMore) {
			++this.loadingFrame;
			if (this.loadingFrame >= 15) {
				this.loadingFrame = 0;
			}
		}

		if (this.searchMode) {
			++this.blinkFrame;
			if (this.blinkFrame >= 9) {
				this.blinkFrame = 0;
			}
		}

		if (this.refreshDelay > 0) {
			--this.refreshDelay;
			// The selected tab is reloaded once the delay has run out
			if (this.refreshDelay == 0 && this.lastTab != this.tabIndex) {
				// The reload clears the cached detail and download indices so they cannot match an
				// item from the old tab, stops icon loading and drops old icons, then requests
				// page 1.
				this.lastTab = this.tabIndex;
				this.pageCount = 0;
				this.selectedIndex = 0;
				this.loadIndex = 0;
				this.serverInfo.itemIndex = -1;
				this.detailPanel.itemIndex = -1;
				this.detailLoaders[0].cancel();
				releaseItemImages(this.currentItems);
				this.currentItems.removeAllElements();
				this.scrollList.contentHeight = 0;
				this.sendRequest((short) 0, 1);
			}
		}

		if (this.transitionState != -1) {
			switch (this.transitionState) {
			case 0:
				// Slides the list down by half the remaining distance each tick: listTop goes 48,
				// 65, 73, 77, 79, 80. Touch areas are then re-registered, since setSearchMode
				// cleared them.
				if (this.listTop < 80) {
					this.slideOffset = 80 - this.listTop + 2 >> 1;
					this.listTop += (short) this.slideOffset;
					this.headerY += (short) this.slideOffset;
					this.scrollList.setBounds(super.panelX, this.headerY, panelWidth, super.panelHeight - this.headerY - 5);
				} else {
					this.updateSoftKeys();
					this.transitionState = -1;
				}
				break;
			case 1:
				// Mirror of the slide down: 80, 63, 55, 51, 49, 48.
				if (this.listTop > 48) {
					this.slideOffset = this.listTop - 48 + 2 >> 1;
					this.listTop -= (short) this.slideOffset;
					this.headerY -= (short) this.slideOffset;
					this.scrollList.setBounds(super.panelX, this.headerY, panelWidth, super.panelHeight - this.headerY - 5);
				} else {
					this.updateSoftKeys();
					this.transitionState = -1;
				}
				break;
			case 2:
				// Eases slideOffset to zero, for example 10, 4, 1, 0.
				if (this.slideOffset > 0) {
					this.slideOffset -= this.slideOffset + 2 >> 1;
				} else {
					this.transitionState = -1;
				}
				break;
			case 3:
				// After 12 ticks the panel is laid out again for the current display size and text
				// is rewrapped. The rewrap is skipped while a request is loading, since onResponse
				// wraps new data itself.
				if (this.initCounter < 12) {
					++this.initCounter;
					if (this.initCounter == 12) {
						this.transitionState = -1;
						this.layoutBounds(Core.Display.width, Core.Display.height, 0);
						this.buildBackgrounds();
						this.layoutSubScreen();
						if (!this.loading) {
							if (this.subScreen == 0) {
								for (int i = 0; i < this.currentItems.size(); ++i) {
									this.prepareItem((StoreItem) this.currentItems.elementAt(i));
								}
							} else if (this.subScreen == 1) {
								this.refreshDetail();
							}
						}

						this.messageBox.layout();
					}
				}
				break;
			case 6:
				// Each tick adds an eighth of the distance to 20 px past the width. With width 240
				// that is 0, 32, 60, 85 and so on. Once the stripes cover the screen, the main
				// menu is shown with its settings menu.
				if (this.slideOffset < Core.Display.width) {
					this.slideOffset += Core.Display.width + 12 - this.slideOffset + 8 >> 3;
					break;
				}

				Core.BaseScreen.changeScreen((short) 1);
				((MainMenu) Core.Display.instance.screen).loadSettingsMenu();
				MainMenu.screenState = 3;
				return;
			default:
				break;
			}
		}

		if (this.subScreen == 0) {
			if (this.searchMode) {
				this.searchField.update();
			}

			// Names wider than the text area scroll sideways, pausing at each end
			for (int i = 0; i < this.currentItems.size(); ++i) {
				StoreItem item;
				if (StoreItem.getNameWidth(item = (StoreItem) this.currentItems.elementAt(i)) > this.maxTextWidth) {
					// A counter is set to 24 once the end of the name is in view; while it runs
					// the name holds still, and when it reads 12 the name jumps back to its start.
					if (StoreItem.getScrollPause(item) > 0) {
						StoreItem.tickScrollPause(item);
						if (StoreItem.getScrollPause(item) == 12) {
							StoreItem.setScrollOffset(item, 0);
						}
					} else if (StoreItem.getScrollOffset(item) + StoreItem.getNameWidth(item) > this.maxTextWidth) {
						StoreItem.stepScroll(item);
					} else {
						StoreItem.setScrollPause(item, 24);
					}
				}
			}

			// Holding down (13) or up (12) for more than 5 ticks repeats the move every second
			// tick and keeps the selected card in view.
			if (Core.KeyState.getHoldTicks((short) 13) > 5 && Core.KeyState.getHoldTicks((short) 13) % 2 == 0) {
				if (this.selectedIndex < this.currentItems.size() - 1) {
					++this.selectedIndex;
				}

				this.scrollList.ensureVisible(this.selectedIndex * (this.itemHeight + 10), this.itemHeight + 10);
				return;
			}

			if (Core.KeyState.getHoldTicks((short) 12) > 5 && Core.KeyState.getHoldTicks((short) 12) % 2 == 0) {
				if (this.selectedIndex > 0) {
					--this.selectedIndex;
				}

				this.scrollList.ensureVisible(this.selectedIndex * (this.itemHeight + 10), this.itemHeight + 10);
				return;
			}
		} else if (this.subScreen == 3) {
			if (this.inPhoneInput) {
				this.phoneField.update();
				return;
			}
		} else {
			// On the detail and score pages the same keys scroll the content instead.
			if (Core.KeyState.isPressed((short) 13)) {
				this.scrollList.scrollDown();
				return;
			}

			if (Core.KeyState.isPressed((short) 12)) {
				this.scrollList.scrollUp();
			}
		}

	}

	/**
	 * Clears to black, draws the page chosen by displayScreen, then the bottom buttons for
	 * subScreen, the message box and finally the closing wipe.
	 */
	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Core.Display.width, Core.Display.height);
		switch (this.displayScreen) {
		case 0:
			g.setColor(4213848);
			g.fillRect(super.panelX + 1, super.panelY + this.listTop, panelWidth - 2, super.panelHeight - this.listTop - 1);
			g.drawImage(this.logoImage, super.panelX, super.panelY, 0);
			if (this.searchMode) {
				g.drawImage(this.searchBarImage, super.panelX + (panelWidth >> 1),
						super.panelY + this.logoImage.getHeight() + 5, 17);
				this.searchField.paint(g);
			}

			g.setColor(3030085);
			// Before the category list arrives, the list area is blank apart from the spinner.
			if (this.gameItems == null) {
				g.setColor(16777215);
				g.fillRect(super.panelX + 1, this.listTop, panelWidth - 2, super.panelHeight - this.listTop - 1);
				if (this.loading) {
					this.drawLoading(g);
				}
			} else if (this.inSearchTab) {
				// In search results the header shows countText instead of tabs, and slideOffset
				// insets the bar from both sides.
				g.fillRect(super.panelX + this.slideOffset + 2, this.listTop + 1, panelWidth - (this.slideOffset << 1) - 4,
						31);
				Core.BaseScreen.drawText(g, this.countText, Core.Display.width >> 1, this.listTop + 7, 2, 10606387);
			} else {
				g.fillRect(super.panelX + 2, this.listTop, panelWidth - 4, 32);
				// The selection highlight is drawn only when the selected tab is one of the three
				// visible columns.
				if (this.tabIndex >= this.scrollOffset && this.tabIndex - this.scrollOffset <= 2) {
					g.setColor(4213848);
					g.fillRect(super.panelX + 2 + this.columnWidth * (this.tabIndex - this.scrollOffset), this.listTop,
							this.columnWidth + 1, 32);
				}

				g.setColor(5464169);
				g.drawLine(super.panelX + 2, this.listTop, super.panelX + panelWidth - 2, this.listTop);
				g.drawLine(super.panelX + panelWidth - 2, this.listTop, super.panelX + panelWidth - 2,
						this.listTop + 32 - 1);
				g.drawImage(this.lineImage, super.panelX + this.columnWidth, this.listTop, 0);
				g.drawImage(this.lineImage, super.panelX + 2 * this.columnWidth, this.listTop, 0);
				// Arrows appear only when tabs exist beyond the visible ones; with 6 tabs and
				// scrollOffset 3, only the left arrow shows.
				if (this.scrollOffset > 0) {
					g.drawRegion(this.tabNextImage, 0, 0, 4, 6, 0, super.panelX + 5, this.listTop + 16, 6);
				}

				if (this.scrollOffset + 2 < this.gameItems.length - 1) {
					g.drawRegion(this.tabNextImage, 4, 0, 4, 6, 0, super.panelX + panelWidth - 5, this.listTop + 16, 10);
				}

				// Draws three labels from scrollOffset, so gameItems needs at least scrollOffset +
				// 3 rows. Each label is drawn twice, first 1 px down-right in a darker tone as a
				// shadow.
				for (int tab = this.scrollOffset; tab < this.scrollOffset + 3; ++tab) {
					Core.BaseScreen.drawText(g, this.gameItems[tab][2], super.panelX + (tab - this.scrollOffset)
							* this.columnWidth + (this.columnWidth >> 1) + 1, this.listTop + 7 + 1, 2, 10066329);
					Core.BaseScreen.drawText(g, this.gameItems[tab][2], super.panelX + (tab - this.scrollOffset)
							* this.columnWidth + (this.columnWidth >> 1), this.listTop + 7, 2,
							tab == this.tabIndex ? 11860773 : 16777215);
				}
			}

			this.scrollList.applyClip(g);
			// Empty list with categories known: a single panel shows the footer spinner or the
			// wrapped status text.
			if (this.gameItems != null && this.currentItems.isEmpty()) {
				this.drawPanel(g, super.panelX + 10, this.scrollList.getViewTop() + 3, panelWidth - 20,
						super.panelHeight - this.scrollList.getViewTop() - 10 - 5, 16777215);
				g.setClip(g.getClipX(), g.getClipY() + 10, g.getClipWidth(), g.getClipHeight() - 15);
				if (this.scrollList.loadingMore) {
					this.drawLoading(g);
				} else if (this.statusLines != null) {
					for (int i = 0; i < this.statusLines.length; ++i) {
						Core.BaseScreen.drawText(g, this.statusLines[i], Core.Display.width >> 1,
								this.scrollList.getScrollY() + 20 + i * 20, 2, 4213848);
					}
				}
			} else {
				int index = 0;

				// Cards are laid out every itemHeight + 10 px from 3 px below the scroll origin,
				// matching the hit test in handlePointer; only cards the list reports visible are
				// drawn.
				for (int itemY = this.scrollList.getScrollY() + 3; index < this.currentItems.size(); itemY += this.itemHeight + 10) {
					if (this.scrollList.isVisible(itemY, this.itemHeight)) {
						// Border strips and corners are reused with Sprite transforms (3 rotates
						// 180 degrees, 5 rotates 90, 6 rotates 270), so one piece serves all four
						// sides.
						g.drawImage(this.hBorderImage, super.panelX + 10 + 3, itemY - 3, 0);
						g.drawRegion(this.hBorderImage, 0, 0, this.hBorderImage.getWidth(),
								this.hBorderImage.getHeight(), 3, super.panelX + 10 + 3, itemY + this.itemHeight + 1, 0);
						g.drawImage(this.vBorderImage, super.panelX + 10 - 3, itemY + 3, 0);
						g.drawRegion(this.vBorderImage, 0, 0, this.vBorderImage.getWidth(),
								this.vBorderImage.getHeight(), 3, super.panelX + panelWidth - 10 + 1, itemY + 3, 0);
						g.drawRegion(this.borderImage, 0, 0, 6, 6, 0, super.panelX + 10 - 3, itemY - 3, 0);
						g.drawRegion(this.borderImage, 0, 0, 6, 6, 6, super.panelX + 10 - 3, itemY + this.itemHeight - 2,
								0);
						g.drawRegion(this.borderImage, 0, 0, 6, 6, 5, super.panelX + panelWidth - 10 - 2, itemY - 3, 0);
						g.drawRegion(this.borderImage, 0, 0, 6, 6, 3, super.panelX + panelWidth - 10 - 2,
								itemY + this.itemHeight - 2, 0);
						if (this.selectedIndex == index) {
							g.setColor(6981278);
							g.fillRect(super.panelX + 10, itemY, panelWidth - 20, this.itemHeight);
							g.setColor(11926566);
							g.drawRect(super.panelX + 10, itemY, panelWidth - 20, this.itemHeight);
						} else {
							g.setColor(16777215);
							g.fillRect(super.panelX + 10, itemY, panelWidth - 20, this.itemHeight);
							g.setColor(6981278);
							g.drawRect(super.panelX + 10, itemY, panelWidth - 20, this.itemHeight);
						}

						StoreItem item = (StoreItem) this.currentItems.elementAt(index);
						// The name is clipped to maxTextWidth and shifted by its scroll offset;
						// the list clip is restored right after.
						g.setClip(super.panelX + 10 + 8, g.getClipY(), this.maxTextWidth, g.getClipHeight());
						Core.BaseScreen.drawBoldText(g, item.name, super.panelX + 10 + 8 + StoreItem.getScrollOffset(item),
								itemY + 7, 0, 5995928);
						this.scrollList.applyClip(g);

						// Five empty stars are laid right to left from starsX, then the first
						// rating positions are overdrawn in red, so a rating of 3 fills the three
						// rightmost.
						for (int star = 0; star < 5; ++star) {
							g.drawImage(this.starBlackImage, this.starsX - star * (this.starBlackImage.getWidth() + 5),
									itemY + 5, 24);
						}

						for (int star = 0; star < item.rating; ++star) {
							g.drawImage(this.starRedImage, this.starsX - star * (this.starBlackImage.getWidth() + 5),
									itemY + 5, 24);
						}

						g.setColor(13487565);
						g.fillRect(super.panelX + 10 + 10, itemY + 30, 48, 48);
						this.scrollList.clipRect(g, super.panelX + 10 + 10, itemY + 30, 48, 48);
						// The icon is centred (anchor 3 is HCENTER|VCENTER) in a 48 px box clipped
						// to the list view.
						g.drawImage(item.icon, super.panelX + 10 + 10 + 24, itemY + 30 + 24, 3);
						this.scrollList.applyClip(g);
						g.drawImage(this.backIconImage, super.panelX + 10 + 4, itemY + 23, 0);
						if (StoreItem.getDescriptionLines(item) != null) {
							int lineCount;
							// At most three description lines fit on a card; prepareItem already
							// marks a cut third line with "...".
							if ((lineCount = StoreItem.getDescriptionLines(item).length) > 3) {
								lineCount = 3;
							}

							for (int line = 0; line < lineCount; ++line) {
								Core.BaseScreen.drawText(g, StoreItem.getDescriptionLines(item)[line],
										super.panelX + 10 + this.backIconImage.getWidth() + 10, itemY + 30 + (line << 4),
										0, this.selectedIndex == index ? 16777215 : 0);
							}
						}

						// The arrow image holds two 8 px frames, the second for the selected card.
						g.drawRegion(this.nextImage, this.selectedIndex == index ? 8 : 0, 0, 8, 19, 0,
								super.panelX + panelWidth - 10 - 5, itemY + 20 + (this.itemHeight - 20 >> 1), 10);
					}

					++index;
				}

				// The loading footer sits at the end of the content, in the footerHeight that
				// updateContentHeight adds while a page loads.
				if (this.scrollList.loadingMore && this.scrollList.contentHeight > 0) {
					int footerY = this.scrollList.getScrollY() + this.scrollList.contentHeight
							- this.scrollList.footerHeight;
					this.drawPanel(g, super.panelX + 10, footerY, panelWidth - 20, this.scrollList.footerHeight, 16777215);
					// loadingFrame / 3 % 5 picks one of five 16 px footer frames.
					g.drawRegion(this.listLoadingImage, this.loadingFrame / 3 % 5 << 4, 0, 16, 11, 0,
							(Core.Display.width >> 1) - 40, footerY + (this.scrollList.footerHeight >> 1), 3);
					Core.BaseScreen.drawText(g, "loading - - -", (Core.Display.width >> 1) + 10, footerY + 8, 2,
							5995928);
				}
			}

			Core.BaseScreen.resetClip(g);
			this.softKeyBar.paint(g);
			break;
		case 1: {
			// Header, category tab and body are all offset by the scroll position, so the whole
			// detail page scrolls together.
			int scrollY = this.scrollList.getScrollY();
			g.setColor(0);
			g.fillRect(0, 0, Core.Display.width, Core.Display.height);
			g.drawImage(this.logoImage, super.panelX, scrollY, 0);
			int drawY = scrollY + (this.logoImage.getHeight() + 5);
			g.setColor(4213848);
			g.fillRect(super.panelX + 1, drawY, panelWidth - 2, super.panelHeight - 1 - drawY);
			g.setColor(3030085);
			g.fillRect(super.panelX + 2, drawY, DetailPanel.getTabWidth(this.detailPanel) - 2, 32);
			g.setColor(5464169);
			g.drawLine(super.panelX + 2, drawY, super.panelX + panelWidth - 2, drawY);
			g.drawLine(super.panelX + panelWidth - 2, drawY, super.panelX + panelWidth - 2, drawY + 32 - 1);
			g.drawImage(this.line1Image, super.panelX + DetailPanel.getTabWidth(this.detailPanel), drawY, 0);
			g.drawImage(this.backBtnImage, super.panelX + 5, drawY + 16, 6);
			Core.BaseScreen.drawText(g, this.detailPanel.categoryLabel, super.panelX + 25, drawY + 8, 0, 16777215);
			Core.BaseScreen.drawText(g, this.detailPanel.titleLabel, DetailPanel.getTabWidth(this.detailPanel) + 10,
					drawY + 8, 0, 11860773);
			drawY += 34;
			// Short screens (220 px or less) use tighter margins here and in layoutDetail.
			int margin = Core.Display.height <= 220 ? 5 : 10;
			this.drawPanel(g, super.panelX + margin, drawY + 5, panelWidth - margin * 2,
					super.panelY + super.panelHeight - drawY - 10, 16777215);
			g.setClip(super.panelX, super.panelY, panelWidth, super.panelHeight - 30);
			g.setColor(13487565);
			g.fillRect(super.panelX + 20, drawY + 15, 48, 48);
			this.scrollList.clipRect(g, super.panelX + 20, drawY + 15, 48, 48);
			g.drawImage(this.detailPanel.item.icon, super.panelX + 24 + 20, drawY + 15 + 24, 3);
			this.scrollList.applyClip(g);
			g.drawImage(this.backIconImage, super.panelX + 55 + 20, drawY + 8, 24);
			int textX = super.panelX + this.backIconImage.getWidth() + (Core.Display.height <= 220 ? 20 : 25);
			if (DetailPanel.getTitleLines(this.detailPanel) != null) {
				// A single title line is pushed down 15 px; several lines start at 12 px and step
				// 17 px.
				drawY += DetailPanel.getTitleLines(this.detailPanel).length == 1 ? 15 : 12;

				for (int line = 0; line < DetailPanel.getTitleLines(this.detailPanel).length; drawY += 17) {
					Core.BaseScreen.drawBoldText(g, DetailPanel.getTitleLines(this.detailPanel)[line], textX, drawY, 0,
							5996441);
					++line;
				}
			} else {
				drawY += 12;
			}

			for (int star = 0; star < 5; ++star) {
				// starDetailImage holds the filled star at x 0 and the empty one at x 14; empty
				// stars are drawn first and filled ones over them.
				g.drawRegion(this.starDetailImage, 14, 0, 14, 12, 0, textX + star * 14, drawY, 20);
			}

			for (int star = 0; star < this.detailPanel.item.rating; ++star) {
				g.drawRegion(this.starDetailImage, 0, 0, 14, 12, 0, textX + star * 14, drawY, 20);
			}

			drawY += 15;
			Core.BaseScreen.drawText(g, "L\u01b0\u1ee3t t\u1ea3i: ", textX, drawY, 0, 4213848);
			Core.BaseScreen.drawText(g, "" + this.detailPanel.item.downloadCount, textX + 50, drawY, 0, 4213848);
			drawY += 30;
			// While the detail request is pending, only the header and a spinner are drawn.
			if (this.loading && this.subScreen == 1) {
				this.drawLoading(g);
				break;
			}

			Core.BaseScreen.drawBoldText(g, "Gi\u1edbi thi\u1ec7u", super.panelX + 20, drawY, 0, 4214361);
			int lineY = drawY + (Core.Display.instance.boldFont.height + 10);
			if (DetailPanel.getDescriptionLines(this.detailPanel) != null) {
				for (int line = 0; line < DetailPanel.getDescriptionLines(this.detailPanel).length; lineY += 18) {
					// Description lines step 18 px, as counted in updateContentHeight, and lines
					// off screen are skipped.
					if (this.scrollList.isVisible(lineY, 18)) {
						Core.BaseScreen.drawText(g, DetailPanel.getDescriptionLines(this.detailPanel)[line],
								super.panelX + 20, lineY, 0, 0);
					}

					++line;
				}
			}

			lineY += 10;
			if (this.detailPanel.screenshots != null) {
				Core.BaseScreen.drawBoldText(g, "H\u00ecnh \u1ea3nh", super.panelX + 20, lineY, 0, 4214361);
				int imageY = lineY + (Core.Display.instance.boldFont.height + 10);

				// Each screenshot occupies its height plus a 30 px frame and a 10 px gap.
				for (int i = 0; i < this.detailPanel.screenshots.length; ++i) {
					if (this.scrollList.isVisible(imageY, this.detailPanel.screenshots[i].getHeight() + 30)) {
						this.drawFramedImage(g, this.detailPanel.screenshots[i], imageY);
					}

					imageY += this.detailPanel.screenshots[i].getHeight() + 30 + 10;
				}
			}
			break;
		}
		// High-score page: a fixed header, column headings and a scrolling table.
		case 2: {
			g.setColor(4213848);
			g.fillRect(super.panelX, super.panelY, panelWidth, super.panelHeight);
			int drawY = super.panelY + 7;
			this.drawPanel(g, super.panelX + 5, drawY, panelWidth - 10, super.panelY + super.panelHeight - drawY - 5,
					14606046);
			g.drawImage(this.jamoImage, Core.Display.width >> 1, drawY + 6, 17);
			drawY += 25;
			g.setColor(16777215);
			g.fillRoundRect(super.panelX + 10, drawY + 17, panelWidth - 20, super.panelHeight - drawY - 50, 20, 20);
			g.setColor(13421772);
			g.drawRoundRect(super.panelX + 10, drawY + 17, panelWidth - 20, super.panelHeight - drawY - 50, 20, 20);
			g.setColor(16777215);
			g.fillRoundRect((Core.Display.width >> 1) - 40, drawY + 10, 80, 20, 16, 16);
			g.setColor(13421772);
			g.drawRoundRect((Core.Display.width >> 1) - 40, drawY + 10, 80, 20, 16, 16);
			Core.BaseScreen.drawBoldText(g, "\u0110I\u1ec2M CAO", Core.Display.width >> 1, drawY + 13, 2, 7500402);
			if (this.loading) {
				this.drawLoading(g);
				break;
			}

			Core.BaseScreen.drawBoldText(g, "H\u1ea1ng", super.panelX + 20, drawY + 32, 0, 6981278);
			Core.BaseScreen.drawBoldText(g, "T\u00ean", super.panelX + 60, drawY + 32, 0, 6981278);
			Core.BaseScreen.drawBoldText(g, "\u0110i\u1ec3m", super.panelX + panelWidth - 15, drawY + 32, 1, 6981278);
			this.scrollList.applyClip(g);
			if (this.highScores == null) {
				Core.BaseScreen.drawText(g, this.statusText, Core.Display.width >> 1, this.scrollList.getScrollY()
						+ (Core.Display.height - this.scrollList.getScrollY() - 50 >> 1), 2, 11184810);
				break;
			}

			int row = 0;

			// Text is centred in each 28 px row by starting (28 - font height) / 2 below the row
			// top; visibility is tested on the row top.
			for (int rowY = this.scrollList.getScrollY() + (28 - Core.Display.instance.boldFont.height >> 1); row < this.highScores.length; rowY += 28) {
				if (this.scrollList.isVisible(rowY - (28 - Core.Display.instance.boldFont.height >> 1), 28)) {
					g.setColor(15658734);
					g.drawRect(super.panelX, rowY - (28 - Core.Display.instance.boldFont.height >> 1) + 2, panelWidth, 24);
					// Rank is drawn right-aligned at 45 px, name left-aligned at 60 px, and score
					// right-aligned at the panel edge.
					Core.BaseScreen.drawText(g, this.highScores[row][0], super.panelX + 45, rowY, 1, 11184810);
					Core.BaseScreen.drawText(g, this.highScores[row][1], super.panelX + 60, rowY, 0, 5592405);
					Core.BaseScreen.drawText(g, this.highScores[row][2], super.panelX + panelWidth - 15, rowY, 1, 0);
				}

				++row;
			}
			break;
		}
		default:
			break;
		}

		// In the download dialog, the soft key bar is painted only during phone entry.
		if (this.subScreen == 3) {
			Core.BaseScreen.resetClip(g);
			if (this.inPhoneInput) {
				this.softKeyBar.paint(g);
			}
		}

		g.setClip(0, 0, Core.Display.width, Core.Display.height);
		if (this.subScreen == 0) {
			if (!this.softKeyBar.isVisible()) {
				// On a keypad device, editing the query shows three key hints: back at the left,
				// the search icon in the centre and delete at the right.
				if (!Core.Display.hasPointer && this.searchMode && this.searchField.editing) {
					g.drawImage(this.backImage, super.panelX, super.panelY + super.panelHeight + 2, 36);
					g.drawRegion(this.searchIcon, 0, 0, 44, 44, 0, Core.Display.width >> 1,
							super.panelY + super.panelHeight, 33);
					g.drawImage(this.deleteImage, super.panelX + panelWidth, super.panelY + super.panelHeight, 40);
				} else {
					if (this.gameItems != null) {
						// While searching, the icon cycles through three 44 px frames, one every 3
						// ticks.
						g.drawRegion(this.searchIcon, this.searchMode ? this.blinkFrame / 3 % 3 * 44 : 0, 0, 44, 44, 0,
								super.panelX, super.panelY + super.panelHeight, 36);
					}

					g.drawImage(this.backImage, super.panelX + panelWidth, super.panelY + super.panelHeight + 2, 40);
				}
			}
		} else if (this.subScreen == 2) {
			// A button shows pressed when the soft key painter's pressed id matches the touch area
			// id registered for that spot.
			this.drawButton(g, "Tr\u1edf v\u1ec1", Core.SoftKeyPainter.pressed && Core.SoftKeyPainter.pressedId == 2,
					Core.Display.width >> 1, super.panelY + super.panelHeight - 29, 2, 2);
		} else if (this.subScreen == 3) {
			int centerX = Core.Display.width >> 1;
			int buttonOffset = Core.Display.height <= 220 ? 22 : 30;
			if (!this.inPhoneInput) {
				this.drawButton(g, "< T\u1ea3i", Core.SoftKeyPainter.pressed && Core.SoftKeyPainter.pressedId == 0,
						centerX - 10, super.panelY + super.panelHeight - buttonOffset, 1, 0);
				this.drawButton(g, "H\u1ee7y >", Core.SoftKeyPainter.pressed && Core.SoftKeyPainter.pressedId == 1,
						centerX + 11, super.panelY + super.panelHeight - buttonOffset, 0, 1);
				this.drawButton(g, "T\u1eb7ng b\u1ea1n", Core.SoftKeyPainter.pressed && Core.SoftKeyPainter.pressedId == 2,
						centerX, super.panelY + super.panelHeight - buttonOffset, 2, 2);
			} else {
				// During phone entry the labels depend on whether the device has a pointer; the
				// blank centre button sits behind the phone field painted after it.
				this.drawButton(g, Core.Display.hasPointer ? "< T\u1eb7ng" : "< H\u1ee7y",
						Core.SoftKeyPainter.pressed && Core.SoftKeyPainter.pressedId == 0, centerX - 25,
						super.panelY + super.panelHeight - buttonOffset, 1, 0);
				this.drawButton(g, Core.Display.hasPointer ? "H\u1ee7y >" : "X\u00f3a >",
						Core.SoftKeyPainter.pressed && Core.SoftKeyPainter.pressedId == 1, centerX + 21,
						super.panelY + super.panelHeight - buttonOffset, 0, 1);
				this.drawButton(g, "                                  ",
						Core.SoftKeyPainter.pressed && Core.SoftKeyPainter.pressedId == 2, centerX,
						super.panelY + super.panelHeight - buttonOffset, 2, 2);
				this.phoneField.paint(g);
			}
		} else if (this.subScreen == 1) {
			int centerX = Core.Display.width >> 1;
			int buttonOffset = Core.Display.height <= 220 ? 22 : 30;
			this.drawButton(g, "T\u1ea3i", Core.SoftKeyPainter.pressed && Core.SoftKeyPainter.pressedId == 0,
					centerX - 26, super.panelY + super.panelHeight - buttonOffset, 1, 2);
			this.drawButton(g, "Tr\u1edf v\u1ec1", Core.SoftKeyPainter.pressed && Core.SoftKeyPainter.pressedId == 1,
					centerX + 27, super.panelY + super.panelHeight - buttonOffset, 0, 2);
			this.drawButton(g, "\u0110i\u1ec3m cao", Core.SoftKeyPainter.pressed && Core.SoftKeyPainter.pressedId == 2,
					centerX, super.panelY + super.panelHeight - buttonOffset, 2, 2);
		}

		this.messageBox.paint(g);
		// Closing wipe drawn as interleaved black stripes
		if (this.transitionState == 6) {
			g.setColor(0);
			// The wipe uses 32 bands, each one thirty-second of the screen high; even bands grow
			// from the left edge and odd ones from the right as slideOffset rises.
			int stripeHeight = Core.Display.height >> 5;

			for (int i = 0; i < 32; ++i) {
				if (i % 2 == 0) {
					g.fillRect(i * (i >> 2) - this.slideOffset, i * (stripeHeight + 1), i * i + 2 * this.slideOffset,
							stripeHeight + 1);
				} else {
					g.fillRect(Core.Display.width - this.slideOffset + i * (i - 18), i * (stripeHeight + 1),
							this.slideOffset - 64, stripeHeight);
				}
			}
		}
	}

	/**
	 * Central key handler; touch areas arrive here too through handlePointer. On the list, 18
	 * opens the selected card, 19 toggles search, 20 backs out or closes, 12 and 13 move the
	 * selection, 14 and 15 change tab, and 0 to 9 start a search on keypad devices.
	 */
	public final void handleKey(int key) {
		if (this.messageBox.timer != 0 && key == 18) {
			this.messageBox.hide();
			return;
		}

		if (this.transitionState == 6) {
			return;
		}

		switch (this.subScreen) {
		case 0:
			// Without a pointer, a digit opens search or resumes editing; once editing, the key
			// also reaches the field handling below.
			if (!Core.Display.hasPointer && this.gameItems != null && key >= 0 && key <= 9) {
				if (!this.searchMode) {
					this.setSearchMode(true);
				} else if (!this.searchField.editing) {
					this.searchField.beginEdit();
				}
			}

			if (key == 19) {
				if (this.gameItems != null) {
					this.setSearchMode(!this.searchMode);
					return;
				}
				break;
			}

			if (key == 20) {
				// Key 20 closes the store (wipe state 6) in three cases: no categories are loaded,
				// search is off, or outside search results the field is either being edited on a
				// touch device with the bar hidden or idle on a keypad device.
				if (this.gameItems == null || !this.searchMode || !this.inSearchTab
						&& (this.searchField.editing && Core.Display.hasPointer && !this.softKeyBar.isVisible()
								|| !this.searchField.editing && !Core.Display.hasPointer)) {
					this.transitionState = 6;
					this.slideOffset = 0;
					return;
				}

				// On a touch device with the bar open, key 20 runs the confirm command instead.
				if (this.searchMode && this.searchField.editing && Core.Display.hasPointer && this.softKeyBar.isVisible()) {
					this.confirmCommand.execute();
					return;
				}

				// Otherwise it leaves the search results and returns to the main list.
				if (this.inSearchTab && (Core.Display.hasPointer || !Core.Display.hasPointer && !this.searchField.editing)) {
					this.setSearchTab(false);
					return;
				}
			}

			if (this.gameItems == null) {
				return;
			}

			if (this.searchMode && this.searchField.editing) {
				this.searchField.handleKey(key);
				// On keypad devices the select key submits the search.
				if (key == 18 && !Core.Display.hasPointer) {
					this.confirmCommand.execute();
					return;
				}
			}

			if (!this.softKeyBar.isVisible()) {
				if (key == 18) {
					this.sendRequest((short) 1, this.selectedIndex);
				} else if (key == 15 && !this.inSearchTab) {
					// Next tab: the strip scrolls so the new tab sits in the middle column, except
					// the last tab, which keeps the final three in view. With 6 tabs, tab 2 to 3
					// sets offset 2, and tab 4 to 5 sets offset 3.
					if (this.tabIndex + 1 < this.gameItems.length) {
						int nextTab = this.tabIndex + 1;
						this.selectTab(nextTab == this.gameItems.length - 1 ? this.gameItems.length - 3 : nextTab - 1,
								nextTab);
					}
				} else if (key == 14 && !this.inSearchTab && this.tabIndex > 0) {
					// Previous tab likewise centres the new tab, with tab 0 at offset 0.
					int previousTab = this.tabIndex - 1;
					this.selectTab(previousTab == 0 ? 0 : previousTab - 1, previousTab);
				}

				if (Core.KeyState.isPressed((short) 13)) {
					if (this.selectedIndex < this.currentItems.size() - 1) {
						++this.selectedIndex;
						this.scrollList.ensureVisible(this.selectedIndex * (this.itemHeight + 10), this.itemHeight + 10);
						return;
					}
					break;
				}

				if (Core.KeyState.isPressed((short) 12)) {
					if (this.selectedIndex > 0) {
						--this.selectedIndex;
						this.scrollList.ensureVisible(this.selectedIndex * (this.itemHeight + 10), this.itemHeight + 10);
						return;
					}

					// Pressing up on the first card while searching returns focus to the query
					// field.
					if (this.searchMode) {
						this.searchField.beginEdit();
						return;
					}
				}
			}
			break;
		case 1:
			// On the detail page, 20 returns to the list, 18 opens high scores and 19 opens the
			// download dialog, each keyed by the shown item's index.
			if (key == 20) {
				this.requestScreen((short) 0);
				return;
			}

			if (key == 18) {
				this.sendRequest((short) 2, this.detailPanel.itemIndex);
				return;
			}

			if (key == 19) {
				this.sendRequest((short) 3, this.detailPanel.itemIndex);
				return;
			}
			break;
		case 2:
			if (key == 18) {
				this.requestScreen(this.previousScreen);
				return;
			}
			break;
		case 3:
			// Phone entry: keys go to the field first, and the cancel key depends on the device
			// (20 with a pointer, 19 without).
			if (this.inPhoneInput) {
				this.phoneField.handleKey(key);
				this.phoneField.editing = true;
				if (Core.Display.hasPointer && key == 20 || !Core.Display.hasPointer && key == 19) {
					this.inPhoneInput = false;
					this.updateSoftKeys();
					return;
				}

				if (Core.Display.hasPointer && key == 19 || key == 18) {
					String phoneNumber;
					boolean sent;
					// Fewer than 10 characters after trimming is rejected. An empty smsNumber
					// means the download info has not arrived, so nothing is sent. Otherwise
					// smsText, a space and the number go to smsNumber.
					if ((phoneNumber = this.phoneField.getText().trim()).length() < 10) {
						this.messageBox.show("S\u1ed1 \u0111i\u1ec7n tho\u1ea1i kh\u00f4ng \u0111\u00fang!\nPh\u1ea3i 10 ho\u1eb7c 11 s\u1ed1 v\u00e0 ch\u1ec9 ch\u1ea5p nh\u1eadn nh\u1eadp k\u00fd s\u1ed1 t\u1eeb 0-9");
						sent = false;
					} else if (this.serverInfo.smsNumber.length() == 0) {
						this.messageBox.show("Server \u0111ang b\u1eadn. Vui l\u00f2ng ch\u1edd ph\u1ea3n h\u1ed3i...");
						sent = false;
					} else {
						Core.Network.sendSms(this.serverInfo.smsText + " " + phoneNumber, this.serverInfo.smsNumber,
								new SendAppSuccessCallback(this), new SendMessageFailedCallback(this));
						this.requestScreen(this.previousScreen);
						sent = true;
					}

					if (sent) {
						this.inPhoneInput = false;
						return;
					}
				}
				break;
			}

			if (key == 20) {
				this.requestScreen(this.previousScreen);
				return;
			}

			// Select starts phone entry: the bar's commands are removed and the phone field is
			// cleared and focused.
			if (key == 18) {
				this.inPhoneInput = true;
				this.softKeyBar.setCommands(null, null);
				this.softKeyBar.show(-1, -30, true);
				this.phoneField.setText("");
				this.phoneField.beginEdit();
				this.updateSoftKeys();
				return;
			}

			// Key 19 sends smsText to smsNumber and closes the dialog, unless the number is still
			// empty.
			if (key == 19) {
				if (this.serverInfo.smsNumber.length() == 0) {
					this.messageBox.show("Server \u0111ang b\u1eadn. Vui l\u00f2ng ch\u1edd ph\u1ea3n h\u1ed3i...");
					return;
				}

				Core.Network.sendSms(this.serverInfo.smsText, this.serverInfo.smsNumber,
						new SendMessageSuccessCallback(this), new DownloadSmsFailedCallback(this));
				this.requestScreen(this.previousScreen);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears all touch areas, then adds the ids that handlePointer and the pressed-button drawing
	 * share. It must run again after any change of page, search mode or bar visibility.
	 */
	public final void updateSoftKeys() {
		Core.SoftKeyPainter.clearAreas();
		if (this.subScreen == 0) {
			if (this.searchMode) {
				// Area 5 covers the right end of the search bar; area 6 covers the query box.
				Core.SoftKeyPainter.addArea(5, super.panelX + panelWidth - 40, this.logoImage.getHeight(), 50,
						this.searchBarImage.getHeight() + 10);
				Core.SoftKeyPainter.addArea(6, this.searchField.boxX - 10, this.searchField.boxY,
						this.searchField.boxWidth, this.searchField.boxHeight);
			}

			if (!this.softKeyBar.isVisible()) {
				// Area 0 exists only once categories are known; areas 3 and 4 are the tab strip
				// arrows outside search results.
				if (this.gameItems != null) {
					Core.SoftKeyPainter.addArea(0, super.panelX, super.panelY + super.panelHeight - 35, 50, 35);
				}

				Core.SoftKeyPainter.addArea(1, super.panelX + panelWidth - 50, super.panelY + super.panelHeight - 35, 50,
						35);
				if (!this.inSearchTab && this.gameItems != null) {
					Core.SoftKeyPainter.addArea(3, super.panelX + 2, this.listTop, 15, 32);
					Core.SoftKeyPainter.addArea(4, super.panelX + panelWidth - 20, this.listTop, 15, 32);
				}
			}
		} else if (this.subScreen == 2) {
			Core.SoftKeyPainter.addArea(2, (Core.Display.width >> 1) - 45, super.panelY + super.panelHeight - 35,
					90, 30);
		} else if (this.subScreen == 1 || this.subScreen == 3) {
			int centerX = Core.Display.width >> 1;
			// Phone entry uses a wider layout, with area 7 over the field.
			if (this.subScreen == 3 && this.inPhoneInput) {
				Core.SoftKeyPainter.addArea(0, centerX - 130, super.panelY + super.panelHeight - 35, 70, 30);
				Core.SoftKeyPainter.addArea(1, centerX + 60, super.panelY + super.panelHeight - 35, 70, 30);
				Core.SoftKeyPainter.addArea(7, centerX - 60, super.panelY + super.panelHeight - 35, 120, 30);
			} else {
				Core.SoftKeyPainter.addArea(0, centerX - 110, super.panelY + super.panelHeight - 35, 70, 30);
				Core.SoftKeyPainter.addArea(2, centerX - 40, super.panelY + super.panelHeight - 35, 80, 30);
				Core.SoftKeyPainter.addArea(1, centerX + 40, super.panelY + super.panelHeight - 35, 70, 30);
			}
		}

	}

	/**
	 * Draws a three-part button at least 80 px wide. flags 2 centres it on x, 1 ends it at x, and
	 * any other value starts it at x; visual places the text the same way.
	 */
	private void drawButton(Graphics g, String text, boolean selected, int x, int y, int flags, int visual) {
		int m;
		if ((m = Core.Display.instance.font.stringWidth(text) + 14) < 80) {
			m = 80;
		}

		int x1 = flags == 2 ? x - (m >> 1) : (flags == 1 ? x - m : x);
		g.drawRegion(selected ? this.buttonImage : this.button1Image, 0, 0, 8, 21, 0, x1, y, 0);
		int drawX = x1 + 8;

		int segment;
		// The middle is tiled in 16 px pieces with the remainder drawn first. With a width of 90,
		// the interior is 74 px: one 10 px piece, then four 16 px pieces.
		for (segment = (m - 16) % 16; drawX < x1 + m - 8; segment = 16) {
			g.drawRegion(selected ? this.buttonImage : this.button1Image, 8, 0, segment, 21, 0, drawX, y, 0);
			drawX += segment;
		}

		g.drawRegion(selected ? this.buttonImage : this.button1Image, 28, 0, 8, 21, 0, x1 + m - 8, y, 0);
		Core.BaseScreen.drawText(g, text, visual == 2 ? x1 + (m >> 1) : (visual == 1 ? x1 + m - 5 : x1 + 5), y + 2,
				visual, selected ? 16777215 : 6710886);
	}

	/**
	 * Spinner at screen centre, 30 px down: 14 frames of 32 px, each held for 3 ticks.
	 */
	private void drawLoading(Graphics g) {
		g.drawRegion(this.loadingImage, this.animFrame / 3 % 14 << 5, 0, 32, 32, 0, Core.Display.width >> 1,
				(Core.Display.height >> 1) + 30, 3);
	}

	/**
	 * Centres an image horizontally inside a 15 px frame taken from backSSImage. Edges are 50 px
	 * tiles from offset 20 of the frame image, with the remainder first; corners are its 15 px
	 * corners.
	 */
	private void drawFramedImage(Graphics g, Image bmp, int startY) {
		int startX = Core.Display.width - bmp.getWidth() - 30 >> 1;
		int width = bmp.getWidth() % 50;
		g.drawImage(bmp, startX + 15, startY + 15, 0);

		int pos;
		// Example with width 120: pieces of 20, 50 and 50 px cover x offsets 15 to 135.
		for (pos = startX + 15; pos < startX + bmp.getWidth(); width = 50) {
			g.drawRegion(this.backSSImage, 20, 0, width, 15, 0, pos, startY, 0);
			g.drawRegion(this.backSSImage, 20, this.backSSImage.getHeight() - 15, width, 15, 0, pos, startY
					+ bmp.getHeight() + 15, 0);
			pos += width;
		}

		width = bmp.getHeight() % 50;

		for (pos = startY + 15; pos < startY + bmp.getHeight(); width = 50) {
			g.drawRegion(this.backSSImage, 0, 20, 15, width, 0, startX, pos, 0);
			g.drawRegion(this.backSSImage, this.backSSImage.getWidth() - 15, 20, 15, width, 0, startX
					+ bmp.getWidth() + 15, pos, 0);
			pos += width;
		}

		g.drawRegion(this.backSSImage, 0, 0, 15, 15, 0, startX, startY, 0);
		g.drawRegion(this.backSSImage, 0, this.backSSImage.getHeight() - 15, 15, 15, 0, startX, startY
				+ bmp.getHeight() + 15, 0);
		g.drawRegion(this.backSSImage, this.backSSImage.getWidth() - 15, 0, 15, 15, 0, startX
				+ bmp.getWidth() + 15, startY, 0);
		g.drawRegion(this.backSSImage, this.backSSImage.getWidth() - 15, this.backSSImage.getHeight() - 15,
				15, 15, 0, startX + bmp.getWidth() + 15, startY
				+ bmp.getHeight() + 15, 0);
	}

	/**
	 * Draws a box with the card border: corners from borderImage rotated per corner, edges tiled
	 * from hBorderImage and vBorderImage with the remainder first. Border pieces are centred on
	 * the edges, and the fill and outline drawn last cover their inner halves.
	 */
	private void drawPanel(Graphics g, int startX, int startY, int w, int h, int fill) {
		int ht = this.borderImage.getHeight();
		int half = ht >> 1;
		int width = (w - ht + 1) % this.hBorderImage.getWidth();
		g.drawRegion(this.borderImage, 0, 0, ht, ht, 0, startX - half, startY - half, 0);
		g.drawRegion(this.borderImage, 0, 0, ht, ht, 6, startX - half, startY + h
				- half + 1, 0);

		int x1;
		for (x1 = startX + half; x1 < startX + w - half; width = this.hBorderImage.getWidth()) {
			g.drawRegion(this.hBorderImage, 0, 0, width, this.hBorderImage.getHeight(), 0, x1,
					startY, 36);
			g.drawRegion(this.hBorderImage, 0, 0, width, this.hBorderImage.getHeight(), 3, x1,
					startY + h + 1, 0);
			x1 += width;
		}

		width = (h - ht + 1) % this.vBorderImage.getHeight();

		for (x1 = startY + half; x1 < startY + h - half; width = this.vBorderImage.getHeight()) {
			g.drawRegion(this.vBorderImage, 0, 0, this.vBorderImage.getWidth(), width, 0,
					startX, x1, 24);
			g.drawRegion(this.vBorderImage, 0, 0, this.vBorderImage.getWidth(), width, 3,
					startX + w + 1, x1, 0);
			x1 += width;
		}

		g.drawRegion(this.borderImage, 0, 0, ht, ht, 5, startX + w - half + 1, startY - half, 0);
		g.drawRegion(this.borderImage, 0, 0, ht, ht, 3, startX + w - half + 1, startY + h
				- half + 1, 0);
		g.setColor(fill);
		g.fillRect(startX, startY, w, h);
		g.setColor(6981278);
		g.drawRect(startX, startY, w, h);
	}

	/**
	 * Opening search shows the soft key bar with the search and confirm commands and focuses an
	 * empty field; closing hides it and returns to the main list. Either way, touch areas stay
	 * cleared until the slide started here ends and update re-registers them.
	 */
	private void setSearchMode(boolean mode) {
		this.searchMode = mode;
		if (this.searchMode) {
			this.softKeyBar.setCommands(this.searchCommand, this.confirmCommand);
			this.softKeyBar.show(-1, -1, true);
			this.searchField.setText("");
			this.searchField.beginEdit();
		} else {
			this.softKeyBar.hide();
			this.searchField.editing = false;
			this.setSearchTab(false);
		}

		if (this.searchMode) {
			this.transitionState = 0;
		} else {
			this.transitionState = 1;
		}

		Core.SoftKeyPainter.clearAreas();
	}

	/**
	 * Switches the shown list between main items and search results. Showing saves the main list's
	 * selection, scroll and height in slot 4 of savedScroll and stops icon loading. Hiding
	 * restores them, cancels the search page and icon loaders, releases search icons and restarts
	 * icon fetching for the main list.
	 */
	private void setSearchTab(boolean show) {
		if (show) {
			this.inSearchTab = true;
			this.currentItems = this.searchItems;
			this.savedSelected = this.selectedIndex;
			releaseItemImages(this.searchItems);
			this.savedScroll[4][0] = this.scrollList.getScrollY();
			this.savedScroll[4][1] = this.scrollList.contentHeight;
			if (this.detailLoaders[0].running) {
				this.detailLoaders[0].cancel();
			}
		} else {
			this.inSearchTab = false;
			this.currentItems = this.mainItems;
			this.selectedIndex = this.savedSelected;
			releaseItemImages(this.searchItems);
			if (this.scrollList.loadingMore) {
				this.scrollList.hideLoadingMore();
			}

			this.scrollList.contentHeight = this.savedScroll[4][1];
			this.scrollList.setScrollY(this.savedScroll[4][0]);
			if (this.listLoaders[4].running) {
				this.listLoaders[4].cancel();
			}

			if (this.detailLoaders[0].running) {
				this.detailLoaders[0].cancel();
			}

			// Only items still on defaultImage are fetched, so icons already loaded for the main
			// list are kept.
			this.requestImage((short) 0, 0);
		}

	}

	/**
	 * Only records the choice; update performs the reload once refreshDelay runs out.
	 */
	private void selectTab(int firstVisible, int selected) {
		this.scrollOffset = firstVisible;
		this.tabIndex = selected;
		this.refreshDelay = 10;
	}

	/**
	 * Returns to or reopens a page using the item index last stored for it, without sending a
	 * request; prepareSubScreen decides whether the page shows as loading.
	 */
	private void requestScreen(short screen) {
		if (screen == 1) {
			this.prepareSubScreen(screen, this.detailPanel.itemIndex);
		} else if (screen == 3) {
			this.prepareSubScreen(screen, this.serverInfo.itemIndex);
		} else if (screen == 2) {
			this.prepareSubScreen(screen, this.detailPanel.itemIndex);
		} else {
			this.prepareSubScreen((short) 0, 0);
		}
	}

	/**
	 * Decides whether a page can show cached data. If the loader for that request type already
	 * holds this index, it switches and returns true, so sendRequest skips the network. Otherwise
	 * it switches with loading set and returns false; page 0 always returns false.
	 */
	private boolean prepareSubScreen(short screen, int index) {
		this.loading = false;
		switch (screen) {
		case 0:
			// Index 1 means a fresh first page, so it always loads.
			if (index != 1) {
				if (this.inSearchTab) {
					if (this.listLoaders[4].running) {
						this.loading = true;
					}
					break;
				}

				// Recovers the tab from the value sendRequest packs as tabIndex << 16 | item
				// count. For example, tab 3 with 16 items packs to 196624, and 196624 >> 16 & 0xff
				// is 3.
				int tabId = this.listLoaders[0].scores[0] >> 16 & 0xff;
				if (this.tabIndex == tabId && !this.listLoaders[0].running) {
					break;
				}

				this.loading = true;
				break;
			}

			this.loading = true;
			break;
		case 1:
			this.detailPanel.itemIndex = index;
			this.detailPanel.item = (StoreItem) this.currentItems.elementAt(index);
			// Detail data is reused only if both the index and the loaded item object match, since
			// the same index can point at another item after the list changes.
			if (index == this.listLoaders[1].scores[0] && this.detailPanel.loadedItem == this.detailPanel.item) {
				if (this.listLoaders[1].running) {
					this.loading = true;
				}

				this.switchSubScreen(screen);
				return true;
			}

			this.loading = true;
			break;
		case 2:
			if (index == this.listLoaders[2].scores[0] && this.listLoaders[2].scores[0] != -1) {
				this.switchSubScreen(screen);
				return true;
			}

			this.loading = true;
			break;
		case 3:
			this.serverInfo.itemIndex = index;
			if (index == this.listLoaders[3].scores[0] && this.listLoaders[1].scores[0] != -1) {
				this.switchSubScreen(screen);
				return true;
			}
			break;
		default:
			break;
		}

		this.switchSubScreen(screen);
		return false;
	}

	/**
	 * Saves the scroll of the page being left, then lays out the new page and registers its touch
	 * areas.
	 */
	private void switchSubScreen(short screen) {
		this.savedScroll[this.subScreen][0] = this.scrollList.getScrollY();
		this.savedScroll[this.subScreen][1] = this.scrollList.contentHeight;
		this.previousScreen = this.subScreen;
		this.subScreen = screen;
		this.displayScreen = screen == 3 ? this.previousScreen : screen;
		this.statusText = "";
		this.layoutSubScreen();
		this.updateSoftKeys();
		// Cached pages get their content height recomputed and their saved scroll restored; moving
		// into or out of the dialog leaves the page beneath it untouched.
		if (!this.loading && screen != 3 && this.previousScreen != 3) {
			this.updateContentHeight(this.displayScreen);
			this.scrollList.setScrollY(this.savedScroll[screen][0]);
		}

		// A detail or score page that is still loading starts empty at the top.
		if (this.loading && screen != 0 && screen != 3) {
			this.scrollList.contentHeight = 0;
			this.scrollList.scrollTo(0, 0);
		}

		// The list's command is attached only on the list page.
		this.scrollList.setCommand(screen == 0 ? this.leftCommand : null);
	}

	/**
	 * Nulls every icon in the vector, then asks for a garbage collection pass.
	 */
	private static void releaseItemImages(Vector items) {
		for (int i = 0; i < items.size(); ++i) {
			((StoreItem) items.elementAt(i)).icon = null;
		}

		System.gc();
	}

	/**
	 * Wraps the description to the width beside the icon. With more than 3 lines, the third line
	 * loses three characters and ends in "...", since cards show three lines.
	 */
	private void prepareItem(StoreItem item) {
		StoreItem.setDescriptionLines(item, Core.Display.instance.font.wrapText(
						item.description, panelWidth - 20 - 15 - this.backIconImage.getWidth() - 15));
		if (StoreItem.getDescriptionLines(item).length > 3) {
			StoreItem.getDescriptionLines(item)[2] = StoreItem.getDescriptionLines(item)[2]
					.substring(0, StoreItem.getDescriptionLines(item)[2].length() - 3)
					+ "...";
		}

	}

	/**
	 * Rewraps the description to the panel width minus 42, then recomputes the title and tab
	 * labels.
	 */
	private void refreshDetail() {
		DetailPanel.setDescriptionLines(this.detailPanel, Core.Display.instance.font.wrapText(
						this.detailPanel.description, panelWidth - 40 - 2));
		this.layoutDetail();
	}

	/**
	 * The title wraps beside the icon. The category tab shows the full category name truncated to
	 * half the panel minus 30, the tab is 30 px wider than that label, and the header title gets
	 * the remaining width minus 15.
	 */
	private void layoutDetail() {
		DetailPanel.setTitleLines(this.detailPanel, Core.Display.instance.boldFont.wrapText(
						this.detailPanel.item.name, panelWidth - this.backIconImage.getWidth()
						- (Core.Display.height <= 220 ? 30 : 50)));
		this.detailPanel.categoryLabel = Core.Display.instance.font.truncate(this.gameItems[this.tabIndex][1],
				(panelWidth >> 1) - 30);
		DetailPanel.setTabWidth(this.detailPanel, 30 + Core.Display.instance.font.stringWidth(this.detailPanel.categoryLabel));
		this.detailPanel.titleLabel = Core.Display.instance.font.truncate(
						this.detailPanel.item.name, panelWidth - DetailPanel.getTabWidth(this.detailPanel)
						- 15);
	}

	// Percent-encodes every character except ASCII letters and digits
	private static String encodeUrl(String text) {
		// The loop ends when charAt runs past the end and throws, and the catch returns what was
		// built. Example: "a b" becomes "a%20b", and a tab (9) becomes "%09" through the zero
		// padding.
		if (text != null) {
			StringBuffer buffer = new StringBuffer();
			int pos = 0;

			try {
				int ch;
				while (true) {
					if ((ch = text.charAt(pos++)) < 48 || ch > 57) {
						if (ch < 65 || ch > 90) {
							if (ch < 97 || ch > 122) {
								buffer.append("%");
								if (ch <= 15) {
									buffer.append("0");
								}

								buffer.append(Integer.toHexString(ch));
								continue;
							}
						}
					}

					buffer.append((char) ch);
				}
			} catch (Exception e) {
				return buffer.toString();
			}
		} else {
			return null;
		}
	}

	/**
	 * Fetches one image at a time. Type 0 scans from start for the first item still on
	 * defaultImage, records it in loadIndex and requests its URL; the chain stops when none
	 * remain. Type 1 requests screenshot number start, recorded in detailIndex, and stops past the
	 * last.
	 */
	private void requestImage(short type, int start) {
		StoreItem item;
		switch (type) {
		case 0:
			for (this.loadIndex = start; this.loadIndex < this.currentItems.size(); ++this.loadIndex) {
				item = (StoreItem) this.currentItems.elementAt(this.loadIndex);
				if (item.icon == this.defaultImage) {
					this.detailLoaders[0].request(type, StoreItem.getImageUrl(item));
					return;
				}
			}
			break;
		case 1:
			if (this.detailPanel.screenshots == null || start >= this.detailPanel.screenshots.length) {
				return;
			}

			this.detailLoaders[1].request(type, DetailPanel.getScreenshotUrls(this.detailPanel)[this.detailIndex = start]);
			break;
		default:
			break;
		}

	}

	/**
	 * Loader callback: stores the decoded image at the recorded index, then requests the next one,
	 * so a failed fetch (null data) is skipped rather than retried.
	 */
	public final void onImageLoaded(short type, byte[] data) {
		switch (type) {
		case 0:
			if (data != null && this.currentItems != null && this.loadIndex < this.currentItems.size()) {
				((StoreItem) this.currentItems.elementAt(this.loadIndex)).icon = Image.createImage(
								data, 0, data.length);
			}

			this.requestImage((short) 0, this.loadIndex + 1);
			break;
		case 1:
			if (data != null && this.detailPanel.screenshots != null && this.detailIndex < this.detailPanel.screenshots.length) {
				this.detailPanel.screenshots[this.detailIndex] = Image.createImage(
								data, 0, data.length);
			}

			this.requestImage((short) 1, this.detailIndex + 1);
			// Screenshots replace a placeholder of a different size, so the scroll extent is
			// recomputed.
			this.updateContentHeight((short) 1);
			break;
		default:
			break;
		}

	}

	/**
	 * Starts the server request for a page: type 0 list pages, 1 detail, 2 high scores, 3 download
	 * info. index is the item, or 1 for a fresh first list page. Replies come back to onResponse
	 * with the type given to the loader, 4 for search pages.
	 */
	private void sendRequest(short type, int index) {
		// Item pages need an item, so nothing is sent while the current list is empty.
		if (type != 0 && this.currentItems.isEmpty()) {
			return;
		}

		if (this.prepareSubScreen(type, index)) {
			return;
		}

		switch (type) {
		case 0: {
			// The category list must arrive first; its reply calls back here for the first page.
			if (this.gameItems == null) {
				this.listLoaders[0].submitScore(0, (short) 0, "/?ctrl=ListGameStore");
				return;
			}

			int perPage;
			// Page size is the number of cards that fit plus one, at least 8. For example,
			// panelHeight 320 and a view top of 88 give 232 / 100 + 1 = 3, raised to 8.
			if ((perPage = (super.panelHeight - this.scrollList.getViewTop()) / (this.itemHeight + 10) + 1) < 8) {
				perPage = 8;
			}

			if (this.inSearchTab) {
				// Paging stops once a known total is reached; a total of 0 means unknown, so
				// another page is requested.
				if (this.searchTotal > 0 && this.currentItems.size() >= this.searchTotal) {
					this.loading = false;
					return;
				}

				// Next page number from the items already held: 16 items at 8 per page request
				// page 3.
				this.pageCount = this.searchItems.size() / perPage + 1;
				this.scrollList.showLoadingMore();
				this.listLoaders[4].submitScore(this.searchItems.size(), (short) 4,
						"/?ctrl=ListGameStore&key=" + encodeUrl(this.searchField.getText().trim())
						+ "&page=" + this.pageCount + "&perpage=" + perPage);
				return;
			}

			if (this.mainTotal > 0 && this.currentItems.size() >= this.mainTotal) {
				this.loading = false;
				return;
			}

			this.pageCount = this.mainItems.size() / perPage + 1;
			this.scrollList.showLoadingMore();
			this.listLoaders[0].submitScore(this.tabIndex << 16 | this.currentItems.size(), (short) 0,
					"/?ctrl=ListGameStore&cid=" + this.gameItems[this.tabIndex][0] + "&page=" + this.pageCount
							+ "&perpage=" + perPage);
			return;
		}
		case 1:
			this.detailPanel.reset();
			this.listLoaders[1].submitScore(index, (short) 1, this.detailPanel.item.detailUrl);
			return;
		case 2:
			this.highScores = null;
			this.listLoaders[2].submitScore(index, (short) 2, ((StoreItem) this.currentItems.elementAt(index)).highScoreUrl);
			return;
		case 3:
			new StringBuffer().append("DOWNLOAD ").append(index).toString();
			// Clearing the SMS fields makes the dialog report the server as busy until the reply
			// fills them.
			this.serverInfo.smsText = "";
			this.serverInfo.smsNumber = "";
			this.listLoaders[3].submitScore(index, (short) 3, ((StoreItem) this.currentItems.elementAt(index)).downloadUrl);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles every loader reply by request type. null means the request failed; otherwise the
	 * text is a message or data. Data not starting with "M:" loses everything up to and including
	 * its first space, and the whole reply is kept if there is no space.
	 */
	public final void onResponse(short type, String response) {
		if (response == null) {
			if (this.scrollList.loadingMore) {
				this.scrollList.hideLoadingMore();
			}

			// An empty description or SMS number means that page never got data, so its index is
			// reset and the next open requests it again.
			if (this.detailPanel.description != null && this.detailPanel.description.length() == 0) {
				this.detailPanel.itemIndex = -1;
			}

			if (this.serverInfo.smsNumber != null && this.serverInfo.smsNumber.length() == 0) {
				this.serverInfo.itemIndex = -1;
			}
			// A failed list load shows a retry hint and clears lastTab, so selecting the same tab
			// reloads it.
			if ((type == 0 || type == 4) && !this.inSearchTab) {
				this.statusText = (Core.Display.hasPointer ? "Ch\u1ea1m v\u00e0o" : "Ch\u1ecdn")
						+ " TAB \u0111\u1ec3 load l\u1ea1i...";
				this.statusLines = Core.Display.instance.font.wrapText(this.statusText, panelWidth - 50);
				this.lastTab = -1;
			}

			this.loading = false;
			return;
		}

		// "R:" carries a message from the server instead of data
		if (response.substring(0, 2).equals("R:")) {
			String message = response.substring(2);
			switch (type) {
			case 0:
			case 4:
				if (this.inSearchTab) {
					this.searchTotal = 0;
					int screenWidth = Core.Display.width;
					this.statusText = message;
					this.countText = ". . .";
				} else {
					this.mainTotal = 0;
					this.statusText = message;
				}

				if (this.scrollList.loadingMore) {
					this.scrollList.hideLoadingMore();
				}

				this.updateSoftKeys();
				break;
			case 2:
				this.statusText = message;
				break;
			default:
				this.statusText = message;
				break;
			}

			this.statusLines = Core.Display.instance.font.wrapText(this.statusText, panelWidth - 50);
			if (this.subScreen != 0 && this.subScreen != 3) {
				this.scrollList.scrollTo(0, 0);
			}

			this.loading = false;
			return;
		}

		if (!response.substring(0, 2).equals("M:")) {
			response = response.substring(response.indexOf(32) + 1);
		}

		switch (type) {
		case 0:
		case 4:
			if (this.gameItems == null) {
				String[] entries = StringUtil.split(response, "\u0015");
				this.gameItems = new String[entries.length][3];

				for (int i = 0; i < entries.length; ++i) {
					int separator = entries[i].indexOf('\u0014');
					this.gameItems[i][0] = entries[i].substring(0, separator);
					this.gameItems[i][1] = entries[i].substring(separator + 1);
					this.gameItems[i][2] = Core.Display.instance.font.truncate(
									entries[i].substring(separator + 1), this.columnWidth - 12);
				}

				this.sendRequest((short) 0, 1);
				return;
			}

			try {
				int lastLine;
				// Item reply: the last line is the item total and the text before it holds the
				// entries; a reply with no newline adds nothing.
				if ((lastLine = response.lastIndexOf('\n')) == -1) {
					break;
				}

				int total = Integer.parseInt(response.substring(lastLine + 1).trim());
				if (this.inSearchTab) {
					this.searchTotal = total;
					String prefix;
					if (Core.Display.width <= 220) {
						prefix = "C\u00f3 " + this.searchTotal + " k\u1ebft qu\u1ea3 cho \"";
					} else {
						prefix = "C\u00f3 " + this.searchTotal
								+ " k\u1ebft qu\u1ea3 \u0111\u01b0\u1ee3c t\u00ecm th\u1ea5y cho \"";
					}

					Core.TextFont font = Core.Display.instance.font;
					String query = this.searchField.getText();
					// Example: if only 6 characters of the query "racing games" fit, fitted is
					// "1racing" and the header ends in racing...".
					int maxWidth = panelWidth - 30 - Core.Display.instance.font.stringWidth(prefix);
					int fitLength;
					// The first character flags whether the query was cut short
					String fitted = (fitLength = font.fitLength(query, maxWidth)) == 0 ? "0"
							: (fitLength < query.length() ? "1" : "0") + query.substring(0, fitLength);
					this.countText = prefix + fitted.substring(1) + (fitted.charAt(0) == '1' ? "...\"" : "\"");
				} else {
					this.mainTotal = total;
				}

				String[] entries = StringUtil.split(response.substring(0, lastLine - 1), "\u0015");

				for (int i = 0; i < entries.length; ++i) {
					// Fields in order: name, detail URL, download URL, high-score URL,
					// description, rating and icon URL. Each new item starts with defaultImage as
					// its icon, which marks it for requestImage.
					String[] fields = StringUtil.split(entries[i], "\u0014");
					StoreItem item;
					(item = new StoreItem(this)).name = fields[0];
					item.detailUrl = fields[1];
					item.downloadUrl = fields[2].trim();
					item.highScoreUrl = fields[3].trim();
					item.description = fields[4];
					item.rating = Integer.parseInt(fields[5]);
					StoreItem.setNameWidth(item, Core.Display.instance.boldFont.stringWidth(item.name));
					StoreItem.setImageUrl(item, fields[6]);
					item.icon = this.defaultImage;
					this.prepareItem(item);
					// Search replies (type 4) fill the search vector and list replies the main
					// one; each card adds 100 px of content.
					if (type == 4) {
						this.searchItems.addElement(item);
					} else {
						this.mainItems.addElement(item);
					}

					this.scrollList.contentHeight += this.itemHeight + 10;
				}

				if (this.scrollList.loadingMore) {
					this.scrollList.hideLoadingMore();
				}

				this.updateSoftKeys();
				this.loading = false;
				// Starts the icon chain from the first item still on the placeholder.
				this.requestImage((short) 0, 0);
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		case 1: {
			// Detail reply: download count, description, then screenshot URLs joined by '|', with
			// a leading or trailing '|' removed.
			String[] fields = StringUtil.split(response, "\u0014");
			this.detailPanel.item.downloadCount = Integer.parseInt(fields[0]);
			this.detailPanel.description = fields[1];
			this.refreshDetail();
			fields[2] = fields[2].trim();
			if (fields[2].length() != 0) {
				if (fields[2].indexOf('|') == 0) {
					fields[2] = fields[2].substring(1);
				}

				if (fields[2].lastIndexOf('|') == fields[2].length() - 1) {
					fields[2] = fields[2].substring(0, fields[2].length() - 1);
				}

				DetailPanel.setScreenshotUrls(this.detailPanel, StringUtil.split(fields[2], "|"));
				if (DetailPanel.getScreenshotUrls(this.detailPanel).length > 0) {
					// Each screenshot starts as defaultImage so the page can be laid out before
					// the real images arrive.
					this.detailPanel.screenshots = new Image[DetailPanel.getScreenshotUrls(this.detailPanel).length];
					for (int i = 0; i < this.detailPanel.screenshots.length; ++i) {
						this.detailPanel.screenshots[i] = this.defaultImage;
					}
				}

				this.loading = false;
				this.requestImage((short) 1, 0);
			}

			this.updateContentHeight((short) 1);
			break;
		}
		case 2: {
			String[] entries = StringUtil.split(response, "\u0014");
			this.highScores = new String[entries.length][3];

			for (int rank = 1; rank <= this.highScores.length; ++rank) {
				// Rank is zero-padded to four digits: 7 becomes "0007", 42 becomes "0042", and
				// 1000 and up stay unpadded.
				this.highScores[rank - 1][0] = (rank < 10 ? "000" : (rank < 100 ? "00" : (rank < 1000 ? "0" : "")))
						+ rank;
				// Each score entry is a name and a score split at the first comma.
				int comma = entries[rank - 1].indexOf(',');
				this.highScores[rank - 1][1] = entries[rank - 1].substring(0, comma);
				this.highScores[rank - 1][2] = entries[rank - 1].substring(comma + 1);
			}

			this.updateContentHeight((short) 2);
			break;
		}
		case 3:
			if (response.substring(0, 2).equals("M:")) {
				int separator = response.indexOf('\u0014');
				this.serverInfo.smsText = response.substring(2, separator);
				this.serverInfo.smsNumber = response.substring(separator + 1);
			}

			new StringBuffer().append("dl.DauSo=").append(this.serverInfo.smsNumber).toString();
			break;
		default:
			break;
		}

		// Detail and score pages start from the top after new data.
		if (this.subScreen != 0 && this.subScreen != 3) {
			this.scrollList.scrollTo(0, 0);
		}

		this.loading = false;
	}

	/**
	 * Static accessors that take the screen instance explicitly, for use by helper classes in this
	 * package.
	 */
	static Vector getMainItems(StoreScreen me) {
		return me.mainItems;
	}

	static int getMainTotal(StoreScreen me) {
		return me.mainTotal;
	}

	static Vector getSearchItems(StoreScreen me) {
		return me.searchItems;
	}

	static int getSearchTotal(StoreScreen me) {
		return me.searchTotal;
	}

	static void reloadList(StoreScreen me, short type, int index) {
		// Requests the first page of the current list through sendRequest.
		me.sendRequest((short) 0, 1);
	}

	static void hideSearch(StoreScreen me, boolean mode) {
		me.setSearchMode(false);
	}

	static void showSearch(StoreScreen me, boolean show) {
		me.setSearchTab(true);
	}

	static Image getFrameImage(StoreScreen me) {
		return me.frameImage;
	}

	/**
	 * Draws a frame from one image. Its four corners go to the frame corners; the top edge is
	 * tiled from edgeTileX, rotated 180 degrees for the bottom, and the left side from sideTileY,
	 * rotated for the right, each with the remainder piece first. Corners overhang the frame by
	 * sideWidth and edgeHeight.
	 */
	static void drawRoundedFrame(StoreScreen me, Graphics g, int left, int top, int frameWidth, int frameHeight,
			Image image, int cornerWidth, int cornerHeight, int sideWidth, int edgeHeight, int edgeTileX, int edgeTile,
			int sideTileY, int sideTile, boolean fill) {
		// Example: cornerWidth 10 and sideWidth 4 give a 6 px inset where the edge tiles begin.
		int cornerInsetX = cornerWidth - sideWidth;
		int cornerInsetY = cornerHeight - edgeHeight;
		g.drawRegion(image, 0, 0, cornerWidth, cornerHeight, 0, left - sideWidth, top - edgeHeight, 0);
		g.drawRegion(image, 0, image.getHeight() - cornerHeight, cornerWidth, cornerHeight, 0, left - sideWidth,
				top + frameHeight - cornerInsetY + 1, 0);
		int edgeSegment = (frameWidth - cornerInsetX * 2 + 1) % edgeTile;
		int edgeEnd = left + frameWidth - cornerInsetX;
		int drawX = left + cornerInsetX;
		while (drawX < edgeEnd) {
			g.drawRegion(image, edgeTileX, 0, edgeSegment, edgeHeight, 0, drawX, top, 36);
			g.drawRegion(image, edgeTileX, 0, edgeSegment, edgeHeight, 3, drawX, top + frameHeight + 1, 0);
			drawX += edgeSegment;
			edgeSegment = edgeTile;
		}
		int sideSegment = (frameHeight - cornerInsetY * 2 + 1) % sideTile;
		int sideEnd = top + frameHeight - cornerInsetY;
		int drawY = top + cornerInsetY;
		while (drawY < sideEnd) {
			g.drawRegion(image, 0, sideTileY, sideWidth, sideSegment, 0, left, drawY, 24);
			g.drawRegion(image, 0, sideTileY, sideWidth, sideSegment, 3, left + frameWidth + 1, drawY, 0);
			drawY += sideSegment;
			sideSegment = sideTile;
		}
		g.drawRegion(image, image.getWidth() - cornerWidth, 0, cornerWidth, cornerHeight, 0,
				left + frameWidth - cornerInsetX + 1, top - edgeHeight, 0);
		g.drawRegion(image, image.getWidth() - cornerWidth, image.getHeight() - cornerHeight, cornerWidth,
				cornerHeight, 0, left + frameWidth - cornerInsetX + 1, sideEnd + 1, 0);
		// With fill, the inner area is painted as three rectangles that leave the corners
		// uncovered.
		if (fill) {
			g.setColor(15726574);
			g.fillRect(left + cornerInsetX, top, frameWidth - cornerInsetX * 2 + 1, cornerInsetY);
			g.fillRect(left + cornerInsetX, sideEnd + 1, frameWidth - cornerInsetX * 2 + 1, cornerInsetY);
			g.fillRect(left, top + cornerInsetY, frameWidth + 1, frameHeight - cornerInsetY * 2 + 1);
		}
	}

	static void drawCenteredText(StoreScreen me, Graphics g, String text, int textX, int textY, int anchor, int color) {
		// Forwards to BaseScreen.drawText with the caller's anchor unchanged.
		Core.BaseScreen.drawText(g, text, textX, textY, anchor, color);
	}
}
