import java.io.IOException;

import javax.microedition.lcdui.Image;

// Loads the game's images from the jar by name, as /<name>.png.
public class ResourceLoader {

    /**
     * Returns null where the image is absent; enterSplash relies on that.
     */
    public Image load(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            return null;
        }
    }
}
