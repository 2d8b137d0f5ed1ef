/*
 * Drives the SMS registration path from the test side. receiveSms builds one SMS-DELIVER PDU and
 * broadcasts it as SMS_RECEIVED, and registrationText builds the operator text from phrases it
 * reads out of the receiver's own source. The tests check the outcome through UserPrefs,
 * ShowUtils.isLoggedIn and the shared test server's pending code for the account, so the second
 * test reads the current code first and picks a different one. The last test points the
 * gttv.server property at a local HTTP server and restores the shared server's URL in finally, so
 * later tests reach it again.
 */
package gttv.views.show.service.gt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import gttv.views.show.AppController;
import gttv.views.show.AppTestBase;
import gttv.views.show.util.Preferences.UserPrefs;
import gttv.views.show.util.ShowUtils;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The registration SMS: the receiver the manifest registers for incoming SMS takes the activation
 * code from it and completes the registration of the pending account (0911000009) with it.
 */
public class SmsOtpTest extends AppTestBase {

    /**
     * The account the test server holds as pending; both SMS tests look up its one-time code by
     * this number.
     */
    private static final String ACCOUNT = "0911000009";

    @Test
    public void anOtpSmsCompletesTheRegistrationAndSignsTheMemberIn() throws Exception {
        // The text carries the code the server holds right now, so the code the receiver reads
        // from it matches.
        receiveSms(registrationText(server.pendingOtp(ACCOUNT)));
        // the member is loaded last
        waitFor(() -> UserPrefs.getType(AppController.getInstance()) == 1);
        assertTrue(ShowUtils.isLoggedIn());
        assertEquals("u-1009", UserPrefs.getUuid(AppController.getInstance()));
        // Completing the registration consumes the code, so the server no longer holds one for the
        // account.
        assertEquals(null, server.pendingOtp(ACCOUNT));
    }

    @Test
    public void otherTextsAndWrongCodesLeaveTheAccountPending() throws Exception {
        String otp = server.pendingOtp(ACCOUNT);   // null once the other test has registered the account
        // Counts requests entering and leaving the app's shared Volley queue, so the test can tell
        // whether an SMS caused any network call.
        AtomicInteger sent = new AtomicInteger(), answered = new AtomicInteger();
        RequestQueue.RequestEventListener counter = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) answered.incrementAndGet();
        };
        AppController.getRequestQueue().addRequestEventListener(counter);

        // A six-digit code without the registration phrases: the receiver ignores it, so no
        // request is queued.
        receiveSms("您的帳單已出帳，驗證碼為135790。");
        waitFor(() -> true);
        assertEquals(0, sent.get());

        // Picks a code sure to differ from the pending one: 000000, or 111111 when 000000 is
        // pending; with otp null, "000000".equals(null) is false, so 000000 is sent.
        receiveSms(registrationText("000000".equals(otp) ? "111111" : "000000"));
        // Waits for the one registration request to be answered before checking that nothing
        // changed.
        waitFor(() -> answered.get() == 1);
        assertFalse(ShowUtils.isLoggedIn());
        assertEquals("", UserPrefs.getUuid(AppController.getInstance()));
        // The pending code is unchanged, and this holds when it was already null.
        assertEquals(otp, server.pendingOtp(ACCOUNT));
        // Removed so the counters stop counting requests that later tests send through the same
        // queue.
        AppController.getRequestQueue().removeRequestEventListener(counter);
    }

    /** A CpMpAP answer of code 000 that carries the uuid alone ends each flow in its error, not a crash. */
    @Test
    public void answersShortOfFieldsEndInAnError() throws Exception {
        // Port 0 lets the system pick a free loopback port, and every path under /CpMpAP/ gets the
        // same reply.
        HttpServer cpmp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cpmp.createContext("/CpMpAP/", exchange -> {
            byte[] reply = "RETCODE=R1,000,OK,u-1009".getBytes(StandardCharsets.UTF_8);
            // The body length goes into the headers before the body is written.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        cpmp.start();
        // The three flows are never started explicitly, so building them is what sends their
        // requests, and the property must point here before that.
        System.setProperty("gttv.server", "http://127.0.0.1:" + cpmp.getAddress().getPort());
        List<String> errors = new ArrayList<>();
        try {
            // Every callback appends to errors, success included, so the final comparison shows
            // which branch each flow took.
            new GtRegisterFlow(AppController.getInstance(), "135790") {
                @Override
                public void onSuccess() {
                    errors.add("success");
                }

                @Override
                public void onError(String message) {
                    errors.add(message);
                }

                @Override
                public void onFailure(String message) {
                    errors.add("failure " + message);
                }
            };
            new GtResendOtpFlow(AppController.getInstance(), ACCOUNT) {
                @Override
                public void onSuccess() {
                    errors.add("success");
                }

                @Override
                public void onError(String message) {
                    errors.add(message);
                }

                @Override
                public void onFailure(String message) {
                    errors.add("failure " + message);
                }
            };
            new GtTokenRefresher(AppController.getInstance(), "sso-1009") {
                @Override
                public void onSuccess() {
                    errors.add("success");
                }

                @Override
                public void onError(String message) {
                    errors.add(message);
                }
            };
            // One entry per flow; the order of the three answers isn't fixed, which is why they
            // are compared as sets below.
            waitFor(() -> errors.size() == 3);
        } finally {
            // Restored in finally so a failed wait doesn't leave later tests pointed at the
            // stopped local server.
            System.setProperty("gttv.server", server.url());
            cpmp.stop(0);
        }
        assertEquals(new HashSet<>(Arrays.asList("註冊失敗", "驗證碼發送失敗", "更新失敗")), new HashSet<>(errors));
        // The short answer stored no uuid.
        assertEquals("", UserPrefs.getUuid(AppController.getInstance()));
    }

    // ---------------------------------------------------------------- helpers

    /** The operator's registration text; the phrases the receiver looks for are read from it, so they are written in one place. */
    private static String registrationText(String otp) throws Exception {
        // The path is relative, so the test must run with the module root as its working
        // directory.
        String receiver = new String(Files.readAllBytes(Paths.get("src/main/java/gttv/views/show/service/gt/ShortMessageReceiver.java")),
                StandardCharsets.UTF_8);
        // Captures the first string literal passed to body.contains and the first passed to
        // body.indexOf in the receiver's source.
        Matcher marker = Pattern.compile("body\\.contains\\(\"([^\"]+)\"\\)").matcher(receiver);
        Matcher phrase = Pattern.compile("body\\.indexOf\\(\"([^\"]+)\"\\)").matcher(receiver);
        // Both literals must be found, or the text can't be built.
        assertTrue(marker.find() && phrase.find());
        // The code follows the indexOf phrase directly, with no separator between them.
        return "歡迎申請" + marker.group(1) + "，" + phrase.group(1) + otp + "，請於十分鐘內輸入。";
    }

    /** Broadcasts an incoming SMS as the phone does: one SMS-DELIVER PDU (3GPP TS 23.040) with a UCS-2 text. */
    private static void receiveSms(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String from = "0800000123";
        pdu.write(0x00);                 // no service centre address
        pdu.write(0x04);                 // SMS-DELIVER, no more messages
        // The originator address length counts digits, not bytes: 10 here.
        pdu.write(from.length());
        pdu.write(0x81);                 // national number
        // Semi-octets, low nibble first: the digits "08" give (8 << 4) | 0 = 0x80. The loop reads
        // pairs, so the number needs an even count of digits.
        for (int i = 0; i < from.length(); i += 2) {
            pdu.write((from.charAt(i + 1) - '0') << 4 | (from.charAt(i) - '0'));
        }
        pdu.write(0x00);                 // protocol identifier
        pdu.write(0x08);                 // UCS-2
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x61, 0x01, 0x30, 0x00, 0x23});   // sent 2026-12-16 10:03:00 +08
        // UCS-2 written as big-endian UTF-16, two bytes for each of these characters.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // For UCS-2 the length counts octets and fits in one byte, so the text must stay within
        // 127 characters (254 bytes).
        pdu.write(body.length);
        pdu.writeBytes(body);
        // The pdus extra holds the PDUs as an Object array, and format names the 3GPP encoding, as
        // SMS_RECEIVED broadcasts carry them.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
        AppController.getInstance().sendBroadcast(sms);
    }
}
