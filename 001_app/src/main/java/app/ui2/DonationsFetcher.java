/*
 * Fetches the donations JSON over HTTP as a coroutine body and returns its text. It returns null
 * when the request throws, the status is not successful, the body is absent or reading it fails.
 * create and invoke each build a fresh instance, and invoke runs invokeSuspend at once with Unit,
 * so the blocking execute call runs on whatever thread drives the coroutine.
 */
package app.ui2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DonationsFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Address of the donations JSON. The system property "fluxtv.dons.url" replaces it, so runs and
     * tests can point it at the stand-in server.
     */
    public static final String DONS_URL = System.getProperty("fluxtv.dons.url", "https://support.example/soutenir/dons.json");

    public DonationsFetcher(Continuation continuation) {
        // The arity 2 matches the two-argument invoke this class implements.
        super(2, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        String json;
        // Rethrows if the coroutine was resumed with a failure, before any request is made.
        ResultKt.throwOnFailure(result);
        try {
            OkHttpClient client = AppModules.getModules();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(DONS_URL);
            // execute blocks until the response arrives; an IOException it throws falls to the
            // outer catch and becomes null.
            Response response = client.newCall(requestBuilder.build()).execute();
            try {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    json = body != null ? body.string() : null;
                } else {
                    json = null;
                }
            } catch (Throwable error) {
                // The response is closed with the error before rethrowing, and the outer catch
                // then returns null.
                CloseableKt.closeFinally(response, error);
                throw error;
            }
            // The response is closed only after the body has been read into json, on both the
            // success and non-success paths.
            response.close();
            return json;
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DonationsFetcher(continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return new DonationsFetcher((Continuation) continuation).invokeSuspend(Unit.INSTANCE);
    }
}
