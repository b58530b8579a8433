package app.ui2;

import android.content.Context;
import android.util.Log;

import bzh.fluxtv.player.PhoneSetupActivity;

/**
 * Coroutine body that opens the phone link page. Failure is reported through the shared flag
 * rather than thrown.
 */
public final class PhonePageLoader extends u4.h_2 implements a5.p {
    public final PhoneSetupActivity activity;
    public final b5.l_2 failure;
    public final boolean ignoreCache;
    public final String url;

    public PhonePageLoader(String str, PhoneSetupActivity phoneSetupActivity, boolean z, b5.l_2 booleanRef, s4.c_2 continuation) {
        super(continuation);
        this.url = str;
        this.activity = phoneSetupActivity;
        this.ignoreCache = z;
        this.failure = booleanRef;
    }

    @Override
    public final s4.c_2 c(Object obj, s4.c_2 continuation) {
        // Each run gets a fresh instance carrying the same URL, activity, cache flag and failure
        // flag.
        return new PhonePageLoader(this.url, this.activity, this.ignoreCache, this.failure, continuation);
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        return ((PhonePageLoader) c((j5.r_2) obj, (s4.c_2) obj2)).f(p4.i_2.a);
    }

    @Override
    public final Object f(Object obj) {
        a0.n_2.F(obj);
        try {
            String str = this.url;
            // With no URL given, the server is opened on the device's local IP address.
            if (str == null) {
                Context applicationContext = this.activity.getApplicationContext();
                b5.i_2.d(applicationContext, "getApplicationContext(...)");
                str = AppUtils.getLocalIpAddress(applicationContext);
            }
            return AppUtils.openPhoneLinkServer(str, this.ignoreCache);
        } catch (Exception e) {
            this.failure.f = true;
            Log.w("PhoneSetup", "Page du téléphone impossible à ouvrir", e);
            return null;
        }
    }
}
