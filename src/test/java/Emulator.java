import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: the real MIDlet in MicroEmulator's headless host inside the test JVM, driven by
 * MIDP key codes through the host's display, and local responders for the activation's servers.
 */
public final class Emulator {
    /** What the billing responder answers; tests set it. */
    public static volatile String billingAnswer = "1300";
    /** Each request the responder got: method, X-Online-Host, path and query, body. */
    public static final List<String> requests = new ArrayList<String>();

    private Emulator() {
    }

    /** Starts the MIDlet with its CMWAP gateway at the given local port. */
    public static void start(int gatewayPort) {
        gateway(gatewayPort);
        Thread host = new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                "MainMIDlet" }));
        host.setDaemon(true);
        host.start();
        waitFor("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet && current() != null);
    }

    public static void gateway(int port) {
        System.setProperty("cmwap.gateway", "127.0.0.1:" + port);
    }

    /**
     * Ends the MIDlet and starts a new one on the same record stores, as a phone restarts it.
     * A new VM would start with the popup flags clear; the host's hideNotify on ending set them.
     */
    public static void restart() throws Exception {
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        if (old instanceof MainMIDlet) {
            ((MainMIDlet) old).destroyApp(true);
        }
        GameCanvas.popupShown = false;
        GameCanvas.pendingPopup = false;
        Thread starter = new Thread(() -> {
            try {
                MIDletBridge.getMIDletAccess(new MainMIDlet()).startApp();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        starter.start();
        starter.join();
        waitFor("the MIDlet restarts", () -> MIDletBridge.getCurrentMIDlet() != old && current() != null);
    }

    public static Displayable current() {
        return MIDletBridge.getMIDletAccess() == null || MIDletBridge.getMIDletAccess().getDisplayAccess() == null
                ? null : MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    public static GameCanvas canvas() {
        return (GameCanvas) current();
    }

    public static boolean ended() {
        return !(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet);
    }

    /** Presses and releases a key, giving the canvas loop a frame to take it. */
    public static void key(int code) throws InterruptedException {
        hold(code, 60);
    }

    public static void hold(int code, int millis) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        Thread.sleep(millis);
        display.keyReleased(code);
        Thread.sleep(150);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void waitForState(int state) {
        waitFor("screen " + state + " runs (now " + GameCanvas.lastState + ")",
                () -> GameCanvas.lastState == state && GameCanvas.gameState == state);
    }

    /**
     * A local stand-in for the billing and channel-statistics servers behind the gateway: the
     * billing path answers billingAnswer, FeeLogger answers "200".
     */
    public static int serveBilling() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Online-Host")
                        + " " + exchange.getRequestURI() + " " + body);
            }
            byte[] answer = (exchange.getRequestURI().getPath().endsWith("FeeLogger") ? "200" : billingAnswer)
                    .getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    /** Runs the project's stand-in from stubs/ and returns its port. */
    public static int startStub() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process stub = new ProcessBuilder(java, "stubs/CmwapGateway.java", "0").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream(), "UTF-8"));
        String first = out.readLine();
        Thread drain = new Thread(() -> out.lines().forEach(System.out::println));
        drain.setDaemon(true);
        drain.start();
        return Integer.parseInt(first.substring("port ".length()));
    }

    /**
     * The paid start: the prompt's OK, then the success page's OK, then the canvas runs the
     * first-run disclaimer.
     */
    public static void startPaid() throws Exception {
        billingAnswer = "1300";
        start(serveBilling());
        key(-6);
        waitFor("the success page", () -> current() instanceof app.activate.GameCanvas && successShown());
        key(-6);
        waitFor("the game canvas", () -> current() instanceof GameCanvas);
    }

    // The success page shows and the check's poll thread is idle again, ready for the OK key.
    private static boolean successShown() {
        try {
            java.lang.reflect.Field field = app.activate.GameCanvas.class.getDeclaredField("game");
            field.setAccessible(true);
            app.activate.PagedText pager = (app.activate.PagedText) field.get(current());
            return pager.state == 2 && pager.scrollPos == 0;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** From the disclaimer through the boot sequence to the main menu, sound on. */
    public static void bootToMenu() throws Exception {
        waitForState(-24);
        key(-6);
        waitForState(-11);
        waitFor("the sound prompt settles", () -> canvas().slideTimer < 1);
        key(-6);
        waitForState(0);
        key(-5);
        waitForState(-4);
    }
}
