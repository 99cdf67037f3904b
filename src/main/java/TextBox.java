import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//Wraps text to the box width and splits it into pages of lines for drawing
public class TextBox {
    
    private String text;
    private int textLength;
    int boxWidth,boxHeight;
    /**
     * The font is static, so every TextBox shares it. setFont re-wraps only this box, while the
     * static measuring methods read whichever font was set last.
     */
    static private Font font;
    private int maxVisibleLines;
    private int maxLineWidth;
    
    private int pageCount;
    private int[] pageLineStarts;//Index of the first line of each page; the next entry ends the page
    
    private int[] lineRanges;//Start and end character index of each line, stored in pairs
        
    /**
     * These fields are the working state of setText, which breakLine reads and updates.
     */
    private int lineWidth, wordLength,wordWidth, charIndex,linesInPage,totalLines,rangeCount,pageIndex;
    private void recalculateLayout()
    {
        // A box smaller than 24x22 keeps its previous line width and line count, and its text is
        // not re-wrapped.
        if (boxWidth < 24 || boxHeight < 22)
        {
            System.out.println("TextBox create failed: size too small.");
            return;
        }
        else
        {
            // This leaves a 2 pixel margin on each side, so a 100 pixel box wraps at 96.
            maxLineWidth = boxWidth-4;
            // Each line takes the font height plus 2 pixels, so a 100 pixel box with a 16 pixel
            // font fits (100 - 2) / 18 = 5 lines.
            maxVisibleLines = (boxHeight-2) / (font.getHeight()+2);
            if (text != null)
            {
                setText(text);//Re-wrap the current text for the new size or font
            }
        }
    }

    //Ends the current line at charIndex; charsLessIfChar = 1 leaves a two-character control code out of the line
    private void breakLine(int charsLessIfChar)
    {
        linesInPage++;
        lineWidth = 0;
    
        // The slot before this one already holds the line's start, so this writes its inclusive
        // end and the next slot the following line's start. At a "/n", charIndex sits on the 'n',
        // so in "ab/ncd" the line ends at 1 and the next starts at 4.
        lineRanges[++rangeCount] = this.charIndex-(2*charsLessIfChar);
        lineRanges[++rangeCount] = this.charIndex+1;
        
        // A page closes after maxVisibleLines lines and records the running line total as the next
        // page's first line.
        if (linesInPage == maxVisibleLines)
        {
            this.pageCount++;
            
            this.totalLines += linesInPage;
            this.pageLineStarts[++pageIndex] = totalLines;
            this.linesInPage = 0;
        } 
        
        
    }
    //Wraps the text into lines and pages; "/n" starts a new line and "/p" a new page
    public void setText(String text)
    {
        this.text = text;
        // A null text throws NullPointerException here.
        this.textLength = text.length();
        
        // The arrays are sized by text length: one page start and two range entries per character,
        // and one more of each, so an empty text still has its first page and line start.
        this.pageLineStarts = new int[textLength + 2];
        this.lineRanges = new int[textLength*2 + 1];
        
        charIndex = 0;
        this.wordLength = 0;
        this.wordWidth = 0;
        this.lineWidth =0;
        this.linesInPage = 0;
        this.totalLines = 0;
        this.pageIndex=0;
        this.rangeCount=0;
        

        // Slot 0 is the start of the first line; ends and starts then follow in pairs.
        lineRanges[this.rangeCount] = charIndex;
        this.pageCount = 0;
        this.pageLineStarts[pageIndex] = 0;
        
        while (charIndex < textLength)
        {
            
            String thisChar = text.substring(charIndex,charIndex+1);
            
            if (thisChar.equals(" ") || thisChar.equals("/"))//Space or control character
            {
                if (thisChar.equals("/"))
                {
                    charIndex++;
                    if (charIndex < textLength)
                    {
                        thisChar = text.substring(charIndex,charIndex+1);
                        if (thisChar.equals("n") | thisChar.equals("N"))//Line break within same page
                        {
                            // A "/n" at the very end adds no empty line. charIndex steps back to
                            // the slash so the closing line ends just before it; for "hi/n" the
                            // last line ends at index 1.
                            if (charIndex == textLength-1){
                                charIndex--;
                                break;
                            }
                            
                            breakLine(1);                           
                            
                        }
                        else if (thisChar.equals("p") || thisChar.equals("P"))//Page turn
                        {
                            
                            // A trailing "/p" likewise adds no empty page.
                            if (charIndex == textLength-1)//If last character in text
                            {
                                charIndex--;
                                break;
                            }
                            
                            // This closes the line like breakLine(1) but always ends the page,
                            // however few lines it holds.
                            linesInPage++;
                            lineWidth=0;

                
                            lineRanges[++rangeCount] = this.charIndex-2;
                            lineRanges[++rangeCount] = this.charIndex+1;
                            
                            this.pageCount++;
                            this.totalLines += linesInPage;
                            this.pageLineStarts[++pageIndex] = totalLines;
                            this.linesInPage = 0;
                            
                        }
                        else
                        {
                            //Not a control code: treat the slash as an ordinary character
                                charIndex--;
                                // The step back leaves charIndex on the slash, so the shared
                                // increment below moves on by one and the character after the
                                // slash is read normally.
                                lineWidth += font.stringWidth("/");

                            if (lineWidth >= maxLineWidth)
                            {
                                if (lineWidth > maxLineWidth)
                                {
                                    // A slash that overflows is pushed to the next line. Stepping
                                    // back ends the line before it, and the increment below
                                    // returns to the slash, which is measured again on the empty
                                    // line. A slash that exactly fills the line stays on it.
                                    charIndex--;
                                }
                                                    
                                breakLine(0);                          
                            }
                        }
                        charIndex++;
                    }
                }
                else//Space
                {                
                    lineWidth += font.stringWidth(thisChar);
                    if (lineWidth >= maxLineWidth)
                    {
                        // Spaces follow the same rule: one that overflows is measured again on the
                        // next line, and one that exactly fills the line ends it.
                        if (lineWidth > maxLineWidth)
                        {
                            charIndex--;
                        }
                                            
                        breakLine(0);                          
                    }
                    charIndex++;  
                }
            }
            else//Word: runs until the next space or slash
            {
                wordLength = 1;
                while ((charIndex + wordLength < textLength) && (!text.substring(charIndex + wordLength, charIndex + wordLength+1).equals(" ")) && (!text.substring(charIndex + wordLength, charIndex + wordLength+1).equals("/")))
                {
                    wordLength++;
                }
                wordWidth = font.substringWidth(text, charIndex, wordLength);
            
            
                //If word is too wide for a line: break it between characters
                if (wordWidth > maxLineWidth)
                {
                    // Only words wider than a whole line are split, one character at a time.
                    for(int i = 0; i < wordLength; i++)
                    {                        
                        thisChar = text.substring(charIndex,charIndex+1);
                        wordWidth = font.stringWidth(thisChar);
                        
                        if (lineWidth + wordWidth > maxLineWidth)
                        {
                            // The line ends before the character that overflows, which starts the
                            // next line.
                            charIndex--;
                            breakLine(0);
                            charIndex++;
                            lineWidth=wordWidth;
                        }
                        else
                        {
                            lineWidth+=wordWidth;
                        }
                        charIndex++;
                    }
                }
                else//regular word wrapping                    
                {
                    if (lineWidth + wordWidth > maxLineWidth)
                    {
                        // Stepping back ends the line just before the word, so the new line starts
                        // at the word's first character.
                        charIndex--;
                        breakLine(0);
                    
                        charIndex += wordLength + 1;
                        // The new line begins already holding the whole word.
                        lineWidth=wordWidth;
                        
                    }
                    else//Word fits on the current line
                    {
                        charIndex += wordLength;
                        lineWidth+=wordWidth;
                    }
                }
            }
        }
        //Close the last unfinished line and page
        if (linesInPage != 0 || lineWidth != 0)
        {
            this.pageCount++;
            
            totalLines += linesInPage+1;
            lineRanges[++rangeCount] = charIndex-1;
            this.pageLineStarts[++pageIndex] = totalLines;
        }
    }
    
    
    
    //Width of text drawn with the large bitmap font
    public static int measureFixedWidth(String str)
    {
        // This uses the large bitmap font's fixed cell width, so any 5 characters of width 7
        // measure 35 pixels.
        return str.length() * ((GameCanvas.fontLarge.charWidth) );
    }
    
    //Returns length in pixels of text fragment until len chars starting at idx position, based on current TextBox font
    public static int measureSubstring(String str, int idx, int len)
    {
        // font is null until a TextBox is constructed or setFont is called, so an earlier call
        // throws NullPointerException.
        return font.substringWidth(str, idx, len);
    }
    
    //Static reference to rendered text height of current font
    public static int getFontHeight() {
        return font.getHeight();
    }
    
    public TextBox()
    {
        // This replaces the shared font, which changes the font of every existing TextBox without
        // re-wrapping them.
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // 24x22 is the smallest size recalculateLayout accepts.
        setSize(24, 22);//Default smallest allowed size
        
    }
    
    /**
     * With the arrays null, the drawing methods throw until setText is called again.
     */
    public void clear()
    {
        this.text=null;
        this.pageLineStarts = null;
        this.lineRanges = null;
    }
    
    public void setFont(Font fontIn)
    {
        font = fontIn;
        recalculateLayout();
    }
    
    public void setSize(int w, int h)
    {
        boxWidth = w;
        boxHeight = h;
        recalculateLayout();
    }    
        
    public int getPageCount()
    {
        // This reports at least one page, even for empty text.
        return Math.max(1, this.pageCount);        
    }
    
    /**
     * page must be below the page count, because pageLineStarts[page + 1] marks its end. The color
     * is black, or white while a popup is shown, and only the menu state uses c.
     */
    public void drawPageText(Graphics g, int x, int y, int c, int page)
    {
        if(!GameCanvas.popupShown)
            g.setColor(0,0,0);
        else
            g.setColor(0xff,0xff,0xff);
        g.setFont(font);
        
        for (int line = 0; line < this.pageLineStarts[page+1] - this.pageLineStarts[page]; line++)//Draw all lines in page
        {            
            if(GameCanvas.gameState==GameCanvas.S_SOUND_PROMPT)
            {
                g.setColor(c);
                g.setFont(font);
            }
            // The page is centered vertically in the box, so 3 lines of a 16 pixel font in a 100
            // pixel box start (100 - 54) / 2 = 23 pixels down. Line ends are inclusive, hence the
            // + 1 in substring.
            g.drawString((text.substring(lineRanges[((line + this.pageLineStarts[page]) << 1)],lineRanges[((line + this.pageLineStarts[page]) << 1)+1]+1)), x+(boxWidth>>1), y + (((boxHeight - ((pageLineStarts[page+1] - pageLineStarts[page])*(font.getHeight()+2)))>>1))+(line*(font.getHeight()+2)), Graphics.HCENTER|Graphics.TOP);
        }
        
    }
    
    /**
     * Every line is drawn from y downward, centered on the box width; c is not used.
     */
    public void drawAllLines(Graphics g, int x, int y, int c)
    {
        g.setColor(0,0,0);
        g.setFont(font);
        for (int line = 0; line < totalLines; line++)//Draw all lines of the text
        {            
            g.drawString((text.substring(lineRanges[line << 1],lineRanges[(line << 1)+1]+1)), x+(boxWidth>>1), y + (line*(font.getHeight()+2)), Graphics.HCENTER |g.TOP);
        }
    }
    
    
    public void drawText(Graphics g, int x, int y, int c, int page)
    {
        g.setColor(0,0,0);
        g.setFont(font);
        for (int line = 0; line < this.pageLineStarts[page+1] - this.pageLineStarts[page]; line++)//Draw all lines in page
        {            
            g.drawString((text.substring(lineRanges[((line + this.pageLineStarts[page])<<1)],lineRanges[((line + this.pageLineStarts[page])<<1)+1]+1)), x+(boxWidth>>1), y + (line*(font.getHeight()+2)), Graphics.HCENTER |g.TOP);
        }
        // The clip is left at the full 240x320 area, whatever it was before.
        g.setClip(0, 0, 240, 320);
    }
    /**
     * For example, 4 lines of a 16 pixel font give 4 * 18 = 72 pixels.
     */
    public int getTextHeight(){//Returns the whole block's rendered pixel height for current font
        return (this.totalLines * (font.getHeight()+2));
    }
    
    /**
     * Lines are centered vertically like in drawPageText but left-aligned at x.
     */
    public void drawPageCentered(Graphics g, int x, int y, int c, int page)
    {
        if(!GameCanvas.popupShown)
            g.setColor(0,0,0);
        else
            g.setColor(0xff,0xff,0xff);
        g.setFont(font);
        
        for (int line = 0; line < this.pageLineStarts[page+1] - this.pageLineStarts[page]; line++)
        {
            if(GameCanvas.gameState==GameCanvas.S_SOUND_PROMPT)
            {
                g.setColor(c);
                g.setFont(font);
            }
            g.drawString((text.substring(lineRanges[((line + this.pageLineStarts[page])<<1)],lineRanges[((line + this.pageLineStarts[page])<<1)+1]+1)), x, y + ((boxHeight - ((pageLineStarts[page+1] - pageLineStarts[page]) * (font.getHeight()+2))) >> 1)+(line* (font.getHeight()+2)), Graphics.TOP | Graphics.LEFT);
        }
    }
    
    public void drawVisibleLines(Graphics g, int x, int y, int c)
    {
        g.setColor(0,0,0);
        g.setFont(font);
        // A line is drawn only when its top lies strictly between fontHeight + 5 and 320 -
        // fontHeight - 8, which is 21 to 296 for a 16 pixel font.
        for (int line = 0; line < totalLines; line++)
        {
            //Only lines inside the visible vertical band are drawn
            if (y + (line*(font.getHeight()+2)) > (getFontHeight()+5) 
                    && y + (line*(font.getHeight()+2)) < (320 - getFontHeight() - 8 ))
            g.drawString((text.substring(lineRanges[line << 1],lineRanges[(line << 1)+1]+1)), x, y + (line*(font.getHeight()+2)), Graphics.LEFT | Graphics.TOP);
        }   
        
    }



}
