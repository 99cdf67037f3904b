/*
 * Sends an HttpRequest and stores the whole body in request.response. execute calls send, and when
 * the body contains an onenterforward event, it takes the go href, turns each "&amp;" into "&",
 * points the request at that link and calls itself again. send opens a connection at the request's
 * proxied URL, sets optional headers, writes the body for POST, and treats any status other than
 * 200 as an IOException. Checked exceptions leave both methods unchecked through sneakyThrow.
 */
package app.activate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpClient {
    /**
     * Counts execute calls on this instance and is never decremented.
     */
    private int depth = 0;

    public final boolean execute(HttpRequest request) {
        try {
            depth++;
            try {
                send(request);
                if (request.response.indexOf("<onevent type=\"onenterforward\">") > -1) {
                    String anchor = HttpRequest.substringBetween(request.response, "<go href=\"", "\"");
                    String frag = "&amp;";
                    String sep = "&";
                    int start = 0;
                    String parsedUrl = "";
                    // unescape "&amp;" in the forward link
                    for (int idx = anchor.indexOf(frag, 0); idx > -1; idx = anchor.indexOf(frag, start)) {
                        // Example: for the href a?x=1&amp;y=2, the loop builds "a?x=1&", and the
                        // tail after the loop adds "y=2", giving a?x=1&y=2.
                        parsedUrl = new StringBuffer().append(parsedUrl).append(anchor.substring(start, idx)).append(sep).toString();
                        start = idx + frag.length();
                    }
                    // setUrl moves the previous URL into referer, so the forwarded request sends
                    // the page that redirected as its Referer header.
                    request.setUrl(new StringBuffer().append(parsedUrl).append(anchor.substring(start)).toString());
                    request.forwardUrl = null;
                    request.forwardTarget = null;
                    // The recursion reuses the same request, so its response is overwritten by the
                    // forwarded page. Nothing limits the depth except responses that stop
                    // forwarding.
                    execute(request);
                }
            } catch (ConnectionNotFoundException e) {
                // depth was incremented at the start of execute, so this condition holds on every
                // call, and the exception is replaced by one with a fixed message.
                if (depth >= 1) {
                    throw new ConnectionNotFoundException("Type err + ");
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                // The original exception is printed, then replaced by a plain Exception without
                // its message.
                throw new Exception();
            }
            return true;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private boolean send(HttpRequest request) throws ConnectionNotFoundException {
        try {
            InputStream inputStream = null;
            HttpConnection connection = null;
            try {
                System.out.println(request.getProxiedUrl());
                connection = (HttpConnection) Connector.open(request.getProxiedUrl());
                connection.setRequestMethod(request.method);
                if (request.userAgent != null) {
                    connection.setRequestProperty("User-Agent", request.userAgent);
                }
                if (request.accept != null) {
                    connection.setRequestProperty("Accept", request.accept);
                }
                if (request.onlineHost != null) {
                    connection.setRequestProperty("X-Online-Host", request.onlineHost);
                }
                if (request.referer != null) {
                    connection.setRequestProperty("Referer", request.referer);
                }
                // For POST, the body is encoded with the platform default charset through
                // getBytes, and Content-Length is the byte count.
                if (request.method.toUpperCase().equals("POST")) {
                    connection.setRequestProperty("Content-Type", request.contentType);
                    byte[] bytes = request.body.getBytes();
                    connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
                    OutputStream outputStream;
                    (outputStream = connection.openOutputStream()).write(bytes);
                    outputStream.flush();
                }
                // A non-200 status is thrown as an IOException, so the handler below closes the
                // connection before rethrowing.
                if (connection.getResponseCode() != 200) {
                    throw new IOException(new StringBuffer().append("HttpConnection err code:")
                            .append(connection.getResponseCode()).toString());
                }
                inputStream = connection.openInputStream();
                request.response = readAll(inputStream);
                inputStream.close();
                connection.close();
                inputStream = null;
                return true;
            } catch (Throwable e) {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (connection != null) {
                    connection.close();
                }
                throw e;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Turns each byte into one char without decoding. For example, byte 0xE4 becomes U+00E4, so
     * multi-byte text is not reassembled, while ASCII markers such as status codes match as
     * written.
     */
    private static String readAll(InputStream inputStream) throws IOException {
        int b;
        StringBuffer sb = new StringBuffer();
        while ((b = inputStream.read()) != -1) {
            sb.append((char) b);
        }
        return sb.toString();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
