import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The BitmapFont class draws text either with the built in system font or with one bitmap image per character.
// Glyph images are loaded by name as <languageCode>_<folder>_<index>.


public class BitmapFont {
    //Glyph images; letters start at letterBase, digits at digitBase and listed symbols at symbolBase
    Image[] glyphImages;
    //Default glyph ranges: letters 0-25, digits 26-35, symbols from 36
    public byte letterBase = 0;
    public byte digitBase = 26;
    public  byte symbolBase = 36;
    public char[] symbolChars;
    
    //Pixel size of one bitmap glyph
    public byte charWidth = 7;
    public byte charHeight = 10;
    
    
    //Number of extra language-specific frames loaded after the shared glyphs, by language index
    public static final byte[] frameOffsetsWide = {0, 12,  9, 16, 8};
    public static final byte[] frameOffsetsNarrow = {0,12,9,16,8};

    
    //Load the glyph images; the wide set has more shared frames than the narrow one
    public void loadFrames(ResourceLoader rl, String folder, int languageIndex, int charwidth, int charheight, boolean wide)
    {
        charWidth = (byte)charwidth;
        charHeight = (byte)charheight;
        int symbolsLength;
        // 48 equals 26 letters plus 10 digits plus 12 symbols under the default bases.
        if (wide == true)
            symbolsLength = 48;
        else
            symbolsLength = 26;
        byte[] frameOffsets;
        if (wide == true)
            frameOffsets = frameOffsetsWide;
        else
            frameOffsets = frameOffsetsNarrow;
        
        // The size is the shared frames plus the language's extra frames, so a wide set with
        // languageIndex 3 holds 48 + 16 = 64 images. A languageIndex outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException.
        glyphImages = new  Image[symbolsLength + frameOffsets[languageIndex] ];
        for (int i = 0; i < symbolsLength + frameOffsets[languageIndex] ; ++i)
          {
            //Shared frames come from the first language's set, the extra frames from the selected language's set:
            if (i < symbolsLength)
              glyphImages[i] = rl.load(GameStrings.languageCodes[0] + "_" + folder + "_" + i);
            else
              glyphImages[i] = rl.load(GameStrings.languageCodes[languageIndex] + "_" + folder + "_" + i); 
          }   
    }

    //Release the loaded glyph graphics
    public void clear()
    {
        // Any glyph draw after this throws NullPointerException until loadFrames runs again.
        glyphImages = null;
    }
    //Set symbol index list based on char array
    public void setSymbols(char[] symboldata)
    {
        // This keeps the caller's array itself, so later changes to it change which characters
        // match.
        symbolChars = symboldata;
    }

    //Draw text in black with the current system font
    public void drawPlainText(Graphics g, String s, int x, int y, int anchor)
    {
        g.setColor(0, 0, 0);
        g.drawString(s, x, y, anchor);
    }

    //Draw text as bitmapped glyphs
    public void drawBitmapText(Graphics g, String s, int x, int y, int anchor)
    {
        int realX = x;
        int realY = y;
        
        if ( (anchor & Graphics.HCENTER) > 0 )
        {
            // This uses integer division, so ten characters of width 7 shift the text left by 35
            // pixels.
            realX -= ((s.length() * charWidth) / 2);
        }
        else if ( (anchor & Graphics.RIGHT) > 0 )
        {
            realX -= s.length() * charWidth;
        }
        
        if ( (anchor & Graphics.VCENTER) > 0 )
        {
            realY -= (charHeight / 2);
        }
        else if ( (anchor & Graphics.BOTTOM) > 0 )
        {
            realY -= charHeight;
        }
        
        for (int i = 0; i < s.length(); ++i)
        {
            // Upper and lower case share one glyph. A negative letterBase turns letter glyphs off,
            // and letters then go through the symbol lookup instead.
            if (((s.charAt(i) >= 'a' && s.charAt(i) <= 'z')||(s.charAt(i) >= 'A' && s.charAt(i) <= 'Z')) && letterBase > -1)//Draw letters only
            {
                if (s.charAt(i) >= 'a')
                {//Lowercase letter
                    g.drawImage(glyphImages [letterBase + (s.charAt(i)-'a')], realX + (charWidth*i), realY, 0);
                }
                else
                {//Uppercase letter
                    g.drawImage(glyphImages [letterBase + (s.charAt(i)-'A')], realX + (charWidth*i), realY, 0);
                }
            }
            else if ((s.charAt(i) >= '0' && s.charAt(i) <= '9')  && digitBase > -1)//Draw numbers only
            {
                // With the default base, '7' uses glyph 26 + 7 = 33.
                g.drawImage(glyphImages [digitBase+(s.charAt(i)-'0')], realX + (charWidth*i), realY, 0);
            }
            else// symbol list item
            {
                int symbolFound = 0;
                // setSymbols must be called before drawing any character that is neither a letter
                // nor a digit, or this loop throws NullPointerException. The first matching entry
                // wins, so a repeated character always uses its earliest glyph.
                for (int si = 0; si < symbolChars.length; ++si)
                {
                    if (symbolChars[si] == s.charAt(i))
                    {
                        // The glyph index is symbolBase plus the list position, so with the
                        // default base '?' at position 3 uses glyph 39. symbolBase plus
                        // symbolChars.length must stay within the loaded frames.
                        g.drawImage(glyphImages [symbolBase + si], realX + (charWidth*i), realY, 0);
                        symbolFound = 1;
                        break;
                    }
                }
                //Draw as plain text if no symbol matches:
                if (symbolFound == 0)
                    g.drawString(""+s.charAt(i), realX + (charWidth*i)+charWidth/2, realY, Graphics.HCENTER|Graphics.TOP);
            }
        }
    }    
}
