import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.activate.ActivationCallback;
import app.activate.ActivationManager;

// The start: builds the game canvas, runs the purchase check and then starts the canvas thread.
public class MainMIDlet extends MIDlet implements ActivationCallback {
    /**
     * Saved in slot 1 beside the sound settings.
     */
    public byte level;
    /**
     * A music track + 1 for the canvas loop to play, 0 for none.
     */
    public int pendingCommand;
    private GameCanvas canvas;

    protected void startApp() {
        // A resume after pauseApp keeps the running canvas.
        if (this.canvas != null) {
            return;
        }
        this.canvas = new GameCanvas(this, Display.getDisplay(this));
        // disclaimerPending (slot 1) stays 1 until the disclaimer is accepted, so it opens the game
        // until then.
        if (GameCanvas.disclaimerPending != 0) {
            GameCanvas.gameState = -24;
        }
        // Counter 0 labels the prompt's cancel key 退出 (exit): refusing ends the app.
        ActivationManager activation = new ActivationManager(0);
        if (activation.isActivated()) {
            Display.getDisplay(this).setCurrent(this.canvas);
            onSuccess();
        } else {
            activation.startActivation(Display.getDisplay(this), this.canvas, -6, -7,
                    "本游戏需要联网激活后才能继续，激活将通过网络发送一次请求并按业务资费计费。是否现在激活？", this, "",
                    false, 240, 320, -1, -2);
        }
    }

    // The check shows the canvas, its return screen, before it calls back.
    public void onSuccess() {
        new Thread(this.canvas).start();
    }

    public void onFailure() {
        destroyApp(true);
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        this.canvas.stopLoop();
        notifyDestroyed();
    }

    public void openUrl(String url) {
        try {
            platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }
}
