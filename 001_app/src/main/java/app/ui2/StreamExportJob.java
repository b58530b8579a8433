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

/**
 * Exports catalogue lists into one gzip file. It returns true when every request succeeded and
 * false when some failed but entries were written.
 */
public final class StreamExportJob extends u4.h_2 implements a5.p {
    public final Context $context;
    public final boolean $includeSeries;
    public final File $outputFile;

    public StreamExportJob(Context context, File file, boolean z, s4.c_2 continuation) {
        super(continuation);
        this.$context = context;
        this.$outputFile = file;
        this.$includeSeries = z;
    }

    @Override
    public final s4.c_2 c(Object obj, s4.c_2 continuation) {
        // Makes a fresh job with the same captured context, file and flag for the new
        // continuation.
        return new StreamExportJob(this.$context, this.$outputFile, this.$includeSeries, continuation);
    }

    @Override
    public final Object f(Object obj) {
        try {
            a0.n_2.F(obj);
            XtCredentials xtreamConfig = AppSettings.instance.getXtreamConfig(this.$context);
            if (xtreamConfig == null) {
                throw new IOException(this.$context.getString(R.string.err_xt_creds));
            }
            p5.s_2 newBuilder = AppModules.getModules().a();
            TimeUnit timeUnit = TimeUnit.SECONDS;
            newBuilder.a(180L);
            p5.t_2 httpClient = new p5.t_2(newBuilder);
            // The file is opened before any request, so a failed export still creates or truncates
            // it.
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(this.$outputFile)), i5.a_2.a), 8192);
            int written = 0;
            Exception firstError = null;
            try {
                // The TRUE pass requests get_vod_streams and runs only when $includeSeries is set.
                // The FALSE pass requests get_series and always runs.
                Iterator it = q4.g_2.O(new Boolean[]{Boolean.TRUE, Boolean.FALSE}).iterator();
                while (it.hasNext()) {
                    boolean booleanValue = (Boolean) it.next();
                    if (booleanValue && !this.$includeSeries) {
                        continue;
                    }
                    // A failed request is remembered and the next one is still tried.
                    try {
                        p5.x_2 response = IptvRepository.executeGet(this.$context, IptvRepository.buildApiUrl(xtreamConfig, booleanValue ? "get_vod_streams" : "get_series", ""), httpClient);
                        try {
                            p5.z_2 body = response.l;
                            b5.i_2.b(body);
                            written += IptvRepository.writeVodOrSeries(new InputStreamReader(body.a(), i5.a_2.a), booleanValue, bufferedWriter);
                        } catch (Throwable e) {
                            w2.a_2.f(response, e);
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
                w2.a_2.f(bufferedWriter, e);
                throw e;
            }
            // Closed before the error check so the gzip trailer is written even when some requests
            // failed.
            bufferedWriter.close();
            // Only the first error is kept. It is thrown only if no entries were written at all.
            if (firstError != null && written == 0) {
                throw firstError;
            }
            return firstError == null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        // Each call runs a fresh copy of the job, so captured fields are never shared between
        // runs.
        return ((StreamExportJob) c((j5.r_2) obj, (s4.c_2) obj2)).f(p4.i_2.a);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
