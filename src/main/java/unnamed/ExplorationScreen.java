package unnamed;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import dordenex.DordeNexApplet;

/**
 * Map screen between levels. It reveals a dotted trail toward the current waypoint, or shows the
 * Bermuda Triangle page once levelNumber exceeds 16-difficulty, the count of waypoints left after
 * trimming.
 */
public class ExplorationScreen extends Widget implements WidgetListener {

  public SharkBoard board;

  // The level number, corresponding to the waypoints
  public int levelNumber;

  // Points along the way between levels
  public Vector trailPoints;

  public int animFrame;
  public int offset;
  public int spacing;

  // Map points
  public Vector waypoints;

  public int maxSteps;
  public int returnCount;
  public int revealedPoints;
  public boolean alphaRising;
  public int alpha;
  public DordeNexApplet applet;

  public boolean skipNextStep;
  public int score;
  public boolean outOfBounds;
  public int lostSoundCount;
  public boolean needToPlayFoundSound;
  public long startTime;
  public MersenneTwister random;
  public boolean initialized;

  public ExplorationScreen(DordeNexApplet applet) {
    trailPoints = new Vector();
    waypoints = new Vector();
    this.applet = applet;
    board = applet.level;
    // Seeds from the low 32 bits of the clock.
    random = new MersenneTwister((int)System.currentTimeMillis());
    // Sixteen waypoints. startLevel drops the first applet.difficulty of them once, so index 0 is
    // the start for that difficulty.
    waypoints.addElement(new Point(27,60));
    waypoints.addElement(new Point(95,45));
    waypoints.addElement(new Point(138,83));
    waypoints.addElement(new Point(172,125));
    waypoints.addElement(new Point(172,165));
    waypoints.addElement(new Point(133,189));
    waypoints.addElement(new Point(171,217));
    waypoints.addElement(new Point(233,185));
    waypoints.addElement(new Point(244,133));
    waypoints.addElement(new Point(219, 82));
    waypoints.addElement(new Point(303, 83));
    waypoints.addElement(new Point(304, 128));
    waypoints.addElement(new Point(300, 176));
    waypoints.addElement(new Point(318, 234));
    waypoints.addElement(new Point(365, 159));
    waypoints.addElement(new Point(348, 112));
  }

  public int stepIndex;
  public long lastTick;

  /**
   * Called every tick. Levels 1 and below have no previous waypoint, so there is no segment to
   * walk.
   */
  public void update() {
    if (levelNumber <= 1)
      return;
    if (disabled) {
      return;
    }

    // Swaps a 320-high triangle image for its reflection. The height test decides whether this
    // runs again on later ticks.
    if (this.applet.resources.bermTriangle.isLoaded() && this.applet.resources.bermTriangle.height == 320) {
      this.applet.resources.bermTriangle = this.applet.resources.createReflection(this.applet.resources.bermTriangle);
    }
    if (levelNumber <= 16-applet.difficulty && outOfBounds) {
      // 20*250 ms is 5 seconds, counted from the first tick the trail ran past its end. No warning
      // is shown while a dialog is open.
      if (System.currentTimeMillis() - startTime >= 20*250) { // if lost for more than 5 seconds
        if (applet.inputDialog == null && applet.dialog == null) {
          disabled = true; // disable input
          visible = false;
          applet.showLevelIntro();
          return;
        }
      }
    }
    else {
      if (levelNumber > 16-applet.difficulty) {
        if (applet.inputDialog == null && applet.dialog == null) {
          // On Bermuda levels the warning follows 6 seconds (20*300 ms) after startLevel set
          // startTime.
          if (System.currentTimeMillis() - startTime >= 20*300) {
            disabled = true; // disable input
            visible = false;
            applet.showLevelIntro();
            return;
          }
        }
      }
    }
    // While either Bermuda image is unloaded, the level starts at once, as after the timed wait.
    if (levelNumber > 16-applet.difficulty && (applet.resources.bermTriangle.isLoaded() == false || applet.resources.bermBackground.isLoaded() == false)) {      
      disabled = true; // disable input
      visible = false;
      applet.showLevelIntro();
      return;
    }
    // Starting from 255, alpha bounces between 149 and 255 in steps of 2. It rises until it passes
    // 255, then falls until it drops below 150.
    if (alphaRising) {
      alpha += 2;
      if (alpha > 255) {
        alpha = 255;
        alphaRising = false;
      }
    }
    else {
      alpha -= 2;
      if (alpha < 150) {
        alphaRising = true;
      }
    }
    if (needToPlayFoundSound) {
      applet.playSound(14);
      needToPlayFoundSound = false;
    }    

    // Move the ship along the steps between two levels
    if (levelNumber <= 16-applet.difficulty) {
      // Computes the whole segment in one tick. Both ends get +8, so the trail runs through ship
      // centres while distances stay unchanged.
      while (moving) {
        Point point1 = new Point((Point)waypoints.elementAt(levelNumber-2));
        Point point2 = new Point((Point)waypoints.elementAt(levelNumber-1));
        point1.x += 8; // compensate for the center of the ship
        point1.y += 8;
        point2.x += 8;
        point2.y += 8;
        // One step per 8 px. (27,60) to (95,45) is about 69.6 px, so 8 steps. Steps 1 to 7 give
        // points, step 1 is skipped, and the last added point is dropped, leaving 5.
        int spaceBetween = (int)(Math.sqrt((point2.x - point1.x)*(point2.x - point1.x) + (point2.y - point1.y)*(point2.y - point1.y))/8);
        stepIndex++;
        if (stepIndex >= spaceBetween) {
          stepIndex--;
          moving = false;
          // trailPoints must be nonempty here. Points from earlier levels stay in the list.
          trailPoints.removeElementAt(trailPoints.size()-1); // drop the last trail point
          continue;
        }
        Point point = new Point();
        point.x = point1.x + (point2.x - point1.x)*stepIndex/spaceBetween;
        point.y = point1.y + (point2.y - point1.y)*stepIndex/spaceBetween;
        if (skipNextStep) { // the first step of a level is not recorded
          skipNextStep = false;
          continue;
        }
        if (moving) {
          trailPoints.addElement(new Point(point));
        }
      }     
      // Every 500 ms one more trail point is revealed. Passing the end clamps revealedPoints and marks
      // the ship lost.
      if (System.currentTimeMillis() - lastTick >= 1000/2) {
        lastTick = System.currentTimeMillis();        
        requestRedraw(); // show the new trail point or the lost mark
        if (++revealedPoints > trailPoints.size()) {
          // Sound 8 plays at most three times per level. startLevel resets lostSoundCount.
          if (++lostSoundCount <= 3) {
            applet.playSound(8);        
          }
          if (!outOfBounds) {
            startTime = System.currentTimeMillis(); // reset time only if the ship was in bounds previously
          }
          outOfBounds = true;
          --revealedPoints; // limit revealedPoints to the points on the map
        }
        else {
          applet.playSound(12);
        }
      }
    }
  }

  // Paint the map image, based on the player level, and the mission in a text box
  public void paint(Graphics2 g) {
    if (!visible) {
      return;
    }
    if (levelNumber <= 16-applet.difficulty) {
      g.drawImage(applet.resources.mapBackground, 0, 0); // draw the loaded map image
    }
    else {
      if (this.applet.resources.bermBackground.isLoaded()) {
        g.drawImage(this.applet.resources.bermBackground, 0, 0);
      }
    }
    g.color = new Color2(0,0,0,128);
    g.fillRect(0, 0, width, 30);
    g.font = applet.resources.mapFont;
    g.color = new Color2(255,255,255);
    g.drawString("Level " + levelNumber, 10, 15);
    g.drawString("Exploring new dive site...", 230, 15);

    // Put the ship at every level
    if (levelNumber <= 16-applet.difficulty) {
      // revealedPoints never exceeds trailPoints.size() because update clamps it.
      for (int i=0;i<revealedPoints;i++) {
        Point point = (Point)trailPoints.elementAt(i);
        g.drawImage(applet.resources.pointImage, point.x, point.y);
      }
      for (int i=0;i<levelNumber;i++) {
        Point point = (Point)waypoints.elementAt(i);
        if (i + 1 >= levelNumber) { // current position
          g.drawImage(applet.resources.mapShipReflection, point.x, point.y);
        }
        else { // earlier positions are outlined
          // outlined is set only around this draw, so later draws are plain.
          g.outlined = true;
          g.color = new Color2(0, 0, 0, 255);
          g.drawImage(applet.resources.mapShipReflection, point.x, point.y);
          g.outlined = false;
        }
      }
      if (outOfBounds) {
        Point point = (Point)waypoints.elementAt(levelNumber-1);
        g.drawImage(applet.resources.mapXReflection, point.x, point.y - applet.resources.mapXReflection.height/4);
      }
    }
    else {
      if (applet.resources.bermTriangle.isLoaded()) {
        g.drawImage(applet.resources.bermTriangle, 130, 74);
      }
      g.font = applet.resources.mapFont;
      g.color = new Color2(255, 255, 255);
      drawWrappedText(g, new Rectangle(285, 85, width - 285, height), "YOU ARE LOST IN THE BERMUDA TRIANGLE!", -1, -1);
      drawWrappedText(g, new Rectangle(285, 150, width - 285, height), "No map can guide you in these waters.", -1, -1);
    }

    // Display the label for the first level
    if (levelNumber == 1) {
      g.font = board.mediumFont;
      g.color = new Color2(255,255,255,255);
      drawCenteredText(g, 0, "GET READY TO EXPLORE");
      drawCenteredText(g, board.mediumFont.lineHeight, "YOUR FIRST SHIPWRECK!");
      g.color = new Color2(0,0,0,255);
      drawCenteredText(g, 2, "GET READY TO EXPLORE");
      drawCenteredText(g, board.mediumFont.lineHeight+2, "YOUR FIRST SHIPWRECK!");
      Point point = (Point)waypoints.elementAt(0);
      g.drawImage(applet.resources.mapXReflection, point.x, point.y - applet.resources.mapXReflection.height/4);
    }

    if (levelNumber <= 16-applet.difficulty) {
      // Display the mission text, ending with the next ship name
      g.font = applet.mediumFont;
      g.color = new Color2(86,50,18,255);
      g.drawString("Mission:", 38, 118);
      g.font = applet.smallFont;
      drawAligned(g, "Salvage the", 21, 180, 83, 0);
      drawAligned(g, "treasure of the", 15, 180 + g.font.lineHeight, 89, 0);
      g.font = applet.mediumFont;
      drawWrappedText(g, new Rectangle(15,180 + g.font.lineHeight*2 - 10, 89, 30), applet.nextShipName(), -1, 0);
    }
  }
  
  public void removeComponents(WidgetContainer root) {
    super.removeComponents(root);
  }

  public void onChoice(int choice) {
    switch (choice) {
      // Choice 334 closes the map. Level 1 starts play directly; later levels go through
      // showLevelIntro.
      case 334:
        disabled = true;
        visible = false;
        if (levelNumber == 1) {
          applet.beginPlay();
        }
        else {
          applet.showLevelIntro();
        }
        break;
    }

  }

  public void onShown(int ref) {
  }  
  public void onHidden(int ref) {
  }
  public void onKeyDown(int code, boolean shift, boolean ctrl) { }
  public void onReleased(int ref) {}
  public void markAt(int x, int y, int modifiers) {
  }
  public void setVisible(boolean state) {
    visible = state;
  }

  public void addComponents(WidgetContainer parent) {
    board.continueButton.setMessage("Click here or press space bar to continue");
    super.addComponents(parent);
  }
  public void onMenuSelected(int ref) { }

  // Prepares the map for the given level
  public void startLevel(int levelNumber) {
    stepIndex = 0;
    lostSoundCount = 0;
    // The stored level is offset by difficulty to match the trimmed waypoint list.
    this.levelNumber = levelNumber - applet.difficulty;
    moving = true;
    alphaRising = true;
    alpha = 255;
    lastTick = System.currentTimeMillis();
    // The trail resumes after the points already revealed in earlier levels.
    revealedPoints = trailPoints.size();
    outOfBounds = false;
    // Trimming happens only on the first call. A later change of difficulty leaves the list as it
    // is.
    if (initialized == false) { // normalize the list of points for the appropriate difficulty
      initialized = true;
      for (int i = 0; i < applet.difficulty; i++) {
        waypoints.removeElementAt(0);
      }
    }
    if (this.applet.resources.bermBackground.isLoaded()) {
      applet.resources.bermBackground.decodeImage();
    }
    if (this.applet.resources.bermTriangle.isLoaded()) {
      applet.resources.bermTriangle.decodeImage();
    }
    // Bermuda levels time their warning from here. Map levels set startTime when the trail first
    // runs out.
    if (this.levelNumber > 16 - applet.difficulty) {
      startTime = System.currentTimeMillis(); 
    }
    // The first step of the next segment is not recorded as a trail point.
    skipNextStep = true;
  }

  public boolean moving;
}
