package app.media;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.util.SparseArray;

import media.TimestampMapper;
import util.MediaUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.ProviderException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.KeyGenerator;

import player.HelperInstallTask;

import collect.ArrayFrozenMap;
import collect.DuplicateEntry;
import collect.FrozenMap;

import common.CommandsBuilder;

/**
 * One holder serves several unrelated roles. The constructor sets type, and the meaning of
 * payload, count and extra follows from it. Each method casts those fields for its own role, so
 * calling it on a holder built for another role fails with ClassCastException.
 */
public class MultiRoleHolder implements extractor.TimestampSearcher, transition.DrawableTransition, futures.ResultCallback
{
    public final int type;
    public Object payload;
    public int count;
    public Object extra;

    public MultiRoleHolder(Object payload, int i, String extra, int type) {
        this.type = type;
        this.payload = payload;
        this.count = i;
        this.extra = extra;
    }

    /**
     * Empty delimiters are rejected. A one-character delimiter gets the single-character matcher;
     * anything longer gets the string form.
     */
    public static MultiRoleHolder splitterOf(String delimiter) {
        checks.Checks.checkArgument(
            "The separator may not be the empty string.", delimiter.length() != 0);
        if (delimiter.length() == 1) {
            char separator = delimiter.charAt(0);
            text.SingleCharMatcher strategy = new text.SingleCharMatcher(separator, 0);
            return new MultiRoleHolder(new app.queue.ViewRefresher(strategy));
        } else {
            return new MultiRoleHolder(new shared.CompositeValue(delimiter, 3));
        }
    }

    /**
     * Drops the bytes peeked for the previous search so the buffer starts empty.
     */
    @Override
    public void onSeekFinished() {
        ((util.ParsableByteArray) this.extra).resetData(MediaUtil.EMPTY_BYTE_ARRAY.length, MediaUtil.EMPTY_BYTE_ARRAY);
    }

    /**
     * Peeks one window from the current position and reports where to go next. -1 means the target
     * lies before the first timestamp found, -2 that it lies beyond the last one, and 0 gives a
     * byte position. Offsets inside the window are relative to its start, so psp is added back.
     */
    @Override
    public extractor.SeekPointResult searchForTimestamp(extractor.SourceInput input, long targetTimestamp) {
        long psp = input.getPosition();
        
        // 112800 is 600 packets of 188 bytes. Near the end of input the window shrinks to what
        // remains.
        int limit = (int) Math.min(112800, input.getLength() - psp);
        ((util.ParsableByteArray) this.extra).reset(limit);
        input.peekFully(((util.ParsableByteArray) this.extra).data, 0, limit);
        int bufferLimit = ((util.ParsableByteArray) this.extra).limit;

        // Long.MIN_VALUE + 1 marks "no timestamp". Packets for which readPcr returns it are passed
        // over.
        long nearestPts = -9223372036854775807L;
        // lastPts holds the byte offset of the end of the last packet walked, not a timestamp.
        long lastPts = -1L;
        long lastPos = -1L;
        
        // walk the buffer in 188-byte packets, each starting with the sync byte 71
        while (((util.ParsableByteArray) this.extra).bytesLeft() >= 188) {
            byte[] bytes = ((util.ParsableByteArray) this.extra).data;
            int packetStart = ((util.ParsableByteArray) this.extra).position;
            // Bytes before the next sync byte are skipped. A packet is read only if all 188 of its
            // bytes fit in the window.
            while (packetStart < bufferLimit) {
                if (bytes[packetStart] == 71) {
                    break;
                }
                packetStart++;
            }
            int packetEnd = packetStart + 188;
            if (packetEnd > bufferLimit) {
                break;
            }
            // count holds the value the constructor received as extractorFlags.
            long nV = checks.Checks.readPcr((util.ParsableByteArray) this.extra, packetStart, count);
            if (nV != -9223372036854775807L) {
                long bNV = ((TimestampMapper) this.payload).adjust(nV);
                if (bNV > targetTimestamp) {
                    // If even the first timestamp is past the target, the caller must look
                    // earlier. Otherwise the previous timestamped packet is the closest one not
                    // past the target.
                    return nearestPts == -9223372036854775807L ? new extractor.SeekPointResult(-1, bNV, psp) : new extractor.SeekPointResult(0, -9223372036854775807L, lastPos + psp);
                }
                // A timestamp less than 100000 below the target is close enough to stop at this
                // packet.
                if (100000 + bNV > targetTimestamp) {
                    return new extractor.SeekPointResult(0, -9223372036854775807L, packetStart + psp);
                }
                nearestPts = bNV;
                lastPos = packetStart;
            }
            ((util.ParsableByteArray) this.extra).setPosition(packetEnd);
            lastPts = packetEnd;
        }
        // Every timestamp in the window was below the target, so the search continues after the
        // last packet walked. With no timestamp at all there is no result.
        return nearestPts != -9223372036854775807L ? new extractor.SeekPointResult(-2, nearestPts, lastPts + psp) : extractor.SeekPointResult.NO_RESULT;
    }

    /**
     * Crossfades from the view's current drawable to the result's, over count milliseconds. The
     * final argument is true unless the result is a success served from the memory cache.
     */
    @Override
    public void run() {
        target.ImageTarget imageTarget = (target.ImageTarget) this.payload;
        request.ImageResult result = (request.ImageResult) this.extra;
        drawable.FadeDrawable crossfade = new drawable.FadeDrawable(
            imageTarget.view.getDrawable(),
            result.getDrawable(),
            result.getRequest().scale,
            count,
            (((result instanceof request.SuccessResult)) ^ true) || !((request.SuccessResult) result).fromMemoryCache);
        if (result instanceof request.SuccessResult) {
            imageTarget.setDrawable(crossfade);
        } else {
            // Only success and error results are expected; any other kind throws.
            if (!(result instanceof request.ErrorResult)) {
                throw new lang.UnmatchedBranchException();
            }
            imageTarget.setDrawable(crossfade);
        }
    }

    /**
     * count 1 means setKeyScheme chose the default scheme; otherwise extra must already hold a
     * caller's spec.
     */
    public shared.CompositeValue buildKeyset() throws IOException, GeneralSecurityException {
        if (count == 0 && ((KeyGenParameterSpec) extra) == null) {
            throw new IllegalArgumentException("build() called before setKeyGenParameterSpec or setKeyScheme.");
        }
        if (count == 1) {
            // The default spec uses the alias held in payload, purposes 3 (encrypt | decrypt), and
            // AES-256 GCM without padding.
            this.extra = new KeyGenParameterSpec.Builder((String) payload, 3)
                    .setBlockModes("GCM")
                    .setEncryptionPaddings("NoPadding")
                    .setKeySize(256)
                    .build();
        }
        if (((KeyGenParameterSpec) extra) != null) {
            Object obj = keys.KeyLocks.LOCK;
            
            // validateKeyGenParameterSpec
            KeyGenParameterSpec spec = (KeyGenParameterSpec) this.extra;
            // A caller's spec must match the default exactly in size, block mode, purposes and
            // padding. Any additional block mode or padding fails the array comparison.
            if (spec.getKeySize() != 256) {
                throw new IllegalArgumentException("invalid key size, want 256 bits got " + spec.getKeySize() + " bits");
            }
            if (!java.util.Arrays.equals(spec.getBlockModes(), new String[]{"GCM"})) {
                throw new IllegalArgumentException("invalid block mode, want GCM got " + java.util.Arrays.toString(spec.getBlockModes()));
            }
            if (spec.getPurposes() != 3) {
                throw new IllegalArgumentException("invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got " + spec.getPurposes());
            }
            if (!java.util.Arrays.equals(spec.getEncryptionPaddings(), new String[]{"NoPadding"})) {
                throw new IllegalArgumentException("invalid padding mode, want NoPadding got " + java.util.Arrays.toString(spec.getEncryptionPaddings()));
            }
            // Time-bound authentication is allowed. A validity below one second means
            // per-operation authentication, which is rejected.
            if (spec.isUserAuthenticationRequired() && spec.getUserAuthenticationValidityDurationSeconds() < 1) {
                throw new IllegalArgumentException("per-operation authentication is not supported (UserAuthenticationValidityDurationSeconds must be >0)");
            }

            // The lock makes check-then-generate atomic, so two builders with the same alias never
            // both create a key. An existing key is reused without comparing its parameters to the
            // spec.
            synchronized (keys.KeyLocks.LOCK) {
                String alias = ((KeyGenParameterSpec) this.extra).getKeystoreAlias();
                KeyStore store = KeyStore.getInstance("AndroidKeyStore");
                // AndroidKeyStore must be loaded, with a null parameter, before aliases can be
                // queried.
                store.load(null);
                if (!store.containsAlias(alias)) {
                    try {
                        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                        keyGenerator.init((KeyGenParameterSpec) this.extra);
                        keyGenerator.generateKey();
                    } catch (ProviderException e) {
                        throw new GeneralSecurityException(e.getMessage(), e);
                    }
                }
            }

            return new shared.CompositeValue(
                (KeyGenParameterSpec) this.extra,
                ((KeyGenParameterSpec) this.extra).getKeystoreAlias());
        } else {
            throw new NullPointerException("KeyGenParameterSpec was null after build() check");
        }
    }

    /**
     * extra holds a recorded DuplicateEntry. It is checked both before and after create, because
     * create receives this builder. With immediate false, duplicates never throw here.
     */
    public ArrayFrozenMap getFuture(boolean immediate) {
        if (immediate && this.extra != null) {
            throw ((DuplicateEntry) this.extra).toException();
        }
        ArrayFrozenMap map = ArrayFrozenMap.create(count, (Object[]) this.payload, this);
        if (immediate && this.extra != null) {
            throw ((DuplicateEntry) this.extra).toException();
        }
        return map;
    }

    /**
     * Same as getFuture(false), so duplicates never throw.
     */
    public FrozenMap getResult() {
        return getFuture(false);
    }

    /**
     * Iterates a snapshot of the copy-on-write list, so listeners added or removed meanwhile do
     * not change this pass, and no ConcurrentModificationException can arise. Each listener is
     * reached through its own handler.
     */
    public void dispatchToListeners(media.ListenerAction listenerConsumer) {
        Iterator<source.HandlerAndListener> it = ((CopyOnWriteArrayList<source.HandlerAndListener>) this.extra).iterator();
        while (it.hasNext()) {
            source.HandlerAndListener handlerAndListener = (source.HandlerAndListener) it.next();
            Object obj = handlerAndListener.listener;
            MediaUtil.postOrRun(handlerAndListener.handler, new app.phonelink.DispatchTask(4, listenerConsumer, obj));
        }
    }

    /**
     * Failures are ignored: the playlist stays as it was and the action is not posted.
     */
    @Override
    public void onFailure(Throwable error) {
    }

    /**
     * windowIndex -1 replaces the whole playlist; any other value inserts the items at that index.
     * The action is posted only after the playlist has changed.
     */
    @Override
    public void onSuccess(Object obj) {
        List list = (List) obj;
        HelperInstallTask installTask = (HelperInstallTask) this.extra;
        player.PlayerAction action = (player.PlayerAction) this.payload;
        int windowIndex = count;
        player.PlayerHolder playerHolder = installTask.holder;
        if (windowIndex == -1) {
            playerHolder.verifyThread();
            playerHolder.playlist.setItems(list);
        } else {
            playerHolder.verifyThread();
            playerHolder.playlist.addItems(windowIndex, list);
        }
        CommandsBuilder commands = new CommandsBuilder();
        commands.flags.add(20);
        commands.build();
        installTask.holder.post(action);
    }

    /**
     * count is a cursor kept between calls, so lookups for nearby keys take few steps. Returns the
     * value of the greatest key not above key, or the first value if key is below every key.
     * Example: keys 0, 10, 20 with the cursor at 0; key 15 moves the cursor to 1 and returns the
     * value stored at 10.
     */
    public Object findValueAtKey(int key) {
        SparseArray value = (SparseArray) this.payload;
        // -1 means no lookup has run yet.
        if (count == -1) {
            count = 0;
        }
        while (count > 0 && key < value.keyAt(count)) {
            count--;
        }
        while (count < value.size() - 1 && key >= value.keyAt(count + 1)) {
            count++;
        }
        return value.valueAt(count);
    }

    /**
     * Media times arrive in microseconds and are stored in milliseconds. This method differs from
     * notifyLoadCompleted only in the final LoadCallback argument, 1 rather than 0.
     */
    public void notifyLoadStarted(
        source.LoadEventData eventTime,
        int dataType,
        int trackType,
        common.TrackFormat trackFormat,
        int trackSelectionReason,
        Object trackSelectionData,
        long mediaStartTimeMs,
        long mediaEndTimeMs) {
        source.TrackInfo trackInfo =
            new source.TrackInfo(
                dataType,
                trackType,
                trackFormat,
                trackSelectionReason,
                trackSelectionData,
                MediaUtil.usToMs(mediaStartTimeMs),
                MediaUtil.usToMs(mediaEndTimeMs));
        dispatchToListeners(
            new source.LoadCallback(this, eventTime, trackInfo, 1));
    }

    public void notifyLoadCompleted(
        source.LoadEventData eventTime,
        int dataType,
        int trackType,
        common.TrackFormat trackFormat,
        int trackSelectionReason,
        Object trackSelectionData,
        long mediaStartTimeMs,
        long mediaEndTimeMs) {
        source.TrackInfo trackInfo =
            new source.TrackInfo(
                dataType,
                trackType,
                trackFormat,
                trackSelectionReason,
                trackSelectionData,
                MediaUtil.usToMs(mediaStartTimeMs),
                MediaUtil.usToMs(mediaEndTimeMs));
        dispatchToListeners(
            new source.LoadCallback(this, eventTime, trackInfo, 0));
    }

    public void notifyLoadError(
        source.LoadEventData eventTime,
        int dataType,
        int trackType,
        common.TrackFormat trackFormat,
        int trackSelectionReason,
        Object trackSelectionData,
        long mediaStartTimeMs,
        long mediaEndTimeMs,
        IOException error,
        boolean wasCanceled) {
        source.TrackInfo trackInfo =
            new source.TrackInfo(
                dataType,
                trackType,
                trackFormat,
                trackSelectionReason,
                trackSelectionData,
                MediaUtil.usToMs(mediaStartTimeMs),
                MediaUtil.usToMs(mediaEndTimeMs));
        dispatchToListeners(
            new source.LoadErrorCallback(this, eventTime, trackInfo, error, wasCanceled));
    }

    /**
     * Reports an error when nothing is known about the track: type -1, no format, reason 0, and
     * both times given as the unset marker.
     */
    public void notifyLoadErrorDefault(
        source.LoadEventData eventTime,
        int dataType,
        IOException error,
        boolean wasCanceled) {
        notifyLoadError(
            eventTime,
            dataType,
            -1,
            null,
            0,
            null,
            -9223372036854775807L,
            -9223372036854775807L,
            error,
            wasCanceled);
    }

    public void notifyDownstreamFormat(
        source.LoadEventData eventTime,
        int dataType,
        int trackType,
        common.TrackFormat trackFormat,
        int trackSelectionReason,
        Object trackSelectionData,
        long mediaStartTimeMs,
        long mediaEndTimeMs,
        int errorCount) {
        source.TrackInfo trackInfo =
            new source.TrackInfo(
                dataType,
                trackType,
                trackFormat,
                trackSelectionReason,
                trackSelectionData,
                MediaUtil.usToMs(mediaStartTimeMs),
                MediaUtil.usToMs(mediaEndTimeMs));
        dispatchToListeners(
            new source.CountedLoadCallback(this, eventTime, trackInfo, errorCount));
    }

    /**
     * Entries are stored flat, with the key at 2i and the value at 2i+1. Example: with 3 entries,
     * required is 8 slots, so an array of 6 grows.
     */
    public MultiRoleHolder put(Object key, Object value) {
        int required = (count + 1) * 2;
        Object[] entries = (Object[]) this.payload;
        if (required > entries.length) {
            this.payload = Arrays.copyOf(entries, collect.Capacities.expanded(entries.length, required));
        }
        // The null check comes after the growth, so a rejected entry may still grow the array but
        // never changes count.
        collect.EntryChecks.checkEntryNotNull(key, value);
        Object[] current = (Object[]) this.payload;
        int i = count;
        current[i * 2] = key;
        current[(i * 2) + 1] = value;
        this.count = i + 1;
        return this;
    }

    /**
     * Only a Collection offers a size to presize from; other iterables grow entry by entry through
     * put. Duplicate keys are not detected here.
     */
    public MultiRoleHolder putAll(Iterable iterable) {
        if (iterable instanceof Collection) {
            int required = (((Collection<?>) iterable).size() + count) * 2;
            Object[] entries = (Object[]) this.payload;
            if (required > entries.length) {
                this.payload = Arrays.copyOf(entries, collect.Capacities.expanded(entries.length, required));
            }
        }
        for (Map.Entry<?, ?> entry : (Iterable<Map.Entry<?, ?>>) iterable) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            put(key, value);
        }
        return this;
    }

    /**
     * Must be called before any spec is set. count 1 then makes buildKeyset create the default
     * spec.
     */
    public void setKeyScheme() {
        if (scheme.SchemeOrdinals.ordinal(1) != 0) {
            throw new IllegalArgumentException("Unsupported scheme: ".concat("AES256_GCM"));
        }
        if (((KeyGenParameterSpec) this.extra) != null) {
            throw new IllegalArgumentException("KeyScheme set after setting a KeyGenParamSpec");
        }
        this.count = 1;
    }

    /**
     * getClass fails fast with NullPointerException on null input. The returned list is
     * unmodifiable.
     */
    public List splitToList(CharSequence charSequence) {
        charSequence.getClass();
        Iterator iterator = ((text.SplitStrategy) this.extra).split(this, charSequence);
        ArrayList pieces = new ArrayList();
        while (((text.SplitIterator) iterator).hasNext()) {
            pieces.add((String) ((text.SplitIterator) iterator).next());
        }
        return Collections.unmodifiableList(pieces);
    }

    @Override
    public String toString() {
        // Type 9 renders a status line such as "HTTP/1.1 404 Not Found" from payload, count and
        // extra. Any protocol other than HTTP_1_0 prints as HTTP/1.1.
        switch (this.type) {
            case 9:
                StringBuilder sb = new StringBuilder();
                if (((http.HttpProtocol) this.payload) == http.HttpProtocol.HTTP_1_0) {
                    sb.append("HTTP/1.0");
                } else {
                    sb.append("HTTP/1.1");
                }
                sb.append(' ');
                sb.append(this.count);
                sb.append(' ');
                sb.append((String) this.extra);
                String line = sb.toString();
                return line;
            default:
                return super.toString();
        }
    }

    /**
     * Fields are assigned before the duration check, but a non-positive duration still aborts
     * construction.
     */
    public MultiRoleHolder(target.ImageTarget imageView, request.ImageResult placeholderDrawable, int i) {
        this.type = 2;
        this.payload = imageView;
        this.extra = placeholderDrawable;
        this.count = i;
        if (i <= 0) {
            throw new IllegalArgumentException("durationMillis must be > 0.");
        }
    }

    /**
     * count -1 tells findValueAtKey that no cursor exists yet.
     */
    public MultiRoleHolder(dispatch.RemovalCallback removalCallback) {
        this.type = 8;
        this.payload = new SparseArray();
        this.extra = removalCallback;
        this.count = -1;
    }

    /**
     * The buffer starts empty; searchForTimestamp sizes it on each call.
     */
    public MultiRoleHolder(int extractorFlags, TimestampMapper timestampAdjuster) {
        this.type = 0;
        this.count = extractorFlags;
        this.payload = timestampAdjuster;
        this.extra = new util.ParsableByteArray();
    }

    public MultiRoleHolder(text.SplitStrategy splitter) {
        this.type = 4;
        text.CharFilter tokenMatcher = text.CharFilter.DEFAULT;
        this.extra = splitter;
        this.payload = tokenMatcher;
        this.count = Integer.MAX_VALUE;
    }

    public MultiRoleHolder(CopyOnWriteArrayList handlers, int i, source.SourcePeriod mediaSourceEventListener) {
        this.type = 7;
        this.extra = handlers;
        this.count = i;
        this.payload = mediaSourceEventListener;
    }

    /**
     * Only the alias is stored. With count 0 and extra null, buildKeyset needs setKeyScheme or a
     * spec first.
     */
    public MultiRoleHolder(Context context) {
        this.type = 6;
        context.getApplicationContext();
        this.payload = "_androidx_security_master_key_";
    }

    /**
     * Room for size entries, two slots each.
     */
    public MultiRoleHolder(int size) {
        this.type = 5;
        this.payload = new Object[size * 2];
        this.count = 0;
    }

    /**
     * windowIndex -1 makes onSuccess replace the playlist instead of inserting into it.
     */
    public MultiRoleHolder(HelperInstallTask installTask, player.PlayerAction action, int windowIndex) {
        this.type = 3;
        this.extra = installTask;
        this.payload = action;
        this.count = windowIndex;
    }
}
