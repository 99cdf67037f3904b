/*
 * Full-screen canvas that draws a PagedText and handles its input. paint fills the background and
 * draws a soft-key bar with two labels picked by state and currentPage. It adds an optional title
 * bar, a looping progress bar while loading, and the text lines from scrollOffset, with arrows
 * when lines are hidden. paint also writes viewHeight and calls updateLayout, so layout follows
 * the latest paint. run repaints every 10 ms while game.running. Taps on the bar become key codes
 * through keyPressed, which records each key and scrolls.
 */
package app.activate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
	private PagedText game;
	private int scrollOffset = 0;

    public GameCanvas() {
    }

	public GameCanvas(PagedText pagedText) {
		setFullScreenMode(true);
		game = pagedText;
	}

	protected final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0,game.width, game.height);
		g.setFont(game.font);
		g.setColor(-1);
		g.fillRect(0, game.height - game.lineHeight, game.width, game.lineHeight);
		g.setColor(0);
		// retryable swaps sides: buttonLabels go right (8|32 is RIGHT|BOTTOM) and exitLabels left
		// (4|32), otherwise the other way round.
		g.drawString(game.buttonLabels[game.state][game.currentPage], game.retryable? game.width - 2:2,
				game.height - 2, game.retryable? (8 | 32):(4 | 32));
		g.drawString(game.exitLabels[game.state][game.currentPage],game.retryable?2: game.width - 2,
				game.height - 2, game.retryable? (4 | 32):(8 | 32));
		// Text space is the screen minus the soft-key bar and a 2 px margin; the title and
		// progress bar are subtracted below.
		game.viewHeight = game.height - (2 + game.lineHeight);
		int y = 0;
		if (game.title != null) {
			// setColor ignores the top byte, so this value draws white.
			g.setColor(268435455);
			g.fillRect(0, 0, game.width, game.lineHeight + 4);
			g.setColor(0);
			g.drawString(game.title, (game.width - game.measureWidth(game.title)) / 2, 2, 0);
			// Advances y by lineHeight + 4, the height of the title bar just filled.
			y += 2 + (game.lineHeight + 2);
		}
		game.viewHeight -= y;
		// animated progress bar while loading
		int barSpace = 0;
		if (game.loading && game.state == 1) {
			g.drawRect(game.barX, game.barY, game.barWidth, game.barHeight);
			// The fill grows 1 px per paint and restarts past barWidth - 8 to stay inside the 4 px
			// inset. With barWidth 100 it grows to 92 and then wraps.
			game.barProgress++;
			g.setColor(-1);
			if (game.barProgress > game.barWidth - 8) {
				game.barProgress = 0;
			}
			g.fillRect(game.barX + 4, game.barY + (game.barHeight - game.lineHeight) / 2,
					game.barProgress, game.lineHeight);
			g.setColor(-1);
			barSpace = game.barHeight + 2;
		}
		game.viewHeight -= barSpace;
		game.updateLayout();
		int paintY = y;
		g.setFont(game.font);
		g.setColor(0x00FFFFFF);
		int line = scrollOffset;
		// Draws up to visibleLines + 1 lines, each lineHeight + 2 below the last, centred with
		// anchor 33 (HCENTER|BOTTOM), stopping at the end of pages.
		for (int i = 0; game.pages != null && line < game.pages.length && i <= game.visibleLines; i++, line++) {
			g.drawString(game.pages[line], game.width >> 1, paintY = paintY + game.lineHeight + 2, 33);
		}
		if (game.scrollable) {
			g.setColor(0);
			int arrowX = game.width >> 1;
			// The left arrow shows when lines are hidden above.
			if (scrollOffset > 0) {
				g.fillTriangle(arrowX - game.lineHeight / 2, (game.height - 1)
						- game.lineHeight, arrowX - game.lineHeight, game.height - 1,
						arrowX, game.height - 1);
			}
			// The right arrow shows while pageTotal exceeds scrollOffset + visibleLines + 1.
			if (game.pageTotal - (scrollOffset + game.visibleLines) - 1 > 0) {
				g.fillTriangle(arrowX + 1, (game.height - 1) - game.lineHeight, arrowX
						+ 1 + game.lineHeight, (game.height - 1) - game.lineHeight, arrowX
						+ game.lineHeight / 2, game.height);
			}
		}
		g.setFont(game.font);
	}

	public final void run() {
		while (game.running) {
			repaint();
			try {
				Thread.sleep(10);
			} catch (InterruptedException _ex) {
			}
		}
	}

	public final void pointerPressed(int x, int y) {
		// Only taps below listHeight, on the soft-key bar, are handled.
		if (y > game.listHeight) {
			// Each side measures the label that paint draws there.
			if (x < game.measureWidth(
					(game.retryable ? game.exitLabels : game.buttonLabels)[game.state][game.currentPage]) + 20) {
				keyPressed(game.okCode);
				return;
			}
			if (x > game.width - game.measureWidth(
					(game.retryable ? game.buttonLabels : game.exitLabels)[game.state][game.currentPage]) - 20) {
				keyPressed(game.cancelCode);
				return;
			}
			// Between the labels, the left half scrolls up and the right half down, as the arrows
			// that paint draws beside the middle.
			if (x < game.width >> 1) {
				keyPressed(game.startCode);
				return;
			}
			if (x > game.width >> 1) {
				keyPressed(game.endCode);
				return;
			}
		}
	}

	protected final void keyPressed(int Key_code) {
		game.cursor = Key_code;
		if (game.scrollable) {
			if (Key_code == game.startCode) {
				if (scrollOffset > 0) {
					scrollOffset--;
					return;
				}
			} else if (Key_code == game.endCode && scrollOffset <
					game.pageTotal - game.visibleLines - 1) {
				scrollOffset++;
			}
		}
	}

}
