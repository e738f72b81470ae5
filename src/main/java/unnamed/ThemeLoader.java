package unnamed;

import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import sexy.gui.SexyApplet;

/**
 * Holds themes read from a word file, each a SortableVector of SortableItems, and picks random
 * words from them.
 */
public class ThemeLoader
{
 public Vector themes;
 public SexyApplet applet;
 public Hashtable usedThemes;
 public MersenneTwister random;
 
 
 public ThemeLoader(SexyApplet app)
 {
   themes = new Vector();	//initialize themes Vector
   applet = app;
   usedThemes = new Hashtable();
   int seed = DordeNexGame.timeSeed(5);
   applet.logDebug("seed5 (theme) = "+seed);
   random = new MersenneTwister( seed );
 }
 
 
 /**
  * Reads exactly len chars. At end of stream read() gives -1, which casts to char 0xFFFF and is
  * dropped. Lines between #THEME or #NDTHEME and #END become upper-case items. Other lines, and
  * any line containing #NUMBER, are ignored.
  */
 public void loadThemes(ZipInputStream zis, int len)
 {
   System.out.println("line 1");
   try {
     char[] word = new char[512];	//string buffer
     int wl = 0;			//current word length
     int in_theme = 0;			//flag to tell if we're in a theme or not
     Vector theme_ptr = null;		//pointer to the current theme
     int no_score = 0;			//flag to tell if there is no score to be read for
     					//these words
     
     System.out.println("line 2");
     for(int i = 0; i < len; i++) //load the entire word file
     {
       char ch = (char)zis.read();
       // Characters outside this set, spaces included, are dropped without ending the word.
       if((ch >='0' && ch <='Z') || //all these following lines are for chars and '#' that
          (ch == '\'') ||           //can be in a word
	  (ch == '#') ||
	  (ch == '-') ||
	  (ch >= 'a' && ch <='z'))
       {
	 word[wl++] = ch;
       }      
       else if((ch == '\r' || ch == '\n') &&
	       wl > 0) //a line break ends the word
       {
         String ws = new String(word, 0, wl); //this is the word
	 wl = 0; //reset word length
	 String no_case = ws.toUpperCase();
	 if(no_case.indexOf("#NUMBER") < 0)
	 {
           if(no_case.equals("#THEME"))
	   {
             in_theme = 1;
	     // The item only orders the theme by priority (its comparator); it is not one of its words.
	     themes.addElement(new SortableVector(new SortableItem("zzzzzzzz",9999)));
	     theme_ptr = (SortableVector)themes.elementAt(themes.size()-1);
           }
	   else if(no_case.equals("#NDTHEME"))
	   {
	     in_theme = 1;
	     themes.addElement(new SortableVector(new SortableItem("zzzzzzzz",9999)));
             theme_ptr = (SortableVector)themes.elementAt(themes.size()-1);
	     no_score = 1;
	   }
	   else
	   {
	     // Only #END clears no_score, so a #THEME after an #NDTHEME without #END still stores -1.
	     if(no_case.equals("#END"))
	     {
               in_theme = 0;
	       no_score = 0;
	     }
             if(in_theme == 1)
             {
	       if(no_score == 1)
	         theme_ptr.addElement(new SortableItem(no_case,-1));
	       else
	         theme_ptr.addElement(new SortableItem(no_case,DordeNexGame.wordScore(no_case)));
	     }
	   }
         }
       }
     }
   }
   catch(Exception e)
   {
     e.printStackTrace();
     applet.logError("Reading theme file: ","In ThemedAttack::LoadThemes");
   }
   // Runs even after a read error, so the themes read so far are kept.
   for(int i = 0; i < themes.size(); i++){((SortableVector)themes.elementAt(i)).sort();} //sort themes by value
 }
 
 
 /**
  * Appends num upper-case words from one random theme, each from a different first-character
  * bucket. firstTheme..lastTheme is an inclusive theme range, or -1,-1 for all themes. Returns
  * false when no theme offers num buckets.
  */
 public boolean pickWords(int min, int max, int num, Vector words, int firstTheme, int lastTheme)
 {
   boolean finished = false;
   int minScore = -1;
   int maxScore = -1;
   Vector[] buckets = new Vector[36];
   Vector candidateThemes = new Vector();
   boolean specifictheme = false;
   boolean goodwords = false;
   int themeIndex = 0;
   Vector rst = null;
   
   if(firstTheme == -1 && lastTheme == -1)		
   {
     for(int i = 0; i < themes.size(); i++) candidateThemes.addElement(themes.elementAt(i));
   }
   else					
   {
     specifictheme = true;
     for(int i = firstTheme; i <= lastTheme; i++) candidateThemes.addElement(themes.elementAt(i));
   }
   
   while(!goodwords)
   {
     if(candidateThemes.size() == 0) return false;
     finished = false;
     //pick a random integer then mod it over the #of themes
     if(usedThemes.size() >= candidateThemes.size() )
     {
       // Once every candidate is recorded as used, forget them so a theme can repeat.
       usedThemes = new Hashtable();
     }
     
     buckets = new Vector[36];// one bucket per starting letter A-Z, then digits 0-9
     themeIndex = (random.nextInt() % candidateThemes.size());	//%=modulo operator
     // Rerolls while this index maps to a theme already recorded in usedThemes.
     while(candidateThemes.elementAt(themeIndex) == usedThemes.get(new Integer(themeIndex))){themeIndex = random.nextInt() % candidateThemes.size();}
     rst = (SortableVector)candidateThemes.elementAt(themeIndex);
     int r = 0;
     while(!finished) //go through words in a theme
     {
       SortableItem si = (SortableItem)rst.elementAt(r);
       if(minScore <= -1 || si.priority >= minScore || si.priority == -1 || specifictheme)
       {
         for(int i = r; i < rst.size(); i++) //go through rest of theme and put words in
                                             //Vector of hashtable
         {
           SortableItem tmpSI = (SortableItem)rst.elementAt(i);
	   if(tmpSI.priority > maxScore && maxScore > -1 && tmpSI.priority != -1 && !specifictheme)
	   {
	     finished = true;
	     break;
	   }
           // Letters map to 0-25 and digits to 26-35: "Q" gives 16, "7" gives 33.
           int ind = 0;
           //depending on first character of word
           if(tmpSI.label.toUpperCase().charAt(0) >= 'A' && tmpSI.label.toUpperCase().charAt(0) <= 'Z')
             ind = tmpSI.label.toUpperCase().charAt(0)-65; //65 is ascii of 'A'
 	   else
	     ind = 26+Integer.valueOf(""+tmpSI.label.charAt(0)).intValue(); // digits go after the letters
	   if(tmpSI.label.length() > 7)
	     continue; //skip words longer than seven letters
	   if(buckets[ind] == null) buckets[ind] = new Vector();
             buckets[ind].addElement(tmpSI.label.toUpperCase());
         }
         finished = true;
       }
       r++;
       if(r >= rst.size())
         finished = true;
     }
     rst = new Vector();
     int tmp = 0;
     do
     {
       if(buckets[tmp] != null){
         rst.addElement(buckets[tmp]);
       }

       tmp++;
     } while(tmp < 36);
     // Each bucket yields at most one word and is removed once used, so num distinct starting
     // characters are needed.
     if(rst.size() >= num) goodwords = true; // they're good words to use
     else candidateThemes.removeElementAt(themeIndex); // too few buckets, drop this theme and try another
   }
   int i = 0;
   
   while(i < num) //add words for RST
   {
     int rd = random.nextInt() % rst.size();
     Vector rs = (Vector)rst.elementAt(rd);
     words.addElement(rs.elementAt(random.nextInt() % rs.size()));
     rst.removeElementAt(rd);
     i++;
   }
   
   usedThemes.put(new Integer(themeIndex),candidateThemes.elementAt(themeIndex));
   
   //once words are stored
   return(true);
 }
 
 
}//ends class
