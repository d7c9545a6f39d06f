/*
 * Runs the in-game shop as a state machine on mode: 11 is the buy, sell or leave menu, 2 the buy
 * grid, 5 the grid of owned items to sell, 9 the sale confirmation and 8 the short-of-gold notice.
 * update handles one key per call and changes the mode or the cursor. paint draws the game view
 * and then the shop layer, placed by frame rectangles from the U_Icon00 resource. loadAssets must
 * run before setMode, which reads uiSprites, and items must be set before mode 2. unload drops the
 * sprites, lists and shared images.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen implements Lifecycle {
	/**
	 * Only setMode writes this, and it reloads the frames to match.
	 */
	private int mode;
	/**
	 * Menu cursor from 0 to 2 into actionLabels. In the list modes it also picks which action
	 * label paint shows as the heading.
	 */
	private int tabIndex; 
	private final String[] actionLabels = { "Mua", "Bán", "Còn lại" };
	/**
	 * Absolute index into visibleItems. pageIndex picks which 15 of them are drawn, five per row.
	 */
	private int itemIndex;
	private int pageIndex;
	private String[] descLines;
	public Item[] items;
	/**
	 * Holds either the shop's items or the player's owned items. unload sets it to null, and
	 * setMode modes 2 and 5 create a new one.
	 */
	private Vector visibleItems = new Vector();
	private Resource uiSprites;
	private Frame[] frames;
	private Frame[] dialogFrames;
	private Engine engine;
	public static Image iconsImage;
	/**
	 * Shared digit strips, each with ten glyphs side by side: index 0 is used for money, index 1
	 * for small counts.
	 */
	private static Image[] digitImages;

	/**
	 * Pixel offset of the scrolling description; paint advances it and updateDescription resets
	 * it.
	 */
	private int descScroll = 0;  
	private int descLineCount = 0;  

	public ShopScreen(Engine engine) {
		this.engine = engine;
	}

	public final void setMode(int mode) {
		this.mode = mode;
		// Clears the old description and frames, then loads the frame set for the mode: sprite 6
		// for the list modes and sprite 5 for the menu.
		this.descLines = null;
		this.frames = null;
		// The dialog frames are always loaded, because modes 8 and 9 draw the dialog box over the
		// list.
		this.dialogFrames = (this.uiSprites.getSprite(10)).getFrames();
		switch (this.mode) {
			case 5: {
				this.frames = (this.uiSprites.getSprite(6)).getFrames();
				this.itemIndex = 0;
				this.pageIndex = 0;
				if (this.visibleItems == null) {
					this.visibleItems = new Vector();
				}
				// Sell mode lists only heroes, weapon templates and shop items whose count is
				// above zero. The description then shows the first entry.
				this.populateOwnedItems();
				this.updateDescription();
				return;
			}
			case 2: {
				this.frames = (this.uiSprites.getSprite(6)).getFrames();
				this.itemIndex = 0;
				this.pageIndex = 0;
				if (this.visibleItems == null) {
					this.visibleItems = new Vector();
				}
				this.populateItems();
				this.updateDescription();
				return;
			}
			// Mode 9 keeps the list, index and page, so the confirmation sells the item still
			// selected.
			case 9: {
				this.frames = (this.uiSprites.getSprite(6)).getFrames();
				return;
			}
			case 11: {
				this.tabIndex = 0;
				this.frames = (this.uiSprites.getSprite(5)).getFrames();
				return;
			}
			// Mode 8 likewise keeps the buy list and cursor under the notice.
			case 8: {
				this.frames = (this.uiSprites.getSprite(6)).getFrames();
			}
		}
	}

	private void populateItems() {
		// Clearing first stops repeated entries into buy mode from stacking duplicates.
		if (this.visibleItems.size() > 0) {
			this.visibleItems.removeAllElements();
		}
		for (int i = 0; i < this.items.length; ++i) {
			this.visibleItems.addElement(this.items[i]);
		}
	}

	private void populateOwnedItems() {
		if (this.visibleItems.size() > 0) {
			this.visibleItems.removeAllElements();
		}
		for (int i = 0; i < GameData.heroes.length; ++i) {
			if (GameData.heroes[i].getCount() > 0) {
				this.visibleItems.addElement(GameData.heroes[i]);
			}
		}
		for (int i = 0; i < GameData.weaponTemplates.length; ++i) {
			if (GameData.weaponTemplates[i].getCount() > 0) {
				this.visibleItems.addElement(GameData.weaponTemplates[i]);
			}
		}
		for (int i = 0; i < GameData.shopItems.length; ++i) {
			if (GameData.shopItems[i].getCount() > 0) {
				this.visibleItems.addElement(GameData.shopItems[i]);
			}
		}
	}

	/**
	 * x and y are offsets from the screen centre. With viewWidth 240, viewHeight 320, x -50 and y
	 * -60, the clip starts at 70, 100.
	 */
	private void clipTo(Graphics gfx, int x, int y, int w, int h) {
		int sx = GameData.viewWidth / 2 + x;
		int sy = GameData.viewHeight / 2 + y;
		gfx.setClip(sx, sy, w, h);
	}

	public final void paint(Graphics g)
	{
		// The game view is painted first, so the shop appears as an overlay.
		this.engine.game.paint(g);
		int sx1;
		int sy1;
		switch (this.mode) {
			case 11: {
				this.uiSprites.getSprite(5).draw(g, GameData.viewWidth >> 1, GameData.viewHeight >> 1);

				Drawable d = this.uiSprites.getSprite(11);
				// The labels use frames 0 to 2 and the highlight uses frames 3 to 5, so frame
				// tabIndex + 3 is drawn under the selected tab's label.
				sx1 = GameData.viewWidth / 2 + this.frames[this.tabIndex + 3].x;
				sy1 = GameData.viewHeight / 2 + this.frames[this.tabIndex + 3].y;
				d.draw(g, sx1, sy1);

				g.setFont(GameData.font);
				for (int i = 0; i < 3; ++i) {
					drawLabel(g, GameData.font, this.tabIndex == i ? 2632989 : 9544301, this.actionLabels[i], i);
				}
				return;
			}
			default: {

				this.uiSprites.getSprite(6).draw(g, GameData.viewWidth >> 1, GameData.viewHeight >> 1);
				// The heading label is centred in the third-from-last frame.
				drawLabel(g, GameData.font, 9544301, this.actionLabels[this.tabIndex], this.frames.length - 3);

				// Money is drawn right-aligned to the bottom-right corner of frame 1, using the
				// large digits.
				drawNumber(g, GameData.money,
						   GameData.viewWidth / 2 + this.frames[1].x + this.frames[1].w,
						   GameData.viewHeight / 2 + this.frames[1].y + this.frames[1].h,
						   0);

				// Pages hold 15 items; with 20 items, page 1 draws indices 15 to 19.
				int first = this.pageIndex * 15;
				int end = (this.pageIndex + 1) * 15 < this.visibleItems.size() ?
							 (this.pageIndex + 1) * 15 : this.visibleItems.size();

				for (int j = first; j < end; ++j) {
					// Cells are frames 2 to 16, one for each slot on the page.
					int k = j % 15 + 2;
					// The icon strip holds 21 icons of equal width, and iconIndex picks the
					// column.
					int iconWidth = iconsImage.getWidth() / 21;
					int iconHeight = iconsImage.getHeight();

					int px = GameData.viewWidth / 2 + this.frames[k].x;
					int py = GameData.viewHeight / 2 + this.frames[k].y;

					int ix = ((Item) this.visibleItems.elementAt(j)).iconIndex * iconWidth;
					Painter.drawRegion(g, iconsImage, px, py, ix, 0, iconWidth, iconHeight);

					// Show owned counts while selling
					if (this.mode == 5 || this.mode == 9) {
						int nx = px + this.frames[k].w;
						int ny = py + this.frames[k].h;
						drawNumber(g, ((Item) this.visibleItems.elementAt(j)).getCount(), nx, ny, 1);
					}
				}

				// Selection rectangles are frames 17 to 31, each 15 past its matching cell.
				int selectedIndex = this.itemIndex % 15 + 15 + 2;
				g.setColor(0xff00);

				g.drawRect(GameData.viewWidth / 2 + this.frames[selectedIndex].x,
						   GameData.viewHeight / 2 + this.frames[selectedIndex].y,
						   this.frames[selectedIndex].w,
						   this.frames[selectedIndex].h);

				int visibleCount = this.visibleItems.size();
				if (visibleCount > 0) {
					// Rows hold five items and are rounded up. 12 items give 3 rows; with a
					// 90-pixel track each row gets 30 pixels, so itemIndex 7 puts the bar 30
					// pixels down.
					int rows = visibleCount % 5 == 0 ? visibleCount / 5 : visibleCount / 5 + 1;
					int scrollHeight = this.frames[32].h / rows;
					int barX = GameData.viewWidth / 2 + this.frames[32].x + 1;
					int barY = GameData.viewHeight / 2 + this.frames[32].y + this.itemIndex / 5 * scrollHeight;

					// The clip keeps the one-pixel bar inside the track, frame 32.
					this.clipTo(g, this.frames[32].x, this.frames[32].y, this.frames[32].w, this.frames[32].h);
					g.setColor(0x978650);
					g.fillRect(barX, barY, 1, scrollHeight);
					g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
				}

				// Draw description and any dialog
				switch (this.mode) {
					// Modes 8 and 9 draw the description first and then their dialog box on top of
					// it.
					case 2: {
						this.paintDescription(g);
						return;
					}
					case 5: {
						this.paintDescription(g);
						return;
					}
					case 8: {
						this.paintDescription(g);
						this.drawWrappedText(g, GameData.font, 9544301, "Thiê\u0301u vàng");
						return;
					}
					case 9: {
						this.paintDescription(g);
						this.drawWrappedText(g, GameData.font, 9544301, "Xác định bán?");
						return;
					}
				}

				return;
			}
		}
	}

	private void paintDescription(Graphics g) {
		g.setFont(GameData.font);
		g.setColor(-7232915);
		int startX = this.frames[0].x;
		int startY = this.frames[0].y;
		int drawX = GameData.viewWidth / 2 + startX + 10;
		int drawY = GameData.viewHeight / 2 + startY + 5;

		int boxWidth = this.frames[0].w;
		int boxHeight = this.frames[0].h;

		// Moves two pixels per paint. Lines start at the bottom of the box and rise, and the
		// offset wraps to 0 once all have passed. A 60-pixel box with 3 lines of 12 pixels wraps
		// after 96.
		this.descScroll += 2;
		if (this.descScroll > boxHeight + descLineCount * GameData.fontHeight) {
			this.descScroll = 0;
		}

		this.clipTo(g, this.frames[0].x, this.frames[0].y, boxWidth, boxHeight);

		int y = drawY;
		// The null check covers a paint that comes before any description was set.
		for (int i = 0; this.descLines != null && i < this.descLines.length; i++) {
			g.drawString(descLines[i], drawX, y + boxHeight + i * GameData.fontHeight - this.descScroll, 0);
		}

		g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
	}

	private void drawLabel(Graphics g, Font f, int color, String text, int index) {
		this.clipTo(g, this.frames[index].x,
					this.frames[index].y,
					this.frames[index].w,
					this.frames[index].h);

		g.setFont(f);
		g.setColor(color);

		int drawX = GameData.viewWidth >> 1;
		// A shift binds looser than + and -, so this is (viewHeight + h - fontHeight) / 2 plus the
		// frame's y. That centres the text in a frame measured from the screen centre: 320, 20, 12
		// and y -100 give 164 - 100 = 64.
		int drawY = (GameData.viewHeight + this.frames[index].h -
						(GameData.font.getHeight())>>1) + this.frames[index].y;

		// Anchor 17 is Graphics.HCENTER | Graphics.TOP, so each line centres on the middle of the
		// screen.
		g.drawString(text, drawX, drawY, 17);

		// Restore clip
		g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
	}

	private void drawWrappedText(Graphics gfx, Font font, int color, final String dialogText)
	{
		this.uiSprites.getSprite(10).draw(gfx, GameData.viewWidth >> 1, GameData.viewHeight >> 1);
		this.clipTo(gfx, this.dialogFrames[0].x, this.dialogFrames[0].y,
				this.dialogFrames[0].w, this.dialogFrames[0].h);

		gfx.setFont(font);
		gfx.setColor(color);

		final String[] wrapped = Random.wrap(font, dialogText, this.dialogFrames[0].w);
		int lineHeight = font.getHeight() + 1;

		int startX = GameData.viewWidth >> 1;
		// Centres the wrapped block: viewHeight 320, a frame height of 40 and 2 lines of 13 pixels
		// give (320 + 40 - 26) >> 1 = 167, before the frame's y is added.
		int startY = (GameData.viewHeight + this.dialogFrames[0].h - lineHeight * wrapped.length) >> 1;

		for (int i = 0; i < wrapped.length; ++i) {
			int drawX = startX;
			int drawY = startY + this.dialogFrames[0].y + i * GameData.fontHeight;
			gfx.drawString(wrapped[i], drawX, drawY, 17);
		}

		gfx.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
	}

	private void updateDescription()
	{
		// An empty list or out-of-range index leaves descLines as they are. On entering a mode,
		// setMode has already cleared them, so no text is drawn.
		if (this.visibleItems == null || this.itemIndex < 0 || this.itemIndex >= this.visibleItems.size()) {
			return;
		}
		this.descScroll = 0;
		String description = ((Item)this.visibleItems.elementAt(this.itemIndex)).toString();
		this.setDescription(description);
	}

	private void setDescription(String text)
	{
		// Wraps 20 pixels narrower than the description box, since paintDescription indents 10
		// pixels from the left edge.
		this.descLines = Random.wrap(GameData.font, text, this.frames[0].w - 20);
		this.descLineCount = descLines.length;
	}

	/**
	 * Only one input is handled per call, tested in the order shown. Engine.clearInput runs after
	 * every mode.
	 */
	public final void update()
	{
		int selectedTab;
		Item item;
		switch (this.mode) {
			case 11: {
				// Up and down cycle through the three tabs with wrap-around.
				if (GameData.isUpKey()) {
                    --this.tabIndex;
                    if (this.tabIndex < 0) {
                        this.tabIndex = this.actionLabels.length - 1;
                    }
                } else if (GameData.isDownKey()) {
                    ++this.tabIndex;
                    if (this.tabIndex > this.actionLabels.length - 1) {
                        this.tabIndex = 0;
                    }
                } else if (GameData.isLeftSoftKey() || GameData.isFireKey()) {
                    // Tab 0 opens the buy grid, tab 1 the sell grid, and tab 2 leaves through
                    // switchScreen(-1).
                    selectedTab = this.tabIndex;
                    if (selectedTab != 0) {
                        if (selectedTab != 1) {
                            if (selectedTab == 2) {
                                this.engine.switchScreen(-1);
                            }
                        } else {
                            this.setMode(5);
                        }
                    } else {
                        this.setMode(2);
                    }
                } else if (GameData.isRightSoftKey()) {
                    this.engine.switchScreen(-1);
                }
                break;
			}

			case 2: {
				if (GameData.isUpKey()) {
                    // Up and down move one row of 5 up or down, and left and right move one
                    // cell left or right, clamped to the list. The page steps back when the index
                    // lands in the last row of a page (10 to 14) and steps forward in the first
                    // row (0 to 4). For example, moving up from 17 gives 12 and page 0.
                    this.itemIndex -= 5;
                    if (this.itemIndex < 0) {
                        this.itemIndex = 0;
                    }
                    if (this.itemIndex % 15 >= 10 && this.itemIndex % 15 <= 14) {
						--this.pageIndex;
						if (this.pageIndex < 0) {
							this.pageIndex = 0;
						}
                    }
                    this.updateDescription();
                } else if (GameData.isDownKey()) {
                    // Down from 12 gives 17, and 17 % 15 = 2 is in a page's first row, so the page
                    // moves to 1. The index is clamped to the last item and the page to size / 15.
                    this.itemIndex += 5;
					if (this.itemIndex > this.visibleItems.size() - 1) {
						this.itemIndex = this.visibleItems.size() - 1;
					}
					if (this.itemIndex % 15 >= 0 && this.itemIndex % 15 <= 4) {
						++this.pageIndex;
						if (this.pageIndex > this.visibleItems.size() / 15) {
							this.pageIndex = this.visibleItems.size() / 15;
						}
                    }
                    this.updateDescription();
                } else if (GameData.isLeftKey()) {
                    --this.itemIndex;
                    if (this.itemIndex < 0) {
                        this.itemIndex = 0;
                    }
                    // Left from 15 gives 14, which hits this check and steps back to page 0.
                    if (this.itemIndex % 15 == 14) {
						--this.pageIndex;
						if (this.pageIndex < 0) {
							this.pageIndex = 0;
						}
                    }
                    this.updateDescription();
                } else if (GameData.isRightKey()) {
                    ++this.itemIndex;
					if (this.itemIndex > this.visibleItems.size() - 1) {
						this.itemIndex = this.visibleItems.size() - 1;
					}
					// Right from 14 gives 15, which lands at the start of page 1.
					if (this.itemIndex % 15 == 0) {
						++this.pageIndex;
						if (this.pageIndex > this.visibleItems.size() / 15) {
							this.pageIndex = this.visibleItems.size() / 15;
						}
                    }
                    this.updateDescription();
                } else if (GameData.isFireKey() || GameData.isLeftSoftKey()) {
					// A purchase needs money at least equal to the price and fewer than 99 owned.
					// It takes the price and adds one to weaponTemplates for type 0 or to heroes
					// for type 1. At 99 owned the description shows the limit notice instead, and
					// short money opens mode 8.
					item = (Item) this.visibleItems.elementAt(this.itemIndex);
                    if (GameData.money >= item.price) {
						if (item.getCount() < 99) {
							GameData.money -= item.price;
							switch (item.type) {
								case 0: {
									GameData.weaponTemplates[item.index].add(1);
									break;
								}
								case 1: {
									GameData.heroes[item.index].add(1);
									break;
								}
							}
						} else {
							this.setDescription("Đã đạt đến số lượng tối đa");
						}
                    } else {
                        this.setMode(8);
                    }
                } else if (GameData.isRightSoftKey()) {
                    this.setMode(11);
                }
                break;
            }

			case 5: {
				if (GameData.isUpKey()) {
					// Each sell-grid key is ignored while the list is empty, which keeps elementAt
					// off an empty Vector.
					if (this.visibleItems.size() != 0) {
						this.itemIndex -= 5;
						if (this.itemIndex < 0) {
							this.itemIndex = 0;
						}
						if (this.itemIndex % 15 >= 10 && this.itemIndex % 15 <= 14) {
							--this.pageIndex;
							if (this.pageIndex < 0) {
								this.pageIndex = 0;
							}
						}
						this.updateDescription();
					}
				} else if (GameData.isDownKey()) {
					if (this.visibleItems.size() != 0) {
						this.itemIndex += 5;
						if (this.itemIndex > this.visibleItems.size() - 1) {
							this.itemIndex = this.visibleItems.size() - 1;
						}
						if (this.itemIndex % 15 >= 0 && this.itemIndex % 15 <= 4) {
							++this.pageIndex;
							if (this.pageIndex > this.visibleItems.size() / 15) {
								this.pageIndex = this.visibleItems.size() / 15;
							}
						}
						this.updateDescription();
					}
				} else if (GameData.isLeftKey()) {
					if (this.visibleItems.size() != 0) {
						--this.itemIndex;
						if (this.itemIndex < 0) {
							this.itemIndex = 0;
						}
						if (this.itemIndex % 15 == 14) {
							--this.pageIndex;
							if (this.pageIndex < 0) {
								this.pageIndex = 0;
							}
						}
						this.updateDescription();
					}
				} else if (GameData.isRightKey()) {
					if (this.visibleItems.size() != 0) {
						++this.itemIndex;
						if (this.itemIndex > this.visibleItems.size() - 1) {
							this.itemIndex = this.visibleItems.size() - 1;
						}
						if (this.itemIndex % 15 == 0) {
							++this.pageIndex;
							if (this.pageIndex > this.visibleItems.size() / 15) {
								this.pageIndex = this.visibleItems.size() / 15;
							}
						}
						this.updateDescription();
					}
				} else if (GameData.isFireKey() || GameData.isLeftSoftKey()) {
					// Fire opens the confirmation only when there is something to sell.
					if (this.visibleItems.size() != 0){
						this.setMode(9);
					}
				} else if (GameData.isRightSoftKey()) {
					this.setMode(11);
				}
				break;
			}

			case 9: {
				if (GameData.isLeftSoftKey() || GameData.isFireKey()) {
					item = (Item)this.visibleItems.elementAt(this.itemIndex);
					if (item.type == 3) {
						// A sale pays a tenth of the price per unit, or a hundredth for type 3, by
						// integer division, and every owned unit is sold at once. Price 250 with 3
						// owned gives 25 * 3 = 75, or 2 * 3 = 6 for type 3.
						GameData.money += item.price / 10 / 10 * item.getCount();
					} else {
						GameData.money += item.price / 10 * item.getCount();
					}
					// Money is capped at 99999999.
					if (GameData.money >= 99999999) {
						GameData.money = 99999999;
					}
					switch (item.type) {
						case 0: {
							GameData.weaponTemplates[item.index].remove(item.getCount());
							break;
						}
						case 1: {
							GameData.heroes[item.index].remove(item.getCount());
							break;
						}
						case 3: {
							GameData.shopItems[item.index].remove(item.getCount());
							break;
						}
					}
					// Going back to mode 5 rebuilds the owned list and resets the cursor to 0, so
					// an item whose count is now zero drops out.
					this.setMode(5);
				} else if (GameData.isRightSoftKey()) {
					// Cancelling also rebuilds the list and returns the cursor to the first item.
					this.setMode(5);
				}
				break;
			}

			case 8: {
				// Only the left or the right soft key dismisses the notice.
				if (GameData.isLeftSoftKey()) {
					this.setMode(2);
				} else if (GameData.isRightSoftKey()) {
					this.setMode(2);
				}
				break;
			}
		}
		Engine.clearInput();
	}

	public final void loadAssets() {
		if (this.uiSprites == null) {
			// The sprite resource is loaded once and kept until unload.
			this.uiSprites = new Resource("/U_Icon00");
		}
		loadImages();
	}

	public final void unload() {
		this.descLines = null;
		// unload needs loadAssets to have run first, since uiSprites is used here without a check.
		this.uiSprites.dispose();
		this.uiSprites = null;
		this.frames = null;
		this.dialogFrames = null;
		// After this, setMode modes 2 and 5 create a new Vector.
		this.visibleItems = null;
		this.items = null;
		releaseImages();
	}

	public static void drawNumber(Graphics g, int value, int x, int y, int type) {
		int n = 0;
		int remaining = value;
		int digit = 0;
		int px = 0;

		int digitW, digitH;
		if (type == 0) {
			digitW = 8;
			digitH = 10;
		} else {
			digitW = 5;
			digitH = 7;
		}

		// x and y mark the bottom-right corner. Digits are drawn from right to left, each clipped
		// to one glyph cell while the strip is shifted left by digit times the width. 305 with
		// type 0 puts 5 at x-8, 0 at x-16 and 3 at x-24.
		int startX = x - digitW;
		int startY = y - digitH;

		// The do-while draws at least one digit, so a value of 0 shows as a single 0.
		do {
			digit = remaining % 10;
			remaining /= 10;

			px = startX - n * digitW;
			int py = startY;

			g.setClip(px, py, digitW, digitH);
			g.drawImage(digitImages[type], px - digit * digitW, py, 0);

			++n;
		} while (remaining > 0);

		g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
	}

	public static void releaseImages() {
		// This needs loadImages to have run, since digitImages is read without a null check.
		for (int i = 0; i < digitImages.length; i++) {
			ShopScreen.digitImages[i] = null;
		}
		ShopScreen.digitImages = null;
		ShopScreen.iconsImage = null;
	}

	public static void loadImages() {
		// The images are static and loaded lazily, so every ShopScreen shares them and later calls
		// reuse them.
		if (ShopScreen.digitImages == null) {
			ShopScreen.digitImages = new Image[2];
			ShopScreen.digitImages[0] = Random.loadImage("/money.png");
			ShopScreen.digitImages[1] = Random.loadImage("/numb.png");
		}
		if (ShopScreen.iconsImage == null) {
			iconsImage = Random.loadImage("/icons.png");
		}
	}
}
