package app.ui2;

import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import okhttp3.OkHttpClient;

public abstract class AppModules {

    public static final Lazy modulesA = LazyKt.lazy(() -> new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build());

    public static final Lazy modulesB = LazyKt.lazy(() -> new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build());

    public static final Lazy modulesC = LazyKt.lazy(() -> new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(0, TimeUnit.SECONDS).build());

    public static OkHttpClient getModules() {
        // Only modulesB is exposed here. Its value is cast to OkHttpClient, so that holder must produce
        // that type.
        return (OkHttpClient) modulesB.getValue();
    }
}
