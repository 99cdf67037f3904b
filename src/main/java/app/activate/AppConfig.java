/*
 * Reads startup settings from the JAR manifest: the debug flag, APPID and MIDlet-1. Each has a
 * built-in fallback string, of which only the text after the first colon is used. From these it
 * builds the name of the KeyValueStore behind save and load, which is created on first use. log
 * collects lines only in debug mode with a buffer set, and getLog appends them to logText.
 */
package app.activate;

import javax.microedition.lcdui.Displayable;

public final class AppConfig {
	public boolean debugEnabled;
	public String channelUrl;
	public String appId;
	public String title;
	public boolean paused;
	private String storeName;
	public Displayable display;
	public StringBuffer logBuffer;
	public KeyValueStore store;
	public String logText;
	public int count = 0;
	public int counter = 0;
	public String backKey = "31";
	public String noKey = "-1";
	public String selectKey = "13";
	private Utils utils = new Utils();

	public AppConfig() {
		debugEnabled = utils.readManifestValue("debug", "false").equals("true");
		System.out.println((new StringBuffer()).append("debug:")
				.append(debugEnabled).toString());
		channelUrl = utils.afterColon("$lib_chaNNel_URL$:203.0.113.27/example/servlet/FeeLogger");
		System.out.println((new StringBuffer()).append("channel url:")
				.append(channelUrl).toString());



		appId = utils.readManifestValue("APPID",
				utils.afterColon("$lib_chaNNel_ID$: 99999900000000000000"));
		System.out.println((new StringBuffer()).append("appid:")
				.append(appId).toString());
		// store name is derived from the MIDlet class name plus the app id prefix
		String mi = utils.readManifestValue("MIDlet-1", utils.afterColon("$lib_CLasS$: MIDlet"));
		// MIDlet-1 is split on commas. With three parts the last (the class) is used, otherwise
		// the second-to-last. Then only the part after the last dot is kept. For example,
		// "Game,/icon.png,com.example.Main" gives "Main".
		String iteams[] = utils.wrapText(mi, 1000, null, 0, ",");
		if (iteams.length > 1) {
			if (iteams.length == 3) {
				iteams = utils.wrapText(iteams[iteams.length - 1], 1000, null,
						0, ".");
			} else {
				iteams = utils.wrapText(iteams[iteams.length - 2], 1000, null,
						0, ".");
			}
			mi = iteams.length == 0 ? "" : iteams[iteams.length - 1];
		}
		// appId must be at least 6 characters long, or substring throws here.
		storeName = (new StringBuffer(String.valueOf(mi)))
				.append(appId.substring(0, 6)).toString();
	}

	public final void release() {
		logBuffer = null;
		display = null;
		store = null;
		utils = null;
	}

	/**
	 * Each debug call appends the buffer again, so repeated calls grow logText. A null logText
	 * becomes the text "null".
	 */
	public final String getLog() {
		if (debugEnabled) {
			logText = (new StringBuffer()).append(logText).append("\n(")
					.append(logBuffer.toString()).append(")").toString();
		}
		return logText;
	}

	/**
	 * Writes only when i is 0 or debug is on. Store errors are logged, not thrown.
	 */
	public final void save(String s, String s1, int i) {
		if (i == 0 || debugEnabled) {
			if (store == null) {
				store = new KeyValueStore(storeName);
			}
			try {
				store.put(s, s1);
			} catch (Exception e) {
				log((new StringBuffer()).append("store err : ").append(storeName)
						.append("|").append(s).append("=").append(s1).append(";")
						.append(e.getMessage()).toString());
			}
		}
	}

	/**
	 * A missing key or any store error gives "" rather than null.
	 */
	public final String load(String s) {
		String s1 = null;
		try {
			if (store == null) {
				store = new KeyValueStore(storeName);
			}
			s1 = store.get(s);
			if (s1 == null) {
				s1 = "";
			}
			return s1;
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println((new StringBuffer("error:  readRms -- "))
					.append(e.getMessage()).toString());
		}
		s1 = "";
		return s1;
	}

	public final void log(String s) {
		if (debugEnabled && logBuffer != null) {

			logBuffer.append(s).append('\n');
		}
	}
}
