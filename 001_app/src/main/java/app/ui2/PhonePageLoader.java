/*
 * Coroutine body that starts the phone link page server for the phone setup screen. create copies
 * the captured url, activity, cache flag and failure flag into a fresh instance, and invoke runs
 * that instance at once. The body has no suspension point, so it finishes in one step with either
 * the server's result or null.
 */
package app.ui2;

import android.content.Context;
import android.util.Log;

import bzh.fluxtv.player.PhoneSetupActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class PhonePageLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PhoneSetupActivity activity;
    /**
     * Shared with the caller and set to true when starting the server throws; in that case the
     * body also returns null.
     */
    public final Ref.BooleanRef failure;
    public final boolean ignoreCache;
    public final String url;

    public PhonePageLoader(String url, PhoneSetupActivity activity, boolean ignoreCache, Ref.BooleanRef failure, Continuation continuation) {
        super(2, continuation);
        this.url = url;
        this.activity = activity;
        this.ignoreCache = ignoreCache;
        this.failure = failure;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new PhonePageLoader(this.url, this.activity, this.ignoreCache, this.failure, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((PhonePageLoader) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            String address = this.url;
            // Without an explicit url, the address falls back to the device's local IP address,
            // read through the application context.
            if (address == null) {
                Context applicationContext = this.activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                address = AppUtils.getLocalIpAddress(applicationContext);
            }
            return AppUtils.startPhoneLinkServer(address, this.ignoreCache);
        } catch (Exception e) {
            this.failure.element = true;
            Log.w("PhoneSetup", "Page du téléphone impossible à ouvrir", e);
            return null;
        }
    }
}
