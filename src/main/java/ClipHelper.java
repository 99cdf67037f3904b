import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The static part keeps one rectangle that bounds later clips. An instance animates sprite strips
 * for Effect: each strip holds its sequences as rows of frames of one size.
 */
public class ClipHelper {
    private static int rectX;
    private static int rectY;
    private static int rectWidth = 240;
    private static int rectHeight = 320;

    private Image[] strips;
    private int frameWidth;
    private int frameHeight;

    public ClipHelper(Image[] strips, int frameWidth, int frameHeight) {
        this.strips = strips;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public static void setRect(int x, int y, int w, int h) {
        rectX = x;
        rectY = y;
        rectWidth = w;
        rectHeight = h;
    }

    // Sets the clip to the asked rectangle within the stored one.
    public static void clipRect(Graphics g, int x, int y, int w, int h) {
        int left = Math.max(x, rectX);
        int top = Math.max(y, rectY);
        int right = Math.min(x + w, rectX + rectWidth);
        int bottom = Math.min(y + h, rectY + rectHeight);
        g.setClip(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
    }

    // Animation ids are the strips' indexes.
    public int getAnimationIndex(short animId) {
        return animId;
    }

    // Sequences are the strip's rows.
    public int getSequenceIndex(int anim, int section) {
        return section;
    }

    public int getFrameCount(int anim, int sequence) {
        return this.strips[anim].getWidth() / this.frameWidth;
    }

    // Each frame shows for two ticks; Effect ends the animation on its last frame.
    public short getFrame(int anim, int sequence, short tick) {
        return (short) (tick / 2);
    }

    public void drawFrame(Graphics g, int x, int y, int anim, int sequence, int frame) {
        clipRect(g, x, y, this.frameWidth, this.frameHeight);
        g.drawImage(this.strips[anim], x - (frame * this.frameWidth), y - (sequence * this.frameHeight), 0);
        g.setClip(0, 0, 240, 320);
    }
}
