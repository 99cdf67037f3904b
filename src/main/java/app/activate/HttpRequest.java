package app.activate;

public final class HttpRequest {
    public String url;
    public String forwardTarget;
    public String forwardUrl;
    public String body;
    public String accept = "*/*";
    public String platform;
    private String portNumber = "80";
    public String onlineHost;
    public String response;
    public String referer;
    public String method = "GET";
    private int mode;
    private boolean followRedirect = false;
    public String userAgent;
    public String contentType = "application/x-www-form-urlencoded";

    public HttpRequest(int requestMode) {
        // Mode is set to 0 whatever requestMode is, so getProxiedUrl always takes the gateway
        // branch.
        this.mode = 0;
        this.platform = System.getProperty("microedition.platform");
        if (this.platform == null) {
            this.platform = "j2me";
        }
        // The user agent is "<platform> Profile/MIDP-2.1 Configuration/CLDC-1.1", with "j2me" as
        // the platform when the property is absent.
        this.userAgent = new StringBuffer()
                .append(this.platform)
                .append(" Profile/MIDP-2.1 Configuration/CLDC-1.1")
                .toString();
    }

    public final void setUrl(String newUrl) {
        // Must come before url is replaced, so referer ends up holding the previous URL, or null
        // on the first call.
        this.referer = this.url;
        if (newUrl.indexOf("http://") == -1) {
            newUrl = new StringBuffer().append("http://").append(newUrl).toString();
        }
        this.url = newUrl;
    }

    // Routes the request through the CMWAP gateway and sets the X-Online-Host value.
    public final String getProxiedUrl() {
        if (this.mode == 0) {
            this.onlineHost = substringBetween(this.url, "http://", "/");
            if (this.onlineHost.indexOf(":") < 0) {
                this.onlineHost = new StringBuffer()
                        .append(this.onlineHost)
                        .append(":")
                        .append(this.portNumber)
                        .toString();
            }
            // The cmwap.gateway system property (host:port) points the gateway elsewhere.
            String gateway = System.getProperty("cmwap.gateway");
            StringBuffer buffer = new StringBuffer().append("http://")
                    .append(gateway != null ? gateway : "10.0.0.172:80").append("/");
            String tail = this.url;
            int tailLength = 10;
            int index = tail.indexOf("/", tailLength);
            if (index == -1) {
                index = tail.length() - 1;
            }
            tail = this.url.substring(index + 1);
            return buffer.append(tail).toString();
        }
        // Other modes send the URL directly and no X-Online-Host header.
        this.onlineHost = null;
        return this.url;
    }

    /**
     * Returns the text after the first prefix and up to the next suffix. It returns "" when the
     * prefix is absent or on any exception, and runs to the end of the string when no suffix
     * follows.
     */
    public static String substringBetween(String text, String prefix, String suffix) {
        try {
            String input = text;
            String startMarker = prefix;
            String endMarker = suffix;
            int startIndex;
            if ((startIndex = input.indexOf(startMarker)) == -1) {
                return "";
            }
            startIndex += startMarker.length();
            int endIndex;
            // The end search starts one character after the prefix, so a suffix right after the
            // prefix is skipped. For example, an empty value between two quotes does not end at
            // the first quote.
            if ((endIndex = input.indexOf(endMarker, startIndex + 1)) == -1) {
                endIndex = input.length();
            }
            return input.substring(startIndex, endIndex);
        } catch (Exception e) {
            return "";
        }
    }
}
