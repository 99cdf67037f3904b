import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Drawing helpers shared by the screens and the mini-game.
public final class GameUtil {

    public static int randomInt(int n) {
        return GameCanvas.random.nextInt(n);
    }

    /**
     * The soft key icons of icon1, two square cells side by side: 1 draws the left key's icon in
     * the lower left corner, 2 the right key's icon in the lower right corner.
     */
    public static void drawCorner(Graphics g, Image icons, int corner) {
        int size = icons.getHeight();
        int x = corner == 1 ? 0 : 240 - size;
        g.setClip(x, 320 - size, size, size);
        g.drawImage(icons, x - (corner - 1) * size, 320 - size, 0);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * The opening panel: frame of frames shows the frame grown from the centre, vertically in
     * style 1, horizontally in style 2 and both ways in style 3, as the clip the screens set
     * beside each call.
     */
    public static void drawPanel(Graphics g, Image ui, int x, int y, int w, int h, int frame, int frames,
            int style) {
        int panelW = style == 1 ? w : (w * frame) / frames;
        int panelH = style == 2 ? h : (h * frame) / frames;
        if (panelW > 0 && panelH > 0) {
            drawFrame(g, ui, x + ((w - panelW) / 2), y + ((h - panelH) / 2), panelW, panelH);
        }
    }

    /**
     * A filled frame. ui holds its four corner pieces, two by two, each a square of half its
     * height.
     */
    public static void drawFrame(Graphics g, Image ui, int x, int y, int w, int h) {
        int corner = ui.getHeight() / 2;
        g.setClip(0, 0, 240, 320);
        g.setColor(16774600);
        g.fillRect(x, y, w, h);
        g.setColor(9132587);
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        drawCorners(g, ui, x, y, w, h, corner);
    }

    /**
     * Draws the four corner pieces of pieces, each corner px square, in the order top left, top
     * right, bottom left, bottom right.
     */
    static void drawCorners(Graphics g, Image pieces, int x, int y, int w, int h, int corner) {
        for (int i = 0; i < 4; i++) {
            int cornerX = (i % 2 == 0) ? x : (x + w) - corner;
            int cornerY = (i < 2) ? y : (y + h) - corner;
            g.setClip(cornerX, cornerY, corner, corner);
            g.drawImage(pieces, cornerX - ((i % 2) * corner), cornerY - ((i / 2) * corner), 0);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Effect's floating text; style 1 draws a dark outline under it.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color, int style) {
        if (style == 1) {
            g.setColor(0);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
