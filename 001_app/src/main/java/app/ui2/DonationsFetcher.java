package app.ui2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DonationsFetcher extends u4.h_2 implements Function2 {
    public DonationsFetcher(s4.c_2 continuation) {
        super(continuation);
    }

    /**
     * Fetches the donations JSON as a string. It returns null for a non-success status, a missing
     * body or any exception.
     */
    @Override
    public final Object f(Object obj) {
        String str;
        a0.n_2.F(obj);
        try {
            p5.t_2 client = AppModules.getModules();
            f2.i_2 requestBuilder = new f2.i_2();
            requestBuilder.l("https://support.example/soutenir/dons.json");
            p5.x_2 response = client.b(requestBuilder.g()).f();
            try {
                if (response.c()) {
                    p5.z_2 body = response.l;
                    str = body != null ? body.o() : null;
                } else {
                    str = null;
                }
            } catch (Throwable th) {
                // The response and the error go to w2.a_2.f before rethrowing, and the outer catch
                // then returns null.
                w2.a_2.f(response, th);
                throw th;
            }
            response.close();
            return str;
        } catch (Exception unused) {
            return null;
        }
    }

    @Override
    public final s4.c_2 c(Object obj, s4.c_2 continuation) {
        return new DonationsFetcher(continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh instance and runs it straight away with Unit.
        return new DonationsFetcher((s4.c_2) obj2).f(Unit.INSTANCE);
    }
}
