import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.activate.AppConfig;
import app.activate.HttpRequest;
import app.activate.PagedText;
import app.activate.UrlEncoder;
import app.activate.Utils;
import java.lang.reflect.Field;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.Test;

// The start and the purchase check, and the rules the check rests on.
public class ActivationTest {
    private static int stubPort;
    private static int billingPort;

    @BeforeClass
    public static void startHost() throws Exception {
        stubPort = Emulator.startStub();
        billingPort = Emulator.serveBilling();
        Emulator.start(stubPort);
    }

    // A phone never activated: the check's record store is gone.
    private static void forgetActivation() throws Exception {
        for (String store : RecordStore.listRecordStores()) {
            // Only stores with the check's prefix are deleted, so other record stores stay.
            if (store.startsWith("hyju_")) {
                RecordStore.deleteRecordStore(store);
            }
        }
    }

    /**
     * A new VM starts with the check's statics clear, so that it reads the record store again.
     */
    private static void restartAsNewVm(int gatewayPort) throws Exception {
        // Without counter 0 and activated false, the check would keep its earlier answer in this
        // VM and not read the now empty record store.
        Class<?> state = Class.forName("app.activate.ActivationState");
        Field counter = state.getDeclaredField("counter");
        counter.setAccessible(true);
        counter.setInt(null, 0);
        Field activated = state.getDeclaredField("activated");
        activated.setAccessible(true);
        activated.setBoolean(null, false);
        // The gateway port picks which server answers the check's next request.
        Emulator.gateway(gatewayPort);
        Emulator.restart();
    }

    private static PagedText pager() throws Exception {
        // The check's canvas keeps its pager in field game, read here by reflection.
        Field game = app.activate.GameCanvas.class.getDeclaredField("game");
        game.setAccessible(true);
        return (PagedText) game.get(Emulator.current());
    }

    // The page shows and the check's poll thread is idle again, ready for the next key.
    private static void waitForPage(int state) {
        Emulator.waitFor("activation page " + state, () -> {
            try {
                return Emulator.current() instanceof app.activate.GameCanvas && pager().state == state
                        && pager().scrollPos == 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static String text() throws Exception {
        StringBuffer all = new StringBuffer();
        // Pages are joined with no separator, so tests compare the whole text at once.
        for (String line : pager().pages) {
            all.append(line);
        }
        return all.toString();
    }

    @Test
    public void unpaidAnswerFromTheStandInShowsRetryAndExitEndsTheApp() throws Exception {
        forgetActivation();
        restartAsNewVm(stubPort);
        waitForPage(0);
        // Page 0 asks first; counter 0 gives its cancel key the exit label.
        assertEquals("退出", pager().exitLabels[0][pager().currentPage]);
        // -6 and -7 are the soft key codes the MIDlet passes to startActivation.
        Emulator.key(-6);
        waitForPage(3);
        // The text is the assertion message, so a failure shows the page.
        assertTrue(text(), text().startsWith("您没有定制该业务"));
        assertEquals("重试", pager().buttonLabels[3][pager().currentPage]);
        assertEquals("退出", pager().exitLabels[3][pager().currentPage]);
        Emulator.key(-7);
        Emulator.waitFor("the app ends", Emulator::ended);
    }

    @Test
    public void paidAnswerStartsTheGameAndTheNextStartIsNotAsked() throws Exception {
        // 1300 is the paid result, leading to the success page 2.
        Emulator.billingAnswer = "1300";
        Emulator.requests.clear();
        forgetActivation();
        restartAsNewVm(billingPort);
        waitForPage(0);
        Emulator.key(-6);
        waitForPage(2);
        assertEquals("激活成功，请继续游戏", text());
        // The request went through the gateway to the billing server, then the channel
        // statistics were posted.
        assertTrue(Emulator.requests.get(0), Emulator.requests.get(0).startsWith(
                "GET gmp.i139.cn:80 /bizcontrol/OrderSingleGame?sender=202&cpId=CP_ID"));
        assertTrue(Emulator.requests.get(1), Emulator.requests.get(1).startsWith(
                "POST 203.0.113.27:80 /example/servlet/FeeLogger id=99999900000000000000&ua="));
        Emulator.key(-6);
        // lastState -24 means the disclaimer state's enter step ran, so the canvas loop is
        // running.
        Emulator.waitFor("the game runs", () -> Emulator.current() instanceof GameCanvas && GameCanvas.lastState == -24);
        // The record store is kept this time, so the start must skip page 0.
        restartAsNewVm(billingPort);
        Emulator.waitFor("the game runs unasked", () -> Emulator.current() instanceof GameCanvas
                && GameCanvas.lastState == -24);
    }

    @Test
    public void eachResultCodeHasItsAnswerAndAFreeActivationIsAskedAgain() throws Exception {
        // Each row pairs a billing answer with its page-3 text; an XML body and 500 both fall to
        // the network failure text.
        String[][] answers = {
            { "1874", "对不起,您的电话卡不支持此项服务。" },
            { "9602", "请您使用CMWAP方式连接网络。" },
            { "1316", "您没有定制该业务,请重新下载。" },
            { "<?xml version=\"1.0\"?><r>1300</r>", "激活失败，请检查网络设置后尝试重新激活。" },
            { "500", "激活失败，请检查网络设置后尝试重新激活。" } };
        Emulator.billingAnswer = answers[0][0];
        forgetActivation();
        restartAsNewVm(billingPort);
        waitForPage(0);
        for (String[] answer : answers) {
            Emulator.billingAnswer = answer[0];
            // Each -6 on page 3 retries, fetching the next answer set just above.
            Emulator.key(-6);
            waitForPage(3);
            Emulator.waitFor(answer[1], () -> {
                try {
                    return text().equals(answer[1]) && pager().scrollPos == 0;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }
        // 1301 succeeds without a charge and is not kept, so the restart below shows page 0 again.
        Emulator.billingAnswer = "1301";
        Emulator.key(-6);
        waitForPage(2);
        assertEquals("激活成功，本次激活不扣费，请继续游戏", text());
        Emulator.key(-6);
        Emulator.waitFor("the game runs", () -> Emulator.current() instanceof GameCanvas);
        restartAsNewVm(billingPort);
        waitForPage(0);
    }

    @Test
    public void urlEncoderAndUtilsKeepTheirRules() {
        // Form encoding: a space becomes +, / and each UTF-8 byte of 中 become %XX, and -_.* stay
        // as they are.
        assertEquals("a+b%2F%E4%B8%AD-_.*", UrlEncoder.urlEncode("a b/中-_.*", "UTF-8"));
        assertEquals("plain", UrlEncoder.urlEncode("plain", "UTF-8"));
        // The text after the first colon, trimmed; without a colon the whole text, trimmed.
        assertEquals("value", Utils.afterColon("$tag$: value "));
        assertEquals("x", Utils.afterColon(" x "));
        // At width 1000 only the commas split, and each item keeps its leading space.
        String[] items = Utils.wrapText("Name, Icon, a.b.Main", 1000, null, 0, ",");
        assertEquals(3, items.length);
        assertEquals(" a.b.Main", items[2]);
        assertEquals("fallback", Utils.readManifestValue("no_such_key", "fallback"));
        HttpRequest request = new HttpRequest(0);
        request.setUrl("gmp.i139.cn");
        // The proxied URL is built on the gateway property, not on the host set.
        assertEquals("http://" + System.getProperty("cmwap.gateway") + "/", request.getProxiedUrl());
    }

    @Test
    public void tapsOnTheBottomBarHitTheLabelDrawnThereOrScrollBetweenThem() {
        PagedText page = new PagedText(240, 320, "text", 0);
        page.startCode = -1;
        page.endCode = -2;
        app.activate.GameCanvas canvas = new app.activate.GameCanvas(page);
        // y 318 lies in the bottom bar of the 320-high page, where the two labels sit at x 100 and
        // 140.
        canvas.pointerPressed(100, 318);
        assertEquals(-1, page.cursor);
        canvas.pointerPressed(140, 318);
        assertEquals(-2, page.cursor);
        // Retryable pages draw the OK label on the right, where the right soft key is.
        page.retryable = true;
        page.state = 2;
        page.cancelCode = -7;
        // 240 minus the label's width is the right-drawn label's left edge.
        canvas.pointerPressed(240 - page.measureWidth("确定"), 318);
        assertEquals(-7, page.cursor);
    }

    @Test
    public void keyValueStoreOverwritesAndMissesAsEmpty() {
        AppConfig first = new AppConfig();
        first.save("k", "one", 0);
        first.save("k", "two", 0);
        // A save with 1 is not kept, so it loads as empty as a missing key does; a new AppConfig
        // shows what was stored.
        first.save("skipped", "x", 1);
        AppConfig next = new AppConfig();
        assertEquals("two", next.load("k"));
        assertEquals("", next.load("skipped"));
        assertEquals("", next.load("missing"));
    }
}
