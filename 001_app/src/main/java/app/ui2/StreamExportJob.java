/*
 * Downloads the VOD and series catalogues as a coroutine body and writes both, gzip-compressed
 * UTF-8, into one output file. Credentials come from settings, and the HTTP client is a copy of
 * the shared one with a longer read timeout. Each catalogue goes through
 * IptvRepository.writeVodStreams into the same writer. The job returns true when every request
 * succeeded, returns false when some failed but output was written, and throws the first error
 * when nothing was written.
 */
package app.ui2;

import android.content.Context;

import bzh.fluxtv.player.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class StreamExportJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final boolean includeVod;
    public final File outputFile;

    public StreamExportJob(Context context, File outputFile, boolean includeVod, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.outputFile = outputFile;
        this.includeVod = includeVod;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Builds a fresh job with the same context, file and flag each time it is started,
        // ignoring the value argument.
        return new StreamExportJob(this.context, this.outputFile, this.includeVod, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            XtCredentials xtreamConfig = AppSettings.getXtreamConfig(this.context);
            if (xtreamConfig == null) {
                // Missing credentials stop the job before the output file is opened, so an
                // existing file is left as it was.
                throw new IOException(this.context.getString(R.string.err_xt_creds));
            }
            OkHttpClient.Builder clientBuilder = AppModules.getModules().newBuilder();
            TimeUnit timeUnit = TimeUnit.SECONDS;
            // The 180 s read timeout applies only to this copied client; the shared client keeps
            // its own settings.
            clientBuilder.readTimeout(180L, timeUnit);
            OkHttpClient httpClient = new OkHttpClient(clientBuilder);
            // FileOutputStream truncates an existing file, so a run that later fails still
            // replaces the earlier export.
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(this.outputFile)), Charsets.UTF_8), 8192);
            int written = 0;
            Exception firstError = null;
            try {
                // The TRUE pass requests get_vod_streams and runs only when includeVod is set.
                // The FALSE pass requests get_series and always runs.
                Iterator passes = CollectionsKt.listOf(new Boolean[]{Boolean.TRUE, Boolean.FALSE}).iterator();
                while (passes.hasNext()) {
                    boolean vodPass = (Boolean) passes.next();
                    if (vodPass && !this.includeVod) {
                        continue;
                    }
                    // A failed request is remembered and the next one is still tried.
                    try {
                        Response response = IptvRepository.executeGet(this.context, IptvRepository.buildApiUrl(xtreamConfig, vodPass ? "get_vod_streams" : "get_series", ""), httpClient);
                        try {
                            ResponseBody body = response.body();
                            Intrinsics.checkNotNull(body);
                            // The counts returned per catalogue are summed, and the total decides
                            // below between throwing and returning false.
                            written += IptvRepository.writeVodStreams(new InputStreamReader(body.byteStream(), Charsets.UTF_8), vodPass, bufferedWriter);
                        } catch (Throwable e) {
                            CloseableKt.closeFinally(response, e);
                            throw e;
                        }
                        response.close();
                    } catch (Exception e) {
                        if (firstError == null) {
                            firstError = e;
                        }
                    }
                }
            } catch (Throwable e) {
                CloseableKt.closeFinally(bufferedWriter, e);
                throw e;
            }
            // The writer is closed before any throw, so the gzip stream is finished even when the
            // job then fails.
            bufferedWriter.close();
            // If the VOD pass writes 120 and the series request fails, the job returns false. If
            // both fail with nothing written, the VOD error is thrown.
            if (firstError != null && written == 0) {
                throw firstError;
            }
            return firstError == null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((StreamExportJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
