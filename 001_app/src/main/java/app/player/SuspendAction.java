/*
 * Runs one of four background jobs as a coroutine body, chosen by kind: reading preferences
 * through the app object, listing launchable apps, running a supplied block, or loading the cached
 * channel list for the splash screen. invoke builds a fresh instance with create and runs
 * invokeSuspend on it at once with Unit. Each branch first rethrows a failed result, then does its
 * work and returns a value.
 */
package app.player;

import android.content.Context;

import app.ui2.ChannelRepository;
import app.ui2.IptvRepository;
import app.ui2.LauncherHelper;

import bzh.fluxtv.player.FluxApp;
import bzh.fluxtv.player.LauncherActivity;
import bzh.fluxtv.player.SplashActivity;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

/**
 * One coroutine body serves several tasks, chosen by kind. The type of receiver depends on kind,
 * and create must rebuild the same kind.
 */
public final class SuspendAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    /**
     * FluxApp for kind 2, LauncherActivity for 3, Function0 for 4 and SplashActivity otherwise. A
     * mismatched receiver fails with ClassCastException in invokeSuspend or create.
     */
    public final Object receiver;
    public SuspendAction(Object receiver, Continuation continuation, int kind) {
        // Arity 2 matches the two arguments invoke takes: the scope and the completion.
        super(2, continuation);
        this.kind = kind;
        this.receiver=receiver;
    }

    @Override
    public final Object invoke(Object scopeArg, Object completionArg) {
        int kind = this.kind;
        CoroutineScope coroutineScope = (CoroutineScope) scopeArg;
        Continuation completion = (Continuation) completionArg;
        // Kinds 2 and 4 return Unit whatever invokeSuspend gives back. Kind 3 and the default hand
        // back invokeSuspend's value, which is the app list or the loaded cache.
        switch (kind) {
            case 2:
                Unit unit1 = Unit.INSTANCE;
                ((SuspendAction) create(coroutineScope, completion)).invokeSuspend(unit1);
                return unit1;
            case 3:
                return ((SuspendAction) create(coroutineScope, completion)).invokeSuspend(Unit.INSTANCE);
            case 4:
                Unit unit2 = Unit.INSTANCE;
                ((SuspendAction) create(coroutineScope, completion)).invokeSuspend(unit2);
                return unit2;
            default:
                return ((SuspendAction) create(coroutineScope, completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        List apps;
        switch (this.kind) {
            case 2:
                // throwOnFailure rethrows the exception inside a failed Result, so no work starts
                // on a failed resume.
                ResultKt.throwOnFailure(result);
                IptvRepository.getPrefs((FluxApp) this.receiver);
                return Unit.INSTANCE;
            case 3:
                ResultKt.throwOnFailure(result);
                try {
                    List launcherPackages = LauncherHelper.LAUNCHER_PACKAGES;
                    Context applicationContext = ((LauncherActivity) this.receiver).getApplicationContext();
                    // If the context is null, this check throws inside the try, so that case also
                    // ends with the empty list.
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    apps = LauncherHelper.getLaunchableApps(applicationContext);
                } catch (Exception ignored) {
                    // Any failure while listing apps gives an empty list instead of an exception.
                    apps = CollectionsKt.emptyList();
                }
                return apps;
            case 4:
                ResultKt.throwOnFailure(result);
                ((Function0) this.receiver).invoke();
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(result);
                ChannelRepository channelRepository = ChannelRepository.INSTANCE;
                // The value from loadCache becomes the coroutine's result, and invoke passes it
                // back.
                return channelRepository.loadCache((SplashActivity) this.receiver);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Any kind other than 2 to 4 is rebuilt as kind 5, which takes the default branch in every
        // switch. So an instance of kind 1, for example, behaves like kind 5.
        switch (this.kind) {
            case 2:
                return new SuspendAction((FluxApp) this.receiver, continuation, 2);
            case 3:
                return new SuspendAction((LauncherActivity) this.receiver, continuation, 3);
            case 4:
                return new SuspendAction((Function0) this.receiver, continuation, 4);
            default:
                return new SuspendAction((SplashActivity) this.receiver, continuation, 5);
        }
    }
}
