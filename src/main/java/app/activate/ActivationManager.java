/*
 * Runs a network activation flow. startActivation picks the URL, shows a PagedText message on a
 * canvas and starts a polling thread; every 20 ms that thread turns a newly pressed key code into
 * a call to onState. onState sends OK and cancel codes to runStep or handleResult, depending on
 * the pager's retryable flag. runStep in state 0 or 3 makes the blocking HTTP call through
 * processActivationResponse and moves the pager to state 2 or 3; state 2 then leads to finish.
 * finish stops the polling loop, brings back the return screen, tells the callback and releases
 * the session.
 */
package app.activate;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

public class ActivationManager {
    /**
     * Shared with the whole flow: it holds the return screen, the request URL in title, the log
     * text and the record keys where results are saved.
     */
    public AppConfig session;
    private Display display;
    private PagedText pager;
    private ActivationCallback listener;
    private HttpRequest request;
    /**
     * Compared with session.counter to choose which success message is shown; a counter equal to
     * neither leaves logText unchanged.
     */
    public int planOne = 1;
    public int planZero = 0;

    /**
     * The counter is kept in the session, later copied to pager.currentPage and matched against
     * planOne and planZero.
     */
    public ActivationManager(int counter) {
        System.out.println("Actikit V2.0.1");
        this.session = new AppConfig();
        this.session.counter = counter;
    }

    public void startActivation(Display display, Displayable returnScreen, int okCode, int cancelCode,
                                 String displayText, ActivationCallback callback, String defaultPayUrl,
                                 boolean retryable, int width, int height, int startCode, int endCode) {
        this.display = display;
        this.session.display = returnScreen;
        this.listener = callback;

        // The string is built as "<fixed entry>|#<manifest value or defaultPayUrl>|#", and the
        // next line keeps only the part before the first "|#".
        String payUrlRaw = new StringBuffer()
            .append("$lib_pay_URL$:gmp.i139.cn/bizcontrol/OrderSingleGame?sender=202&cpId=CP_ID&cpServiceId=CP_SERVICE_ID&channelId=1000")
            .append("|#").append(Utils.readManifestValue("pay_url", defaultPayUrl))
            .append("|#").toString();
        this.session.title = Utils.afterColon(payUrlRaw.substring(0, payUrlRaw.indexOf("|#")));
        System.out.println(new StringBuffer().append("pay url:").append(this.session.title).toString());

        // The PagedText constructor resets currentPage to 0, so the counter must be assigned after
        // construction.
        this.pager = new PagedText(width, height, displayText, 0);
        this.pager.okCode = okCode;
        this.pager.cancelCode = cancelCode;
        this.pager.retryable = retryable;
        this.pager.title = "提示";
        this.pager.currentPage = this.session.counter;
        this.pager.startCode = startCode;
        this.pager.endCode = endCode;

        final ActivationManager self = this;
        // The canvas runs on its own thread and is made the current screen before the polling
        // thread starts.
        GameCanvas canvas = new GameCanvas(this.pager);
        new Thread(canvas).start();
        this.display.setCurrent(canvas);
        new Thread(new Runnable() {
            public final void run() {
                // The loop runs until finish clears pager.running.
                while (ActivationManager.getPager(self).running) {
                    int code = 0;
                    PagedText pager = ActivationManager.getPager(self);
                    // cursor holds the latest key code and scrollPos holds the last one seen. For
                    // example, with cursor 5 and scrollPos 0, this pass yields code 5 and leaves
                    // scrollPos 5 and cursor 0. The next pass sees 0 != 5, so it sets scrollPos
                    // back to 0 and yields code 0. A repeated press of the same key therefore
                    // fires again.
                    if (pager.cursor != pager.scrollPos) {
                        pager.scrollPos = pager.cursor;
                        pager.cursor = 0;
                        code = pager.scrollPos;
                    }
                    // onState is called on every pass, even with code 0, and it returns at once
                    // unless the code matches okCode or cancelCode.
                    ActivationManager.onState(self, code);
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }

    /**
     * Only the first call reads storage. It returns true only when the select record holds "1300";
     * otherwise it deletes the back record and returns false. Later calls return the value cached
     * in ActivationState, which a successful processActivationResponse also sets.
     */
    public boolean isActivated() {
        boolean activated = false;
        if (ActivationState.counter == 0) {
            if (this.session.load(this.session.selectKey).equals("1300")) {
                activated = true;
            }
            if (!activated) {
                this.session.load(this.session.backKey).equals("1301");
                try {
                    KeyValueStore kvStore = this.session.store;
                    String key = this.session.backKey;
                    // The record store is opened through the store's own fields. Any exception,
                    // such as a missing record, is swallowed, and the result stays false.
                    kvStore.store = RecordStore.openRecordStore(kvStore.storeName, true);
                    int recordId = kvStore.findRecordId(key);
                    kvStore.store.deleteRecord(recordId);
                    kvStore.close();
                } catch (Exception e) {
                }
                activated = false;
            }
            ActivationState.activated = activated;
        } else {
            activated = ActivationState.activated;
        }
        // Incremented on every call, so every call after the first skips the storage check.
        ActivationState.counter++;
        return activated;
    }

    /**
     * Ends the flow. It stops the polling thread, restores the caller's screen, calls onSuccess or
     * onFailure and then releases the session.
     */
    private void finish() {
        this.pager.running = false;
        System.gc();
        if (this.session.display != null) {
            this.display.setCurrent(this.session.display);
        }
        if (this.listener != null) {
            // paused holds the result of the last processActivationResponse call made by runStep.
            if (this.session.paused) {
                this.listener.onSuccess();
            } else {
                this.listener.onFailure();
            }
        }
        // Runs after the callback, so the callback still sees an unreleased session.
        persist();
    }

    public void persist() {
        this.session.release();
    }

    /**
     * A new attempt starts only from state 0 (initial) or state 3 (failed), and state 2
     * (succeeded) finishes the flow. State 1 does nothing, and because the HTTP call blocks the
     * polling thread, key codes are not processed while it runs.
     */
    private void runStep() {
        switch (this.pager.state) {
            case 0:
            case 3:
                // The log is cleared first, so the text shown afterwards covers only this attempt.
                this.session.logBuffer = new StringBuffer();
                this.pager.setState(1, "游戏联网激活中，请耐心等待...");
                this.pager.title = "提示";
                // The call blocks until the request ends. Its result decides whether the pager
                // moves to state 2 or state 3.
                this.session.paused = processActivationResponse();
                this.pager.selected = 0;
                if (this.session.paused) {
                    this.pager.setState(2, this.session.getLog());
                } else {
                    this.pager.setState(3, this.session.getLog());
                }
                break;
            case 2:
                finish();
                break;
        }
    }

    /**
     * Exits without a new attempt from state 0 or 3. finish then reports onFailure unless the last
     * attempt succeeded.
     */
    private void handleResult() {
        switch (this.pager.state) {
            case 0:
            case 3:
                finish();
                break;
        }
    }

    /**
     * Reuses this.request, which processActivationResponse has just created and clears only after
     * this call. It POSTs the app id and the URL-encoded platform to channelUrl. It counts as
     * success when the response contains "200", and in that case stores "1" under noKey. Any
     * exception gives false.
     */
    private boolean reportChannelStats() {
        try {
            HttpClient httpClient = new HttpClient();
            this.request.setUrl(this.session.channelUrl);
            this.request.method = "POST";
            // Body format: id=<appId>&ua=<encoded platform>; the request's Content-Type is
            // form-urlencoded by default.
            this.request.body = new StringBuffer().append("id=").append(this.session.appId).append("&").append("ua=")
                    .append(UrlEncoder.urlEncode(this.request.platform, "UTF-8")).toString();
            this.session.log(new StringBuffer().append("channel url :").append(this.session.channelUrl).toString());
            this.session.log(new StringBuffer().append("Value :").append(this.request.body).toString());
            this.session.log(new StringBuffer().append("ua:").append(this.request.platform).toString());
            try {
                this.session.log(new StringBuffer().append("ua:").append(System.getProperty("microedition.platform")).toString());
            } catch (Exception e) {
                this.session.log("err: get ua error");
            }
            httpClient.execute(this.request);
            String response = this.request.response;
            if (response.indexOf("200") > -1) {
                this.session.store.put(this.session.noKey, "1");
                return true;
            }
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Sends a GET to session.title and classifies the response by the codes it contains, setting
     * logText to the message the pager will show. It returns true only for 1300 or 1301, and saves
     * that code under selectKey or backKey respectively.
     */
    private boolean processActivationResponse() {
        boolean success = false;
        this.pager.title = "提示";
        this.session.log(new StringBuffer().append("url:").append(this.session.title).toString());
        String response = "";
        try {
            HttpClient httpClient = new HttpClient();
            this.request = new HttpRequest(0);
            this.request.setUrl(this.session.title);
            httpClient.execute(this.request);
            response = this.request.response;
        } catch (Exception e) {
            // Any network failure, including a non-200 status raised by HttpClient, ends here with
            // a retry message and a false result.
            e.printStackTrace();
            this.session.logText = "激活失败，请检查网络设置后尝试重新激活!";
            this.session.log(new StringBuffer().append("err :").append(e.getMessage()).toString());
            return false;
        }
        this.session.log(new StringBuffer().append("info:").append(response).toString());
        // A response that contains "<?xml" is treated as a failure, whatever codes it also holds.
        if (response.indexOf("<?xml") == -1) {
            if (response.indexOf("1300") > -1 || response.indexOf("1301") > -1) {
                // 1300 is checked first, so a response that contains both 1300 and 1301 is handled
                // as 1300.
                if (response.indexOf("1300") > -1) {
                    if (this.session.counter == this.planOne) {
                        this.session.logText = "激活成功，请继续游戏。";
                    }
                    if (this.session.counter == this.planZero) {
                        this.session.logText = "激活成功，请继续游戏";
                    }
                    this.session.save(this.session.selectKey, "1300", 0);
                } else {
                    this.session.save(this.session.backKey, "1301", 0);
                    if (this.session.counter == this.planOne) {
                        this.session.logText = "激活成功，本次激活不扣费，请继续游戏。";
                    }
                    if (this.session.counter == this.planZero) {
                        this.session.logText = "激活成功，本次激活不扣费，请继续游戏";
                    }
                }
                // The channel report runs for 1300, or for 1301 only when debugEnabled is set.
                // noKey is set to "0" first and becomes "1" only if the report succeeds.
                if (this.session.debugEnabled || response.indexOf("1300") > -1) {
                    this.session.save(this.session.noKey, "0", 0);
                    try {
                        boolean statResult = reportChannelStats();
                        this.session.log(new StringBuffer().append("\u6e20\u9053\u7edf\u8ba1\uff1a").append(statResult).toString());
                    } catch (Exception e2) {
                        this.session.log(new StringBuffer().append("\u6e20\u9053\u7edf\u8ba1\uff1a\u5f02\u5e38").append(e2.getMessage()).toString());
                    }
                }
                success = true;
                ActivationState.activated = true;
            } else if (response.indexOf("1874") > -1) {
                this.session.logText = "对不起,您的电话卡不支持此项服务。";
            } else if (response.indexOf("1323") > -1 || response.indexOf("1316") > -1) {
                this.session.logText = "您没有定制该业务,请重新下载。";
            } else if (response.indexOf("9602") > -1) {
                this.session.logText = "请您使用CMWAP方式连接网络。";
            } else {
                this.session.logText = "激活失败，请检查网络设置后尝试重新激活。";
            }
        } else {
            this.session.logText = "激活失败，请检查网络设置后尝试重新激活。";
        }
        // Drops the request only after reportChannelStats has reused it.
        this.request = null;
        return success;
    }

    /**
     * Lets the anonymous polling thread read the private pager field.
     */
    static PagedText getPager(ActivationManager manager) {
        return manager.pager;
    }

    /**
     * Traced by case: when not retryable, okCode runs runStep and cancelCode runs handleResult;
     * when retryable, okCode runs handleResult and cancelCode runs runStep. If okCode equals
     * cancelCode, the OK branch wins. Any other code does nothing.
     */
    static void onState(ActivationManager manager, int code) {
        if (code == manager.pager.okCode) {
            if (!manager.pager.retryable) {
                manager.runStep();
                return;
            }
        } else {
            if (code != manager.pager.cancelCode) {
                return;
            }
            if (manager.pager.retryable) {
                manager.runStep();
                return;
            }
        }
        manager.handleResult();
    }
}
