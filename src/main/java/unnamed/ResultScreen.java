/*
 * Shows the end-of-round results panel with score, level, elapsed time, words per minute, accuracy
 * and rank, all read from public fields that callers set before it is painted. The constructor
 * builds two menu buttons with IDs 728 and 7283 and names this panel as their listener, so their
 * clicks come back to onChoice. setContainer and detach add and remove those buttons along with
 * the panel. onChoice clears the applet's per-round vectors, then either restarts the game at an
 * adjusted difficulty or sends the applet back to a level transition.
 */
package unnamed;

import java.awt.Rectangle;
import java.util.Vector;


import dordenex.DordeNexApplet;

public class ResultScreen extends Widget implements WidgetListener {

	public BitmapFont font;
	public DordeNexGame resources;
	public int accuracy;
	public int wordsPerMinute;
	public int elapsedSeconds;
	public int score;
	public int level;
	public Button replayButton;
	public Button newDifficultyButton;
	public DordeNexApplet applet;
	public boolean statsUnavailable;
	
	@Override
	public void detach (WidgetContainer curContainer) {
		super.detach(curContainer);
		curContainer.removeWidget(this.replayButton);
		curContainer.removeWidget(this.newDifficultyButton);
	}
	
	@Override
	public void onShown (int id) {
		
	}
	
	@Override
	public void onHidden (int id) {
		
	}
	
	@Override
	public void paint (Graphics2 g) {

		// Splits elapsedSeconds into whole minutes and leftover seconds; for example 125 gives 2
		// minutes and 5 seconds, drawn below as 2:05.
		final int secondsLeft = elapsedSeconds%60;
		final int minutesLeft = elapsedSeconds/60;
		

		// Panel border and background
		g.color = new Color2(0,0,0,255);
		g.fillRect(65, 52, 305, 193);
		g.color = new Color2(0, 15, 98, 255);
		g.fillRect(71, 58, 293, 181);
		
		g.drawImageRegion( this.resources.images[30] , 92, 20, new Rectangle(70, 60, 250, 50));
		
		g.color = new Color2(255,255,255);
		g.font = this.font;

		g.drawString("Score: " , 79, 95 );
		g.drawString("Level: " , 187, 95 );
		g.drawString("Time: " , 281, 95 );
		
		g.drawString("Words Per Minute: " , 79, 125 );
		g.drawString(" Accuracy: " , 247, 125 );
		
		g.color = new Color2(255, 206, 120);
		g.drawString( "" + this.score , 79 + this.font.stringWidth("Score: "), 95 );
		
		// The level shown is this.level minus the applet's difficulty; for example level 7 at
		// difficulty 2 shows 5.
		g.drawString( "" + (this.level - this.applet.difficulty) , 187 + this.font.stringWidth("Level: "), 95 );
		
		String caseFix;
		
		// Pads single-digit seconds with a leading zero, so 5 seconds reads 05 and not 5.
		if ( secondsLeft < 10 ) {
			caseFix = "0" + secondsLeft;
		} else {
			caseFix = "" + secondsLeft;
		}
		
		this.applet.level.drawAligned(g, "" + minutesLeft + ":" + caseFix, 65, 95, 293, 1);
		
		// The words per minute shown are 0.75 of wordsPerMinute, truncated. For example, 201
		// gives 150.
		String wppStr = "" + (int)( this.wordsPerMinute * 0.75 );
		
		// When statsUnavailable is set, both words per minute and accuracy show N/A in place of
		// their computed numbers.
		if ( this.statsUnavailable == true ) {
			wppStr = "N/A";
		}
		
		g.drawString( wppStr , 79 + this.font.stringWidth("Words Per Minute: "), 125 );
		
		String accuracyResult = "" + this.accuracy + "%";
		
		if ( this.statsUnavailable == true ) {
			accuracyResult = "N/A";
		}
		
		this.applet.level.drawAligned(g, accuracyResult , 65, 125, 293, 1);
		
		// Draw score rank
		String rankString = this.applet.rankFor(score);
		int nextMilestone = this.applet.nextMilestone(score);
		g.color = new Color2(27, 244, 252);
		// The label is aligned against a width reduced by the rank string's pixel width, so its
		// position shifts with the length of the rank text.
		this.applet.level.drawAligned(g, "Rank: " , 0, 155, 428 - this.font.stringWidth(rankString) , 0);
		
		
		g.color = new Color2(255,255,255);
		this.applet.level.drawAligned(g, rankString , 25, 155, 428 , 0);
		
		g.color = new Color2(11,167,193);
		this.applet.level.drawCenteredText(g, 165, "Next Rank at " + nextMilestone + " pts");
		
	}
	
	public ResultScreen(DordeNexGame resources, BitmapFont prerenderedFont, DordeNexApplet app) {
		super( app.widgetManager);
		
		this.applet = app;
		this.resources = resources;
		this.font = prerenderedFont;
		
		// onChoice checks for ID 728 to replay, and passing this as the listener sends the
		// button's events back to this panel.
		this.replayButton = new MenuButton( this.applet.widgetManager, 728, this);
		
		replayButton.visible = true;
		replayButton.disabled = false;
		
		replayButton.setBounds(74, 183, 287, 25);
		
		replayButton.text = "CLICK TO PLAY THIS DIFFICULTY AGAIN";
		
		// Seven rows of three values, each from 0 to 255, built once and given to both buttons
		// through setColors.
		int[][] hitboxDef = new int[7][];
		
		int i = 0;
		
		do { hitboxDef[i] = new int[3];
		
			++i;
		} while ( i < 7  );
		
		hitboxDef[0][0] = 0;
		hitboxDef[0][1] = 15;
		hitboxDef[0][2] = 98;
		
		hitboxDef[1][0] = 0;
		hitboxDef[1][1] = 88;
		hitboxDef[1][2] = 186;
		
		hitboxDef[2][0] = 0;
		hitboxDef[2][1] = 88;
		hitboxDef[2][2] = 200;
		
		hitboxDef[3][0] = 0;
		hitboxDef[3][1] = 88;
		hitboxDef[3][2] = 240;
		
		hitboxDef[4][0] = 28;
		hitboxDef[4][1] = 246;
		hitboxDef[4][2] = 254;
		
		hitboxDef[5][0] = 255;
		hitboxDef[5][1] = 255;
		hitboxDef[5][2] = 255;
		
		hitboxDef[6][0] = 255;
		hitboxDef[6][1] = 255;
		hitboxDef[6][2] = 255;
		
		
		replayButton.customCursor = true;
		replayButton.setColors( hitboxDef );

		
		// onChoice takes the new-difficulty branch for ID 7283; this button has the same size as
		// the replay button and sits just below it at y 210.
		this.newDifficultyButton = new MenuButton( this.applet.widgetManager, 7283, this);
		
		newDifficultyButton.visible = true;
		newDifficultyButton.disabled = false;
		
		newDifficultyButton.setBounds(74, 210, 287, 25);
		
		newDifficultyButton.text = "CLICK TO PLAY AT A NEW DIFFICULTY";
		
		
		newDifficultyButton.customCursor = true;
		newDifficultyButton.setColors( hitboxDef );
		
		
	}
	
	@Override
	public void onChoice (int id) {
		
		// Replay calls onLevelEnd first, then swaps each per-round vector for an empty one. Any
		// map screen is hidden, disabled, removed from the widget manager and dropped before the
		// game restarts.
		if (id == 728 ) {
			this.applet.pauseButton.setDisabled(false);
			this.applet.logDebug("" + (this.applet.level.levelIndex+1));
			this.applet.onLevelEnd( false , false);
			this.applet.activeSharks = new Vector<>();
			this.applet.lostSharks = new Vector<>();
			this.applet.killedSharks = new Vector<>();
			this.applet.bombs = new Vector<>();
			this.applet.roundLog = new Vector<>();
			this.applet.roundHistory = new Vector<>();
			this.applet.roundExtras = new Vector<>();
			this.applet.extraWords = new Vector<>();
			this.applet.levelStarted = false;
			this.applet.levelTransition = false;
			if ( this.applet.mapScreen != null ) {
				this.applet.mapScreen.setVisible(false);
				this.applet.mapScreen.disabled = true;
				this.applet.widgetManager.removeWidget( this.applet.mapScreen );
				this.applet.mapScreen = null;
				
			}
			
			// Difficulty is set to speedFactor minus one before restartGame runs; for example a
			// speedFactor of 3 sets difficulty 2.
			this.applet.setDifficulty(this.applet.speedFactor - 1);
			this.applet.restartGame();
			
		}
		
		 else if ( id == 7283 ) {
			// New difficulty does the same cleanup as replay, but sets levelTransition to true and
			// calls resetLevelView in place of a restart, and it does not change the difficulty.
			this.applet.pauseButton.setDisabled(false);
			this.applet.logDebug("" + (this.applet.level.levelIndex+1));
			this.applet.onLevelEnd( false , false);
			this.applet.activeSharks = new Vector<>();
			this.applet.lostSharks = new Vector<>();
			this.applet.killedSharks = new Vector<>();
			this.applet.bombs = new Vector<>();
			this.applet.roundLog = new Vector<>();
			this.applet.roundHistory = new Vector<>();
			this.applet.roundExtras = new Vector<>();
			this.applet.extraWords = new Vector<>();
			if ( this.applet.mapScreen != null ) {
				this.applet.mapScreen.setVisible(false);
				this.applet.mapScreen.disabled = true;
				this.applet.widgetManager.removeWidget( this.applet.mapScreen );
				this.applet.mapScreen = null;
				
			}
			this.applet.levelStarted = false;
			this.applet.levelTransition = true;
			this.applet.resetLevelView();
		}
		
	}
	
	@Override
	public void onMenuSelected (int id) {
		// Plays sound 7 for any ID, so both buttons sound the same.
		this.applet.playSound(7);
	}
	
	@Override
	public void onReleased (int id) {
	}
	
	@Override
	public void setContainer( WidgetContainer curContainer ) {
		super.setContainer( curContainer );
		// Adds both buttons to the same container as the panel. detach removes them again, so the
		// two methods must stay paired.
		curContainer.addWidget(replayButton);
		curContainer.addWidget(this.newDifficultyButton);
	}

}
