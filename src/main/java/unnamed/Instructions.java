/*
 * Runs a four-page tutorial as a self-animating widget: update advances a scripted demo for the
 * current phase each tick, and paint draws it, both branching on phase. The Next button (id 60)
 * moves phase 0 to 1 to 2 to 4 through onChoice, while phase 3 is entered and left automatically
 * from phase 2; any other choice id returns to the level view. update and paint share the Shark
 * objects and counters such as tick, charge and timeLeft. Score popups are added to the widget
 * manager as FloatingText pairs, and setContainer and detach add and remove the two buttons along
 * with the widget.
 */
package unnamed;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Vector;

import dordenex.DordeNexApplet;

public class Instructions extends Widget implements WidgetListener
{
	/**
	 * Eight-step cycle 0,1,2,3,4,3,2,1 that maps an animation counter to a sprite-strip column, so
	 * the motion runs up and back without a jump.
	 */
	public static final int[] SHARK_FRAMES = {
	0
	,1,2,3,4,3,2,1,
};
	public static final int[] PIRANHA_FRAMES = {
	0
	,1,2,3,4,3,2,1,
};
	/**
	 * Sixteen-step ping-pong over columns 0..7, read through bounceIndex for the image drawn at
	 * (26,200).
	 */
	public static final int[] BOUNCE_FRAMES = {
	0
	,1,2,3,4,5,6,7,7,6,5,4,3,2,1,0,
};
	public DordeNexApplet app;
	public DordeNexGame resources;
	/**
	 * Demo enemy for phase 0; phase 4 reuses this field as the cursor over sharks, so it then
	 * holds the list entry visited last.
	 */
	public Shark shark;
	public Shark piranha;
	public Button nextButton;
	public Button menuButton;
	public BitmapFont font;
	/**
	 * Incremented once per update; the tick % n tests pace each animation from it.
	 */
	public int tick;
	/**
	 * 0 is the sharks page, 1 the piranha page, 2 the typing demo, 3 its time-up pause, 4 the
	 * pulse-gun page.
	 */
	public int phase;
	/**
	 * Air bar width in pixels for phases 2 and 3; 240 is full.
	 */
	public int timeLeft = 240;
	public int bounceIndex;
	public int alpha = 255;
	public int flashAlpha = 0;
	public int pulseOffset;
	public PixelImage meterImage;
	/**
	 * FloatingText widgets held as word, score pairs in the order addScorePopup adds them.
	 */
	public Vector popups = new Vector();
	public Vector sharks = new Vector();
	/**
	 * Charge meter value in the range 0..9000, changed only in phase 4.
	 */
	public long charge;
	/**
	 * firePending requests a pulse on the next phase-4 update; draining then empties the charge
	 * until it reaches 0.
	 */
	public boolean firePending;
	public boolean draining;
	public boolean hitFlash;
	public boolean pulseActive;
	/**
	 * Word shown in phases 2 and 3; charIndex counts how many of its letters are drawn as typed.
	 */
	public String message;
	public int charIndex;
	public int animFrame;
	
	
	public void paint(Graphics2 g) {
		// line records the drawing step reached, so the catch block can log where a failure
		// happened.
		int line = 416;
		int frame;
		final int flh = 10;
		try {
			int x,y;
			g.color = new Color2(0,0,200);
			g.fillRect(0,0,width,height);
			Graphics2 clip;
			// Sprite strips are drawn by clipping to one cell and shifting the whole strip left by
			// column times cell width, so only that column shows.
			frame = BOUNCE_FRAMES[bounceIndex];
			clip = g.copy();
			line=426;clip.clipRect(26,200,46,50);
			line=428;clip.drawImage(resources.images[0],26-46*frame,200);
			
			clip = g.copy();
			// The two clips intersect to a 9-pixel column at x 33 above y 200; animFrame picks
			// which 9-pixel column of the hose strip shows there.
			line=437;clip.clipRect(33,0,9,210);
			line=439;clip.clipRect(0,0,width,200);
			line=441;clip.drawImage(app.resources.hoseImage,33-animFrame*9,0);

			g.font = font;
			g.color = new Color2(255,255,255);
			final int sharkW = 126;
			switch(phase) {
				case 0:
					clip = g.copy();
					if(shark.state == 0) {
						line=457;
						// Example: shark.frame 3 gives SHARK_FRAMES[3] = 3, so the strip shifts
						// 378 pixels left and column 3 shows through the 126x50 clip; images[28]
						// is then drawn from the same cell.
						clip.clipRect((int)shark.x,(int)shark.y,sharkW,50);
						line=459;clip.drawImage(resources.spriteFor(shark),(int)shark.x - sharkW*SHARK_FRAMES[shark.frame],(int)shark.y);
						line=463;clip.drawImageRegion(resources.images[28],(int)shark.x,(int)shark.y,new Rectangle(sharkW*SHARK_FRAMES[shark.frame],0,sharkW,50));
						if(hitFlash) {
							hitFlash = false;
							line=471;g.drawImage(app.resources.muzzleFlashImage,26,200);
						}
						if(shark.typed>0) {
							String word = shark.word;
							// typed letters in green, the rest in white
							g.font = resources.sharkFont;
							g.setColor(new Color(0,255,0));
							// The full word is centred on the shark's middle (x + 63, then 5
							// left); the untyped rest starts where the typed prefix's width ends,
							// so the two colours read as one word.
							g.drawString(word.substring(0,shark.typed),(int)shark.x + sharkW/2 - g.font.stringWidth(word)/2 - 5,(int)shark.y+28);
							g.font = resources.sharkFont;
							g.setColor(new Color(254,254,254));
							g.drawString(word.substring(shark.typed),(int)shark.x + g.font.stringWidth(word.substring(0,shark.typed)) + sharkW/2 - g.font.stringWidth(word)/2 - 5,(int)shark.y+28);
						} else {
							String word = shark.word;
							g.font = resources.sharkFont;
							g.setColor(new Color(254,254,254));
							g.drawString(word,(int)shark.x + sharkW/2 - app.resources.sharkFont.stringWidth(word)/2 - 5,(int)shark.y+28);
						}
					} else if(shark.state == 3) {
						// State 3 toggles frame between 0 and 1: frame 0 shows strip column 2 and
						// frame 1 swaps in images[5], which makes the image flicker.
						if(shark.frame == 0) {
							line=505;clip.clipRect((int)shark.x,(int)shark.y,sharkW,95);
							line=507;clip.drawImage(resources.spriteFor(shark),(int)shark.x-2*sharkW,(int)shark.y);
						} else {
							line=514;g.drawImage(resources.images[5],(int)shark.x,(int)shark.y);
						}
					} else {
						// Other states, such as rising state 4, use frame directly as the column
						// (0..15) with a 95-pixel-tall clip.
						line=520;clip.clipRect((int)shark.x,(int)shark.y,sharkW,95);
						line=522;clip.drawImage(resources.spriteFor(shark),(int)shark.x-shark.frame*sharkW,(int)shark.y);
					}
					// instruction text
					g.font = font;
					g.color = new Color2(255,255,255);
					drawCenteredText(g,g.font.height-flh,"Type the letters on the sharks to kill them.");
					drawCenteredText(g,g.font.height*2-flh,"Every keypress stuns them with a blast from your pulse gun.");
					break;
				case 4:
					// Same per-state drawing as phase 0, for each shark in the list, but without
					// the typed-letter colouring.
					for(int i=0;i<sharks.size();i++) {
						clip = g.copy();
						shark = (Shark)sharks.elementAt(i);
						if(shark.state == 0) {
							line=549;clip.clipRect((int)shark.x,(int)shark.y,sharkW,50);
							line=551;clip.drawImage(resources.spriteFor(shark),(int)shark.x - sharkW*SHARK_FRAMES[shark.frame],(int)shark.y);
							line=555;clip.drawImageRegion(resources.images[28],(int)shark.x,(int)shark.y,new Rectangle(sharkW*SHARK_FRAMES[shark.frame],0,sharkW,50));
							String word = shark.word;
							g.font = resources.sharkFont;
							g.setColor(new Color(254,254,254));
							g.drawString(word,(int)shark.x + sharkW/2 - app.resources.sharkFont.stringWidth(word)/2 - 5,(int)shark.y+28);
						} else if(shark.state == 3) {
							if(shark.frame == 0) {
								line=573;clip.clipRect((int)shark.x,(int)shark.y,sharkW,95);
								line=575;clip.drawImage(resources.spriteFor(shark),(int)shark.x-2*sharkW,(int)shark.y);
							} else {
								line=582;g.drawImage(resources.images[5],(int)shark.x,(int)shark.y);
							}
						} else {
							line=588;clip.clipRect((int)shark.x,(int)shark.y,sharkW,95);
							line=590;clip.drawImage(resources.spriteFor(shark),(int)shark.x-shark.frame*sharkW,(int)shark.y);
						}
					}

					if(pulseActive) {
						x = app.resources.empWaveImage.width;
						y = app.resources.empWaveImage.height;
						line=601;g.drawImageRect(app.resources.empWaveImage,new Rectangle(pulseOffset,0,x,y*2),new Rectangle(0,0,x,y));
					}
					// flashAlpha is set to 255 on firing and fades by 15 per update, so the white
					// overlay lasts 17 updates; at 0 it is still drawn, fully transparent.
					if(flashAlpha >= 0) {
						g.color = new Color2(255,255,255,flashAlpha);
						g.fillRect(0,0,width,height);
					}
					// charge meter: filled part, then the empty remainder
					int dx = (int)(charge / 9000.0 * (174-91));
					g.color = new Color2(255,255,0);
					g.fillRect(251,266,dx,14);
					g.color = new Color2(0,0,0);
					g.fillRect(251+dx,266,84-dx,14);
					line=618;g.drawImage(meterImage,47+103,20+240);
					// Equality holds because update clamps a full meter to exactly 9000.
					if(charge == 9000) {
						line=623;g.drawImage(resources.images[35],47+108,20+245);
					}
					// instruction text
					g.font = font;
					g.color = new Color2(255,255,255);
					drawCenteredText(g,g.font.height-flh,"At the bottom is a cutout of your charge meter from the");
					drawCenteredText(g,g.font.height*2-flh,"status bar, visible in game.  Over time it fills up");
					drawCenteredText(g,g.font.height*3-flh,"automatically.  When the meter says \"READY\", press");
					drawCenteredText(g,g.font.height*4-flh,"ENTER to fire a pulse that blasts your enemies!");
					break;
				case 1:
					// Piranha cells are 50 pixels wide; while swimming, PIRANHA_FRAMES maps frame
					// to a column, otherwise frame is used as the column directly.
					if(piranha.state == 0) {
						line=644;g.drawImageRegion(resources.spriteFor(piranha),(int)piranha.x,(int)piranha.y,new Rectangle(PIRANHA_FRAMES[piranha.frame]*50,0,50,50));
						g.font = resources.sharkFont;
						g.setColor(new Color(255,255,255));
						g.drawString(piranha.word,(int)piranha.x+20 - g.font.stringWidth(piranha.word)/2,(int)piranha.y+28);
					} else {
						g.drawImageRegion(resources.spriteFor(piranha),(int)piranha.x,(int)piranha.y,new Rectangle(piranha.frame*50,0,50,50));
					}
					// instruction text
					g.font = font;
					g.color = new Color2(255,255,255);
					drawCenteredText(g,g.font.height-flh,"Quickly type the letter on the piranha!");
					drawCenteredText(g,g.font.height*2-flh,"By themselves, piranhas aren't threatening. But in groups,");
					drawCenteredText(g,g.font.height*3-flh,"they can be deadly, so be prepared.");
					break;
				case 2:
				case 3:
					g.font = resources.mapFont;
					// frame is reused here to hold the width of images[25], which is centred on
					// the applet width.
					frame = resources.images[25].getWidth();
					x = app.appWidth/2-frame/2;
					line=670;g.drawImage(resources.images[25],x,100);
					// remaining air
					g.color = new Color2(0,255,0,alpha);
					// Bar width equals timeLeft, so it shrinks by 2 pixels each time update lowers
					// the air.
					g.fillRect(x+19,107,timeLeft,15);
					// message is centred using its full width; the typed prefix is green and the
					// rest follows at the prefix's width.
					int sx = width/2 - g.font.stringWidth(message)/2+5;
					g.setColor(new Color(0,255,0));
					g.drawString(message.substring(0,charIndex),sx,195);
					g.setColor(new Color(255,255,255));
					g.drawString(message.substring(charIndex),sx + g.font.stringWidth(message.substring(0,charIndex)),195);

					// instruction text
					g.font = font;
					g.color = new Color2(255,255,255);
					drawCenteredText(g,g.font.height-flh,"Type as many words as you can before you run out of air and");
					drawCenteredText(g,g.font.height*2-flh,"have to return to the surface! The more you type, the more");
					drawCenteredText(g,g.font.height*3-flh,"points you get and the closer you come to gaining extra lives.");
					break;
			}
		}
		catch(Exception e) {
			app.logDebug("line = "+line);
			app.logError("Instructions.Draw: line = "+line,e.toString());
		}
	}
	
	/**
	 * Removes the buttons along with this widget; nextButton is null once phase 4 has removed it,
	 * hence the check.
	 */
	public void detach(WidgetContainer c)
	{
		super.detach(c);
		if(nextButton != null) c.removeWidget(nextButton);
		c.removeWidget(menuButton);
	}
	public void update()
	{
		tick++;
		// popups rise until y 100, then the word and its score hide together
		Widget f;
		// Each visible popup rises one pixel per update while posY is at least 100; the first one
		// to stop also hides element i+1, which for a word is its score, so the pair disappears
		// together.
		for(int i=0;i<popups.size();i++) {
			f = (FloatingText)popups.elementAt(i);
			if(f.posY >= 100 && f.visible) {
				f.posY--;
			} else {
				if(f.visible) {
					f.visible = false;
					((FloatingText)popups.elementAt(i+1)).visible = false;
				}
			}
		}
		// advance animation
		if(tick % 8 == 0) {
			// animFrame cycles 0..7, one step every 8 ticks, and selects the hose column in paint.
			animFrame++;
			animFrame %= 8;
		}
		if(phase == 0) {
				// Phase 0 script: the shark swims left 1 px per tick, and every 25 ticks, once it
				// is fully inside the widget (x < width - 126), one letter is typed.
				if(shark.state == 0) {
					shark.x -= 1;
					if(tick % 6 == 0) {
						shark.frame++;
						shark.frame %= SHARK_FRAMES.length;
					}
					if(tick % 25 == 0) {
						if(shark.x<width-126) {
							if(shark.typed < shark.word.length()) {
								// Each typed letter sets hitFlash, which paint shows once and
								// clears, and pushes the shark back 5 px; DANGER takes six such
								// steps before the seventh finishes it.
								hitFlash = true;
								app.playSound(5);
								shark.typed++;
								shark.x += 5;
							} else {
								app.playSound(4);
								// After the last letter, state 3 holds for 25 updates; then state
								// 4 rises 2 px per update until y reaches -50, and a fresh DANGER
								// shark restarts the demo at the right edge.
								shark.state = 3;
								shark.timer = 25;
							}
						}
					}
				} else if(shark.state == 3) {
					if(shark.timer > 0) {
						shark.timer--;
						if(tick % 3 == 0) {
							shark.frame++;
							shark.frame %= 2;
						}
					} else {
						shark.state = 4;
					}
				} else if(shark.state == 4) {
					if(shark.y > -50) {
						shark.y -= 2;
						if(tick % 2 == 0 && shark.frame < 15) {
							shark.frame++;
						}
					} else {
						shark = new Shark();
						shark.word = "DANGER";
						shark.x = app.appWidth;
						shark.y = 200;
						shark.state = 0;
					}
				}
		}
		else if(phase == 1) {
			if(piranha.state == 0) {
				if(tick % 6 == 0) {
					piranha.frame++;
					piranha.frame %= PIRANHA_FRAMES.length;
				}
				piranha.x -= 2;
				// The piranha is cleared automatically once it crosses the middle: typed = 1 marks
				// its single letter done, and it goes straight to rising state 4, then respawns as
				// kind 2.
				if(piranha.x < width/2) {
					app.playSound(4);
					piranha.typed = 1;
					piranha.state = 4;
					piranha.frame = 0;
				}
			} else {
				if(piranha.y > -50) {
					piranha.y -= 2;
					if(tick % 2 == 0 && piranha.frame < 15) {
						piranha.frame++;
					}
				} else {
					piranha = new Shark();
					piranha.word = "P";
					piranha.x = app.appWidth;
					piranha.y = 200;
					piranha.state = 0;
					piranha.kind = 2;
				}
			}
		}
		else if(phase == 2) {
			// Phase 2 script: every 5 ticks the air drops by 2, so 240 lasts 120 steps, or 600
			// ticks; the 25-tick test can sit inside the 5-tick one because every multiple of 25
			// is also a multiple of 5.
			if(tick % 5 == 0) {
				timeLeft -= 2;
				if(timeLeft <= 0) {
					phase = 3;
				}
				if(tick % 25 == 0) {
					// One letter is typed per 25 ticks; a finished word adds a score popup and
					// moves on through LEMURS, ARE, MONKEYS, TOOLATE!. TOOLATE! matches no branch,
					// so it stays complete until the air runs out.
					if(charIndex < message.length()) {
						charIndex++;
						app.playSound(5);
					} else {
						if(message.equals("MONKEYS")) {
							app.playSound(17);
							addScorePopup();
							charIndex = 0;
							message = "TOOLATE!";
						} else if(message.equals("LEMURS")) {
							addScorePopup();
							charIndex = 0;
							message = "ARE";
							app.playSound(15);
						} else if(message.equals("ARE")) {
							app.playSound(16);
							addScorePopup();
							charIndex = 0;
							message = "MONKEYS";
						}
					}
				}
			}
		}
		else if(phase == 3) {
			// Time-up pause: message and bar are reset every tick, and when tick next reaches a
			// multiple of 300 the demo restarts at LEMURS with full air.
			charIndex = 0;
			message = "Time is up!";
			timeLeft = 0;
			if(tick % 300 == 0) {
				phase = 2;
				message = "LEMURS";
				timeLeft = 240;
				charIndex = 0;
			}
		}
		else if(phase == 4) {
			// Charge rises 50 per update, filling from 0 to 9000 in 180 updates, and the clamp
			// keeps it at exactly 9000 for paint's READY test.
			charge += 50;
			if(charge >= 9000) {
				charge = 9000;
			}

			// A shark crossing mid-width sets firePending, and the pulse fires one update later:
			// the wave resets to 25 and the flash and drain start.
			if(firePending) {
				firePending = false;
				pulseActive = true;
				pulseOffset = 25;
				flashAlpha = 255;
				draining = true;
				app.playSound(13);
			}
			if(draining) {
				// While draining, the net change is -150 per update after the +50 above, so a full
				// 9000 empties in 60 updates.
				charge -= 200;
				if(charge <= 0) {
					charge = 0;
					draining = false;
				}
			}
			if(pulseActive) {
				flashAlpha -= 15;
				if(flashAlpha <= 0) {
					flashAlpha = 0;
				}
				// The wave advances 8 px per update and stops, reset to 25, once it passes width.
				pulseOffset+=8;
				if(pulseOffset > width)
				{
					pulseActive = false;
					pulseOffset = 25;
				}
			}
			// deadCount counts only state-4 sharks that have risen to y -100 or above it; when
			// that covers every shark, the list is refilled with the same three sharks the Next
			// button creates.
			int deadCount = 0;
			for(int i=0;i<sharks.size();i++) {
				shark = (Shark)sharks.elementAt(i);
				if(shark.state == 0) {
					shark.x -= 1;
					if(tick % 6 == 0) {
						shark.frame++;
						shark.frame %= SHARK_FRAMES.length;
					}
					// firePending is set only when no pulse is travelling, so a crossing shark
					// cannot restart a pulse already in flight.
					if(shark.x <= width/2 && !pulseActive) {
						firePending = true;
					}
					// The wave position doubles as the hit line: a swimming shark at or left of
					// pulseOffset is hit and held in state 3 for 30 updates.
					if(shark.x <= pulseOffset) {
						shark.timer = 30;
						shark.state = 3;
					}
				} else if(shark.state == 3) {
					if(shark.timer > 0) {
						shark.timer--;
						if(tick % 3 == 0) {
							shark.frame++;
							shark.frame %= 2;
						}
					} else {
						shark.state = 4;
					}
				} else if(shark.state == 4) {
					if(shark.y > -100) {
						shark.y -= 2;
						if(tick % 2 == 0 && shark.frame < 15) {
							shark.frame++;
						}
					} else {
						deadCount++;
					}
				}
			}
			if(deadCount == sharks.size()) {
				sharks.removeAllElements();
				shark = new Shark();
				shark.word = "MIKA";
				shark.x = app.appWidth;
				shark.y = 120;
				shark.state = 0;
				sharks.addElement(shark);
				shark = new Shark();
				shark.word = "DORAN";
				shark.x = app.appWidth;
				shark.y = 160;
				shark.state = 0;
				sharks.addElement(shark);
				shark = new Shark();
				shark.word = "GAMECO";
				shark.x = app.appWidth;
				shark.y = 200;
				shark.state = 0;
				sharks.addElement(shark);
			}
		}
		// Redraw is requested after every update, whatever the phase.
		requestRedraw();
	}
	
	public Instructions(DordeNexApplet app)
	{
		super(app.widgetManager);
		
		this.app = app;
		resources = this.app.resources;

		// Both demo enemies start swimming (state 0) at the right edge at y 200; the piranha
		// differs only in the word P and kind 2.
		this.shark = new Shark();
		shark.word = "DANGER";
		shark.x = app.appWidth;
		shark.y = 200;
		shark.state = 0;
		piranha = new Shark();
		piranha.word = "P";
		piranha.x = app.appWidth;
		piranha.y = 200;
		piranha.state = 0;
		piranha.kind = 2;
		
		// next button
		nextButton = new MenuButton(app.widgetManager,60,this);
		nextButton.setBounds(320,260,110,25);
		nextButton.text = "Next (1 of 4)";
		nextButton.customCursor = true;
		// main menu button
		menuButton = new MenuButton(app.widgetManager,61,this);
		menuButton.setBounds(10,260,110,25);
		menuButton.text = "Main Menu";
		menuButton.customCursor = true;
		
		// pulseOffset starts at 25, the same value each finished pulse resets to.
		pulseOffset = 25;
		// meterImage and font are built once here and reused by paint on every frame.
		meterImage = resources.createSprite(resources.images[12],116,0,194,27,null);
		font = app.createFont("SansSerif",1,12);
	}
	
	public void onMenuSelected(int id)
	{
	}
	
	/**
	 * Id 60 advances the page and relabels the button; any other id, such as 61 from Main Menu,
	 * calls app.resetLevelView().
	 */
	public void onChoice(int id)
	{
		if(id == 60) {
			if(phase == 0) {
				phase = 1;
				nextButton.text = "Next (2 of 4)";
			} else if(phase == 1) {
				phase = 2;
				nextButton.text = "Next (3 of 4)";
				message = "LEMURS";
			} else if(phase == 2) {
				// Phase 2 jumps straight to 4, skipping 3; the Next button is removed and nulled
				// because this is the last page, and the charge, the flash and three sharks at
				// staggered heights are reset.
				phase = 4;
				container.removeWidget(nextButton);
				nextButton = null;
				sharks.removeAllElements();
				flashAlpha = 0;
				charge = 0;
				shark = new Shark();
				shark.word = "MIKA";
				shark.x = app.appWidth;
				shark.y = 120;
				shark.state = 0;
				sharks.addElement(shark);
				shark = new Shark();
				shark.word = "DORAN";
				shark.x = app.appWidth;
				shark.y = 160;
				shark.state = 0;
				sharks.addElement(shark);
				shark = new Shark();
				shark.word = "GAMECO";
				shark.x = app.appWidth;
				shark.y = 200;
				shark.state = 0;
				sharks.addElement(shark);
				pulseOffset = 25;
			}
		} else {
			app.resetLevelView();
		}
	}
	
	public void onHidden(int id)
	{
		
	}
	
	public void onReleased(int id)
	{
		
	}
	
	public void onShown(int id)
	{
	
	}
	
	/**
	 * Score is 50 per letter, e.g. LEMURS gives +300 pts; x is random from 75 up to the point
	 * where the word, measured in mapFont, still fits inside width with a 50 px margin.
	 */
	public void addScorePopup() {
		String score = Integer.toString(message.length()*50);
		final int ItemX = 75;
		final int ItemY = 185;
		int x = ItemX + (int)(Math.random()*(width-resources.mapFont.stringWidth(message)-50-ItemX));
		int y = ItemY;
		// The word sits one line above its score. Both are added to popups as a pair, in this
		// order, and also to app.widgetManager.
		Widget wordf = new FloatingText(app,message,x,y-app.resources.maxHeight,100,2);
		Widget scoref = new FloatingText(app,"+"+score+" pts",x,y,100,2);
		scoref.visible = true;
		wordf.visible = true;
		popups.addElement(wordf);
		popups.addElement(scoref);
		app.widgetManager.addWidget(wordf);
		app.widgetManager.addWidget(scoref);
	}
	
	/**
	 * Adds both buttons to the same container as this widget; detach undoes this.
	 */
	public void setContainer(WidgetContainer c)
	{
		super.setContainer(c);
		c.addWidget(nextButton);
		c.addWidget(menuButton);
	}
} // end class
