/*
 * Drives the app's request classes against the replacement server and checks how each server
 * answer reaches the callbacks, the stored preferences and the log. Each request is built inside
 * its test, and that test waits on an AtomicReference that one of the overridden callbacks fills.
 * Several tests switch shared server state or the system properties and undo the change in a
 * finally block, because the server and the properties last for the whole test class. Tests that
 * need a member call signIn first so that a token and user data are stored.
 */
package gttv.views.show.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import gttv.views.show.AppController;
import gttv.views.show.AppTestBase;
import gttv.views.show.net.request.DecryptingResponseHandler;
import gttv.views.show.service.gt.GtLoginFlow;
import gttv.views.show.util.Preferences.UserPrefs;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.view.webview.WebViewMaintenanceActivity;

import java.security.KeyPairGenerator;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class NetworkTest extends AppTestBase {

    private final Context context = AppController.getInstance();

    /**
     * Checks that a request made with no stored token still succeeds. Afterwards a Bearer token
     * and the default scope are in the preferences.
     */
    @Test
    public void unauthorizedCallFetchesTokenAndRetries() {
        AtomicReference<JSONObject> menus = new AtomicReference<>();
        // Guards the premise: the test only means something if no token is stored yet.
        assertEquals("", UserPrefs.getAccessToken(context));
        new MenuList(context, -1) {
            @Override
            protected void onSuccess(JSONObject response) {
                menus.set(response);
            }
        };
        waitFor(() -> menus.get() != null);
        assertTrue(menus.get().optJSONArray("menuList").length() > 0);
        assertTrue(UserPrefs.getAccessToken(context).startsWith("Bearer "));
        assertEquals("default", UserPrefs.getScope(context));
    }

    /**
     * After a member is revoked, the request fails with 401 rather than retrying without end. The
     * bare token must not appear in any log line.
     */
    @Test
    public void revokedAccountFailsAfterOneFreshTokenAndLogsNoToken() {
        signIn("222222");
        server.setRevoked("u-1002", true);
        AtomicReference<String> failure = new AtomicReference<>();
        try {
            new MemberGet(context) {
                @Override
                protected void onSuccess(JSONObject response) {
                    failure.set("success");
                }

                @Override
                protected void onFailure(int statusCode, String message) {
                    failure.set(statusCode + " " + message);
                }
            };
            waitFor(() -> failure.get() != null);
        } finally {
            // The revocation is undone even on failure, so later tests on the same server see an
            // active account.
            server.setRevoked("u-1002", false);
        }
        assertTrue(failure.get(), failure.get().startsWith("401 "));
        // The stored value is searched for without its "Bearer " prefix, so a log line holding the
        // token alone is still caught.
        String token = UserPrefs.getAccessToken(context).substring("Bearer ".length());
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(token)));
    }

    /**
     * Calls the handler's onResponse directly with a built envelope, with no network involved. The
     * envelope's encrypted data decrypts to an object that has no "data" field of its own, and
     * that object itself must reach onSuccess.
     */
    @Test
    public void decryptedEnvelopeWithoutDataIsAnsweredItself() throws Exception {
        context.getSharedPreferences("test", 0).edit().putString("key", "0123456789abcdef").apply();
        // Encrypts the inner JSON with the AES key built from the same string stored under "key"
        // just above.
        String inner = ShowUtils.encryptAes(ShowUtils.createAesKey("0123456789abcdef"), "{status:200,message:'已送出'}");
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        new DecryptingResponseHandler<JSONObject>(StreamingGet.class, "streaming/get") {
            @Override
            protected void onSuccess(JSONObject data, int status, String message) {
                answer.set(data);
            }
        }.onResponse(new JSONObject().put("status", 200).put("message", "OK").put("data", inner));
        assertEquals("已送出", answer.get().optString("message"));
    }

    /**
     * Starts three independent requests at once and waits for all of them. The device branch
     * chains register, list and rename, so the rename uses a device id the server has just listed.
     */
    @Test
    public void envelopesWithDataObjectArrayAndNone() {
        signIn("111111");
        AtomicReference<JSONObject> member = new AtomicReference<>();
        new MemberGet(context) {
            @Override
            protected void onSuccess(JSONObject response) {
                member.set(response);
            }
        };
        AtomicReference<JSONObject> texts = new AtomicReference<>();
        new CopywritingsRequest(context) {
            @Override
            protected void onSuccess(JSONObject response) {
                texts.set(response);
            }
        };
        AtomicReference<String> renamed = new AtomicReference<>();
        new MemberDeviceRegister(context) {
            @Override
            protected void onSuccess(JSONObject registered, int responseCode, String responseMessage) {
                new MemberDeviceList(context) {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        String id = response.optJSONArray("allDevice").optJSONObject(0).optString("id");
                        new ChangeDeviceNameRequest(context, id, "書房電視") {
                            @Override
                            protected void onSuccess(JSONObject response) {
                                renamed.set(response.optString("status"));
                            }
                        };
                    }
                };
            }
        };
        waitFor(() -> member.get() != null && texts.get() != null && renamed.get() != null);
        // The member type shows up both in the answered member object and in the stored
        // preferences.
        assertEquals(1, member.get().optJSONObject("member").optInt("type"));
        assertEquals(1, UserPrefs.getType(context));
        assertTrue(texts.get().optJSONArray("data").length() > 0);
        assertEquals("200", renamed.get());
    }

    /**
     * With no sign-in, the favourites list is refused, and onFailure receives the status and the
     * server's message.
     */
    @Test
    public void guestIsRefusedWith403() {
        AtomicReference<String> failure = new AtomicReference<>();
        new FavouriteList(context) {
            @Override
            protected void onSuccess(JSONObject response) {
                failure.set("success");
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                failure.set(statusCode + " " + message);
            }
        };
        waitFor(() -> failure.get() != null);
        assertEquals("403 尚未登入", failure.get());
    }

    @Test
    public void serverErrorReportsServicesStopping() throws Exception {
        signIn("111111");
        // Generates a fresh RSA key pair and keeps only its public half. The replacement server
        // therefore lacks the private key for anything the app encrypts with it.
        String otherKey = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        System.setProperty("gttv.rsaPublicKey", otherKey);
        AtomicReference<String> failure = new AtomicReference<>();
        try {
            new StreamingGet(context, 101, 1101) {
                @Override
                protected void onSuccess(JSONObject response) {
                    failure.set("success");
                }

                @Override
                protected void onFailure(int statusCode, String message) {
                    failure.set(statusCode + " " + message);
                }
            };
            waitFor(() -> failure.get() != null);
        } finally {
            // Restores the server's real public key so later tests can encrypt normally.
            System.setProperty("gttv.rsaPublicKey", server.publicKey());
        }
        assertEquals("500 服務暫停中，請稍後再試", failure.get());
    }

    /**
     * While the server reports maintenance, the app starts the maintenance web page. Neither
     * request callback runs.
     */
    @Test
    public void maintenanceOpensMaintenancePageWithoutFailure() {
        server.setMaintenance(true);
        AtomicReference<String> answer = new AtomicReference<>();
        try {
            new NoteGet(context) {
                @Override
                protected void onSuccess(JSONObject response) {
                    answer.set("success");
                }

                @Override
                protected void onFailure(int statusCode, String message) {
                    answer.set("failure");
                }
            };
            // peekNextStartedActivity leaves the Intent recorded, so getNextStartedActivity below
            // can still take it.
            waitFor(() -> shadowOf(AppController.getInstance()).peekNextStartedActivity() != null);
        } finally {
            server.setMaintenance(false);
        }
        Intent page = shadowOf(AppController.getInstance()).getNextStartedActivity();
        assertEquals(WebViewMaintenanceActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("message").endsWith("/main/gttvMaintain.html"));
        // A null answer shows that neither onSuccess nor onFailure ran.
        assertNull(answer.get());
    }

    @Test
    public void streamingGetAnswersDecryptedStream() {
        signIn("111111");
        AtomicReference<JSONObject> stream = new AtomicReference<>();
        new StreamingGet(context, 101, 1101) {
            @Override
            protected void onSuccess(JSONObject response) {
                stream.set(response);
            }
        };
        waitFor(() -> stream.get() != null);
        // The stream answer is checked for content tied to the request: the channel number in the
        // URL and a positive watch limit.
        assertTrue(stream.get().optString("streamingUrl").contains("101"));
        assertTrue(stream.get().optInt("watchMaxTime") > 0);
    }

    @Test
    public void favouriteInsertedThenListed() {
        signIn("222222");
        AtomicReference<JSONObject> list = new AtomicReference<>();
        // The list is requested only inside the insert's success callback, so it is read after the
        // insert has been answered.
        new FavouriteUpdate(context, 103, "insert", 2, 22) {
            @Override
            protected void onSuccess(JSONObject response) {
                new FavouriteList(context) {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        list.set(response);
                    }
                };
            }
        };
        waitFor(() -> list.get() != null);
        assertEquals(103, list.get().optJSONArray("favouriteList").optJSONObject(0).optInt("contentId"));
    }

    /**
     * The member signed in with this code is refused a new device, reported through isSuccess
     * false rather than through onFailure.
     */
    @Test
    public void thirdDeviceIsRefused() {
        signIn("333333");
        AtomicReference<Boolean> registered = new AtomicReference<>();
        new MemberDeviceRegister(context) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                registered.set(response.optBoolean("isSuccess"));
            }
        };
        waitFor(() -> registered.get() != null);
        assertFalse(registered.get());
    }

    /**
     * A wrong login code gives result 0 through onLoginResult, and no uuid is stored.
     */
    @Test
    public void gtLoginRefusedThroughTheCrossedWiring() {
        AtomicReference<String> wrongCode = new AtomicReference<>();
        new GtLoginFlow(context, "000000") {
            @Override
            public void onLoginResult(int result, String message) {
                wrongCode.set(result + " " + message);
            }

            @Override
            public void onError(String errMsg) {
                wrongCode.set("error " + errMsg);
            }
        };
        waitFor(() -> wrongCode.get() != null);
        assertTrue(wrongCode.get(), wrongCode.get().startsWith("0 "));
        assertEquals("", UserPrefs.getUuid(context));
    }
}
