/*
 * Runs one short-lived screen effect at a time, chosen by a state code: floating text, a floating
 * number, an animation clip or a marker. Each start method sets the state, position and countdown.
 * Each update steps the effect once and sets the state back to 0 when its timer runs out or the
 * clip reaches its last frame. render draws by the same state, subtracting the camera offset sX,
 * sY from the world position.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Effect {

	private final byte layer;
	/**
	 * State codes: 0 idle, 1 and 2 markers, 3 text, 4 animation, 5 number. Only update sets it
	 * back to 0.
	 */
	public byte state;
	GameEngine assets;
	private byte duration;
	private String text;
	private int posX;
	private int posY;
	/**
	 * For numbers this picks the render style (1 blink image, 2 digit strip); for text it is the
	 * alignment passed to drawText.
	 */
	private int type;
	/**
	 * Counts down from duration by one per update; at 0 the text, number or marker effect ends.
	 */
	private byte timer;
	private ClipHelper animator;
	private int animId;
	private int frameIndex;
	private short frameTick;
	private int frameCount;
	private short frame;

	public Effect(ClipHelper ssanimator, GameEngine assets) {

		layer = 2;
		state = 0;
		this.assets = assets;
		animator = ssanimator;

	}

	/**
	 * Duration is stored as a byte, so only values 0..127 keep their meaning. A duration of 0 ends
	 * the effect on the first update.
	 */
	public void startNumber(int value, int x, int y, int type, int duration) {
		state = 5;
		text = (new StringBuffer()).append(value).toString();
		posX = x;
		posY = y;
		this.type = type;
		this.duration = (byte) duration;
		timer = this.duration;
	}

	public void startText(String text, int posX, int posY, int align, int duration) {
		state = 3;
		this.text = text;
		this.posX = posX;
		this.posY = posY;
		this.type = align;
		this.duration = (byte) duration;
		timer = this.duration;
	}

	/**
	 * Resolves the id to an animation index and the section to a sequence, and keeps its frame
	 * count so update can tell when the clip is done.
	 */
	public void startAnimation(short animId, int section, int x, int y) {
		state = 4;
		this.animId = animator.getAnimationIndex(animId);
		frameIndex = animator.getSequenceIndex(this.animId, section);
		frameCount = animator.getFrameCount(this.animId, frameIndex);
		frameTick = 0;
		frame = 0;
		posX = x;
		posY = y;
	}

	/**
	 * A markerId other than 1 or 2 leaves state as it was. Either marker lasts 5 updates.
	 */
	public void startMarker(short markerId, int x, int y) {
		if (markerId == 1) {
			state = 1;
		} else if (markerId == 2) {
			state = 2;
		}
		frameTick = 0;
		frame = 0;
		posX = x;
		posY = y;
		duration = 5;
		timer = duration;
	}

	/**
	 * Text effects rise 2 px per update; number effects also drift 1 px right. For example, text
	 * with duration 10 rises 20 px and goes idle on the 11th update.
	 */
	public void update() {
		if (state == 3) {
			if (timer == 0)
				state = 0;
			else {
				posY -= 2;
				timer--;
			}
		} else if (state == 5) {
			if (timer == 0)
				state = 0;
			else {
				posX++;
				posY -= 2;
				timer--;
			}
		} else if (state == 4) {
			// frameTick counts updates since the start; the animator turns it into a frame, and
			// reaching frameCount - 1 ends the clip.
			frameTick++;
			frame = animator.getFrame(animId, frameIndex, frameTick);
			if (frame >= frameCount - 1) {
				state = 0;
			}
		} else {
			// Markers only count down here; reaching zero ends them.
			timer--;
			if (timer == 0)
				state = 0;
			else if (state == 2) {

			} else if (state == 1) {

			}
		}
	}

	public void render(Graphics g, int sX, int sY) {
		if (state == 3) {
			// The clip is reset to the full 240x320 screen because the number branch narrows it.
			// Anchor 33 is HCENTER|BOTTOM and 16777215 is white.
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setClip(0, 0, 240, 320);
			GameUtil.drawText(g, text, posX - sX, posY - sY, 33,
					16777215, type);
		} else if (state == 5) {
			switch (type) {
				case 1:
					// The clip shows only the top half of blinkImage's height. On odd ticks the
					// image is drawn half a height higher, so the lower half shows instead. With
					// height 20, rows 0-9 and 10-19 alternate.
					g.setClip(posX - sX - assets.blinkImage.getWidth() / 2, posY - sY,
							assets.blinkImage.getWidth(), assets.blinkImage.getHeight() / 2);
					g.drawImage(assets.blinkImage, posX - sX - assets.blinkImage.getWidth() / 2, posY
							- sY - (assets.blinkImage.getHeight() / 2)
							* (GameCanvas.tick % 2), 0);
					break;
				case 2:
					// The clip is an 8x11 cell just left of the digits. The strip is shifted 80 px
					// further left, so the cell shows the strip's eleventh 8-px cell. For text
					// "25", the cell starts 24 px left of posX - sX.
					g.setClip(posX - sX - 8 * (text.length()) - 8, posY - sY, 8, 11);
					g.drawImage(assets.digitImage, posX - sX - (8 * text.length() + 8)
							- 80, posY - sY, 0);
					assets.drawNumber(g, assets.digitImage, posX - sX, posY - sY,
							Integer.parseInt(text), 8, 11, false);
					break;
				default:
					break;
			}
		} else if (state == 4) {
			// A position of exactly (0,0) is drawn in screen coordinates, ignoring the camera
			// offset.
			if (posX == 0 && posY == 0)
				animator.drawFrame(g, posX, posY, animId, frameIndex, frame);
			else
				animator.drawFrame(g, posX - sX, posY - sY, animId, frameIndex, frame);
		} else if (state == 1) {
			g.setClip(posX, posY, 16, 16);
		} else if (state == 2) {

		}
	}
}
