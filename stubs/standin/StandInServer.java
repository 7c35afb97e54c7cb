// Stand-in for the academy's web service and sign-in service: one local HTTP server answering both.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP server on 127.0.0.1 and a free port, seeded from seed.json.
 * <ul>
 * <li>POST /service/WebService.asmx: the SOAP 1.2 web methods ({@link SoapService}); unknown
 * method 500, request that is not SOAP 400.</li>
 * <li>/oidc/.well-known/openid-configuration, /oidc/authorize, /oidc/token, /oidc/jwks.json and
 * /oauth2/userInfo: the sign-in service ({@link SignInService}).</li>
 * </ul>
 */
public final class StandInServer {

    public static final String DEFAULT_SEED = "stubs/standin/seed.json";
    public static final String SOAP_PATH = "/service/WebService.asmx";

    private final HttpServer server;
    private final ExecutorService executor;
    private final StandInData data;
    private final SoapService soap;
    private final SignInService signIn;

    private StandInServer(StandInData data) throws IOException {
        this.data = data;
        this.soap = new SoapService(data);
        this.signIn = new SignInService(data);
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        signIn.setBase(baseUrl());
    }

    /** Starts a server seeded from stubs/standin/seed.json (relative to the working directory, the project root). */
    public static StandInServer start() {
        return start(DEFAULT_SEED);
    }

    public static StandInServer start(String seedPath) {
        try {
            Path seed = Paths.get(seedPath);
            StandInServer s = new StandInServer(StandInData.load(seed));
            // The dispatcher thread takes the daemon flag of the thread that starts it, so a run
            // that forgets stop() can still end.
            Thread starter = new Thread(s.server::start, "stand-in server start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in server could not start with seed " + seedPath, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting the stand-in server", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public String soapUrl() {
        return baseUrl() + SOAP_PATH;
    }

    public String issuerUri() {
        return baseUrl() + "/oidc";
    }

    public String userInfoUri() {
        return baseUrl() + "/oauth2/userInfo";
    }

    /** Points the app's settings (system properties) at this server. */
    public void useAsSettings() {
        System.setProperty("icmecpd.soap.url", soapUrl());
        System.setProperty("icmecpd.issuer.uri", issuerUri());
        System.setProperty("icmecpd.userinfo.uri", userInfoUri());
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The live data: read what the app sent, set up cases. */
    public StandInData data() {
        return data;
    }

    /** The sign-in part: issued codes and tokens. */
    public SignInService signIn() {
        return signIn;
    }

    // ---- HTTP ----

    /** A reply: status, content type, body and, for a redirect, the Location. */
    static final class Reply {
        final int status;
        final String contentType;
        final String body;
        final String location;

        Reply(int status, String contentType, String body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
        }

        static Reply json(int status, String body) {
            return new Reply(status, "application/json; charset=utf-8", body, null);
        }

        static Reply text(int status, String body) {
            return new Reply(status, "text/plain; charset=utf-8", body, null);
        }

        static Reply redirect(String location) {
            return new Reply(302, "text/plain; charset=utf-8", "", location);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (Exception e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        try {
            byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            if (reply.location != null) {
                exchange.getResponseHeaders().set("Location", reply.location);
            }
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        byte[] body = readAll(exchange.getRequestBody());
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);

        if (path.equalsIgnoreCase(SOAP_PATH)) {
            if (!post) {
                return Reply.text(405, "POST a SOAP 1.2 envelope");
            }
            String envelope;
            try {
                envelope = soap.handle(body);
            } catch (Exception e) {
                return Reply.text(400, "not a SOAP request: " + e);
            }
            if (envelope == null) {
                return Reply.text(500, "unknown web method");
            }
            return new Reply(200, "application/soap+xml; charset=utf-8", envelope, null);
        }
        if (get && path.equals("/oidc/.well-known/openid-configuration")) {
            return signIn.discovery();
        }
        if (get && path.equals("/oidc/jwks.json")) {
            return signIn.jwks();
        }
        if (get && path.equals("/oidc/authorize")) {
            return signIn.authorize(query);
        }
        if (post && path.equals("/oidc/token")) {
            return signIn.token(authorization, new String(body, StandardCharsets.UTF_8));
        }
        if ((get || post) && path.equals("/oauth2/userInfo")) {
            return signIn.userInfo(authorization);
        }
        return Reply.text(404, "not found: " + method + " " + path);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
