/*
 * Holds the screen size and mode constants and translates raw device key codes into the game's
 * codes. Numpad digits and the negative device codes for the same direction share a code, with 5
 * for select and 10 or 3 for the soft keys. While a popup is pending or shown, only -6 gets
 * through, as 10, and everything else becomes -1.
 */
import javax.microedition.lcdui.Canvas;

public final class Layout {
	public static final int SCREEN_WIDTH = 240;
	public static final int SCREEN_HEIGHT = 320;

	public static final int MODE_NONE = 0;
	public static final int MODE_SINGLE = 1;
	public static final int MODE_DOUBLE = 2;

	// Maps raw device key codes to the game's direction/action codes.
	public static int mapKeyCode(int keyCode) {
		// When the game state is -5 and input has started, codes above 47 (KEY_NUM0 and up) are
		// returned unchanged instead of becoming directions.
		if (!GameCanvas.pendingPopup && !GameCanvas.popupShown) {
			// raw key codes pass through while input is being entered
			if (GameCanvas.gameState == -5 && GameEngine.inputCount > 0 && keyCode > 47)
				return keyCode;
			switch (keyCode) {
			case -7:
				return 3;
			case -6:
				return 10;
			case -5:
				// The centre key gives 5 when the previous state was -5 or -24, and 10 otherwise.
				return GameCanvas.lastState != -5 && GameCanvas.lastState != -24
						&& !GameCanvas.pendingPopup && !GameCanvas.popupShown ? 10
						: 5;
			case -4:
			case Canvas.KEY_NUM6:
				return 6;
			case -3:
			case Canvas.KEY_NUM4:
				return 4;
			case -2:
			case Canvas.KEY_NUM8:
				return 8;
			case -1:
			case Canvas.KEY_NUM2:
				return 2;
			case Canvas.KEY_NUM5:
				return 5;
			default:
				// Unlisted codes pass through unchanged.
				return keyCode;
			}
		}
		switch (keyCode) {
		case -6:
			return 10;
		default:
			return -1;
		}
	}

	/**
	 * Facets 1 and 3 map to side 0; every other value maps to side 1.
	 */
	public static int selectSide(int facet) {
		if (facet == 1 || facet == 3) {
			return 0;
		}
		return 1;
	}
}
