/*
 * Runs RetrofitHelper.execute against a local StubServer and against clients whose interceptor
 * answers every call with one fixed status and body. Successful bodies come back as data. Each
 * failure is caught as an EPError and checked for its class, its code and its server or network
 * flag.
 */
package lorriren.model.util;

import android.app.Application;

import com.ss.android.bling.api.Api;
import com.ss.android.bling.api.ApiCenter;
import com.ss.android.bling.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lorriren.model.error.EPClientError;
import lorriren.model.error.EPError;
import lorriren.model.error.EPServerError;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * How RetrofitHelper turns answers into bodies and EPErrors: 4xx carries the server's code and
 * message, 5xx is a server error, an unreadable 4xx body, a failed connection and any other status
 * are client errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetrofitHelperTest {

    /**
     * The app's static host, passed to every ApiCenter built here.
     */
    private static final String STATIC_HOST = com.ss.android.bling.utils.Config.STATIC_HOST;

    @Test
    public void theServersAnswersBecomeBodiesOrItsOwnErrors() throws Exception {
        // The server is stopped in finally, so a failed assertion does not leave it running.
        StubServer server = new StubServer().start();
        try {
            Api api = new ApiCenter(server.baseUrl(), STATIC_HOST, new OkHttpClient());
            // The parsed template list must hold as many entries as the stub server serves ids.
            assertEquals(server.templateIds().size(), RetrofitHelper.execute(api.getTemplates()).data.templates.size());

            // An unknown md5 with a real template id gets a 404 from the stub server.
            EPError error = failure(api.getTemplate("no-such-md5", server.templateIds().get(0)));
            assertTrue(error instanceof EPServerError);
            assertEquals(404, ((EPServerError) error).statusCode);
            assertEquals(404, error.getCode());
            assertFalse(error.getMessage().isEmpty());
            // A 404 arrives as EPServerError carrying the server's code and message, yet
            // isServerError reports false for it.
            assertFalse(error.isServerError());
        } finally {
            server.stop();
        }
    }

    @Test
    public void otherFailuresBecomeServerOrClientErrors() {
        EPError serverError = failure(answering(503, "{}").update());
        // A 5xx status maps to code 20000 with isServerError true, whatever the body holds.
        assertEquals(20000, serverError.getCode());
        assertTrue(serverError.isServerError());

        EPError unreadable = failure(answering(403, "<html>forbidden</html>").update());
        assertTrue(unreadable instanceof EPClientError);
        // A 4xx body that is not JSON cannot yield the server's code, so it becomes a client error
        // with code 12201.
        assertEquals(12201, unreadable.getCode());

        // A status that is neither success, 4xx nor 5xx maps to code 10000.
        assertEquals(10000, failure(answering(304, "").update()).getCode());

        // Nothing answers on port 9 of the loopback address, so the connection fails and maps to
        // network error 12001.
        EPError offline = failure(new ApiCenter("http://127.0.0.1:9/", STATIC_HOST, new OkHttpClient()).update());
        assertEquals(12001, offline.getCode());
        assertTrue(offline.isNetworkError());
    }

    /** An api whose every call is answered with that status and body. */
    private static Api answering(int status, String body) {
        // The interceptor never calls proceed, so every call gets this response without any
        // connection.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(status).message("-")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build()).build();
        return new ApiCenter("http://127.0.0.1:9/", STATIC_HOST, client);
    }

    private static EPError failure(Call<?> call) {
        try {
            RetrofitHelper.execute(call);
        } catch (EPError expected) {
            return expected;
        }
        // fail throws AssertionError, so the null return is never reached.
        fail("expected an EPError");
        return null;
    }
}
