/*
 * Holds the suspended state of DownloadService.scope between resumptions. Its fields keep scope's
 * locals (channel, ids, count, index), and invokeSuspend stores the resumed value, sets the top
 * bit of state while keeping its other bits, and calls scope again with this object.
 */
package app.ui2;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.DownloadService;

public final class DownloadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Channel channel;
    public long[] ids;
    public int count;
    public int index;
    public Object result;
    public int state;
    public final DownloadService service;

    public DownloadContinuation(DownloadService downloadService, kotlin.coroutines.Continuation<Object> continuation) {
        super(continuation);
        this.service = downloadService;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.state |= Integer.MIN_VALUE;
        return DownloadService.scope(this.service, null, this);
    }
}
