// Stand-in for the store's API server and push server: an HTTPS tunnelling proxy on 127.0.0.1 that the JVM's
// proxy and trust-store settings point every https request at; StoreDispatcher answers from in-memory state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Protocol;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class StoreStandIn {
    private static final String[] PROPERTIES = {"https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore",
            "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};
    private static HeldCertificate root;
    private static HandshakeCertificates serverCertificates;
    private static File trustStore;
    private final MockWebServer server = new MockWebServer();
    private final StoreDispatcher dispatcher = new StoreDispatcher();
    private SSLSocketFactory previousDefault;

    private StoreStandIn() {
    }

    /** Starts the stand-in and points this JVM's HTTPS traffic (OkHttp and HttpsURLConnection) at it. */
    public static StoreStandIn start() throws Exception {
        makeCertificates();
        StoreStandIn standIn = new StoreStandIn();
        standIn.server.useHttps(serverCertificates.sslSocketFactory(), true);
        standIn.server.setProtocols(List.of(Protocol.HTTP_1_1));
        standIn.server.setDispatcher(standIn.dispatcher);
        standIn.server.start(InetAddress.getByName("127.0.0.1"), 0);
        standIn.previousDefault = HttpsURLConnection.getDefaultSSLSocketFactory();
        standIn.pointJvmAtIt();
        return standIn;
    }

    /** Points this JVM's HTTPS traffic (OkHttp through the proxy settings, HttpsURLConnection for Glide) at this stand-in. */
    public void pointJvmAtIt() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(root.certificate()).build().sslSocketFactory());
    }

    /**
     * Made once per class loader and reused by every start: the app's Retrofit clients are singletons that fix
     * their trust manager when they are built, so a later start must keep the same root.
     */
    private static synchronized void makeCertificates() throws Exception {
        if (root != null) return;
        // the JDK's TLS classes initialise once per JVM: do it before Robolectric puts Conscrypt first among the
        // security providers, whose EC parameters can't describe every curve the JDK lists
        javax.net.ssl.SSLContext.getDefault().getSocketFactory().createSocket().close();
        root = new HeldCertificate.Builder().certificateAuthority(0).commonName("store stand-in root").build();
        HeldCertificate leaf = new HeldCertificate.Builder().signedBy(root).commonName("shop.example")
                .addSubjectAlternativeName("*.shop.example").addSubjectAlternativeName("shop.example")
                .addSubjectAlternativeName("*.store.example").addSubjectAlternativeName("*.example").build();
        serverCertificates = new HandshakeCertificates.Builder().heldCertificate(leaf, root.certificate()).build();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("store-stand-in-root", root.certificate());
        trustStore = File.createTempFile("store-stand-in", ".p12");
        trustStore.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, "changeit".toCharArray());
        }
    }

    /** Shuts the server down and undoes the JVM settings made by start(). */
    public void stop() throws IOException {
        HttpsURLConnection.setDefaultSSLSocketFactory(previousDefault);
        for (String key : PROPERTIES) System.clearProperty(key);
        server.shutdown();
    }

    /** Reloads the seed and forgets tokens, SMS codes and every record. */
    public void reset() {
        dispatcher.reset();
    }

    public MockWebServer server() { return server; }

    /** The last SMS code sent to this mobile number, or null. */
    public String lastCode(String mobile) { return dispatcher.lastCode(mobile); }

    /** Every SMS sent: {Mobile, CustomerId, Code}. */
    public List<JsonObject> outbox() { return dispatcher.outbox(); }

    /**
     * The live state (the seed as changed by the requests): accounts (each with the Devices it signed in on,
     * deviceid -> push token), personals, contents, eventGroups, ...
     */
    public JsonObject data() { return dispatcher.data(); }

    /** AddAppDeviceLog bodies as received. */
    public JsonArray deviceLogs() { return dispatcher.deviceLogs(); }

    /** LoginProcess calls: {CustomerId, type, loginFrom, userAgent}. */
    public JsonArray loginRecords() { return dispatcher.loginRecords(); }

    /** Accepted PUT /api/device/update bodies, each with the time it came. */
    public JsonArray pushRecords() { return dispatcher.pushRecords(); }

    /** SetQuestionnaire bodies, each with MemberID (the latest per member and Model). */
    public JsonArray questionnaires() { return dispatcher.questionnaires(); }

    /** UploadPictures calls: {MemberID, Pictures, Urls}. */
    public JsonArray pictures() { return dispatcher.pictures(); }

    /** Guess-like scores: {SKU, Score, MemberID}. */
    public JsonArray guessLikeScores() { return dispatcher.guessLikeScores(); }

    /** The bytes of the last avatar uploaded for this personal id, or null. */
    public byte[] avatar(String personalId) { return dispatcher.avatar(personalId); }
}
