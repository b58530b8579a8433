package app.player;

import android.content.Context;

import app.ui2.ChannelRepository;
import app.ui2.IptvRepository;
import app.ui2.LauncherHelper;

import bzh.fluxtv.player.FluxApp;
import bzh.fluxtv.player.LauncherActivity;
import bzh.fluxtv.player.SplashActivity;

import java.io.IOException;
import java.util.List;

/**
 * One coroutine body serves several tasks, chosen by kind. The type of receiver depends on kind,
 * and c must rebuild the same kind.
 */
public final class SuspendAction extends u4.h_2 implements a5.p {
    public final int kind;
    public final Object receiver;
    public SuspendAction(Object o, s4.c_2 continuation, int i) {
        super(continuation);
        this.kind = i;
        this.receiver=o;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        int kind = this.kind;
        j5.r_2 coroutineScope = (j5.r_2) obj;
        s4.c_2 completion = (s4.c_2) obj2;
        switch (kind) {
            case 0:
                // Each run uses a fresh instance made by c, started with Unit.
                return ((SuspendAction) c(coroutineScope, completion)).f(p4.i_2.a);
            case 1:
                // Kinds 1, 2 and 4 return Unit whatever f yields.
                p4.i_2 unit = p4.i_2.a;
                ((SuspendAction) c(coroutineScope, completion)).f(unit);
                return unit;
            case 2:
                p4.i_2 unit1 = p4.i_2.a;
                ((SuspendAction) c(coroutineScope, completion)).f(unit1);
                return unit1;
            case 3:
                return ((SuspendAction) c(coroutineScope, completion)).f(p4.i_2.a);
            case 4:
                p4.i_2 unit2 = p4.i_2.a;
                ((SuspendAction) c(coroutineScope, completion)).f(unit2);
                return unit2;
            default:
                return ((SuspendAction) c(coroutineScope, completion)).f(p4.i_2.a);
        }
    }

    @Override
    public final Object f(Object obj) {
        List list;
        switch (this.kind) {
            case 0:
                a0.n_2.F(obj);
                ItemClickListener itemClickListener = (ItemClickListener) this.receiver;
                synchronized (itemClickListener) {
                    // Nothing is done before initialization or after close.
                    if (itemClickListener.initialized && !itemClickListener.closed) {
                        // trim and rebuildJournal do not declare IOException but may still throw it
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            itemClickListener.trim();
                        } catch (IOException ignored) {
                            // A trim failure is recorded in trimFailed rather than propagated, and
                            // the rebuild step still runs.
                            itemClickListener.trimFailed = true;
                        }
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            // The journal is rebuilt only after 2000 or more operations.
                            if (itemClickListener.operationCount >= 2000) {
                                itemClickListener.rebuildJournal();
                            }
                        } catch (IOException ignored) {
                            itemClickListener.rebuildFailed = true;
                            // After a failed rebuild, journalSink is replaced so later writes go
                            // to a new sink.
                            itemClickListener.journalSink = x5.l_2.c(new c6.f_2());
                        }
                    }
                }
                return p4.i_2.a;
            case 1:
                a0.n_2.F(obj);
                i3.v_2 downloadManager = (i3.v_2) this.receiver;
                i3.u_2 downloadTask = downloadManager.d;
                if (downloadTask != null) {
                    a0.n_2 job = downloadTask.d;
                    downloadTask.e.s(null);
                    if (downloadTask.c != null) {
                        job.getClass();
                    }
                    job.getClass();
                }
                // d is cleared even when no task was present.
                downloadManager.d = null;
                return p4.i_2.a;
            case 2:
                a0.n_2.F(obj);
                IptvRepository.INSTANCE.initialize((FluxApp) this.receiver);
                return p4.i_2.a;
            case 3:
                a0.n_2.F(obj);
                try {
                    List launcherPackages = LauncherHelper.LAUNCHER_PACKAGES;
                    Context applicationContext = ((LauncherActivity) this.receiver).getApplicationContext();
                    b5.i_2.d(applicationContext, "getApplicationContext(...)");
                    list = LauncherHelper.getLaunchableApps(applicationContext);
                } catch (Exception ignored) {
                    // Any failure while listing apps gives q4.n_2.f instead of an exception.
                    list = q4.n_2.f;
                }
                return list;
            case 4:
                a0.n_2.F(obj);
                ((a5.a_2) this.receiver).c();
                return p4.i_2.a;
            default:
                a0.n_2.F(obj);
                ChannelRepository channelRepository = ChannelRepository.INSTANCE;
                return ChannelRepository.loadCache((SplashActivity) this.receiver);
        }
    }

    @Override
    public final s4.c_2 c(Object obj, s4.c_2 continuation) {
        switch (this.kind) {
            case 0:
                return new SuspendAction((ItemClickListener) this.receiver, continuation, 0);
            case 1:
                return new SuspendAction((i3.v_2) this.receiver, continuation, 1);
            case 2:
                return new SuspendAction((FluxApp) this.receiver, continuation, 2);
            case 3:
                return new SuspendAction((LauncherActivity) this.receiver, continuation, 3);
            case 4:
                return new SuspendAction((a5.a_2) this.receiver, continuation, 4);
            default:
                return new SuspendAction((SplashActivity) this.receiver, continuation, 5);
        }
    }
}
