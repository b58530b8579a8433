/*
 * Reads a raw ADTS AAC stream for Media3, handing the bytes to a single AdtsReader that emits one
 * audio track. sniff looks past any leading ID3 tags and then scans for several back-to-back ADTS
 * frames. init registers the track, and read feeds up to 2048 bytes per call into the reader,
 * reporting the stream as unseekable on the first call. seek resets the reader and stores the time
 * that the next read passes to packetStarted, so init must run before read.
 */
package app.media;

import androidx.media3.common.C;
import androidx.media3.common.util.ParsableBitArray;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.ts.AdtsReader;
import androidx.media3.extractor.ts.TsPayloadReader;

import java.io.IOException;

public final class AdtsExtractor implements Extractor {
    public final AdtsReader aacReader;
    /**
     * Becomes true once the unseekable seek map has been reported, so read reports it only once.
     */
    public boolean seekRequested;
    /**
     * False after construction and after each seek, so that the next read opens a new packet in
     * the reader.
     */
    public boolean outputStarted;
    /**
     * Start timestamp given to packetStarted: 0 at first, then the timeUs of the last seek.
     */
    public long basePositionUs;
    public final ParsableByteArray readBuffer;
    /**
     * Byte offset just past the leading ID3 tags, recorded on the first sniff only; -1 means not
     * yet recorded.
     */
    public long firstSyncPosition;
    public final ParsableByteArray id3Scratch;
    /**
     * Bit view over the same 10-byte array as id3Scratch, so header bytes peeked into id3Scratch
     * can be read bit by bit without copying.
     */
    public final ParsableBitArray adtsScratch;
    public ExtractorOutput extractorOutput;

    public AdtsExtractor(int flags) {
        this.aacReader = new AdtsReader(true, null, 0);
        this.readBuffer = new ParsableByteArray(2048);
        this.firstSyncPosition = -1L;
        this.id3Scratch = new ParsableByteArray(10);
        byte[] scratchBytes = this.id3Scratch.getData();
        this.adtsScratch = new ParsableBitArray(scratchBytes, scratchBytes.length);
    }

    @Override
    public final void release() {
    }

    @Override
    public final int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        // Throws NullPointerException if init has not supplied an output yet.
        this.extractorOutput.getClass();
        input.getLength();
        ParsableByteArray buffer = this.readBuffer;
        int bytesRead = input.read(buffer.getData(), 0, 2048);
        boolean endOfInput = bytesRead == -1;
        boolean seekDone = this.seekRequested;
        ExtractorOutput output = this.extractorOutput;
        // Runs before the end-of-input check, so even an empty stream gets its seek map.
        if (!seekDone) {
            output.seekMap(new SeekMap.Unseekable(C.TIME_UNSET));
            this.seekRequested = true;
        }
        if (endOfInput) {
            // Media3's end-of-input result; the 0 returned below asks the caller to keep reading.
            return -1;
        }
        buffer.setPosition(0);
        // Limits the reader to this call's bytes, e.g. a 500-byte read sets the limit to 500 and
        // ignores stale data beyond it.
        buffer.setLimit(bytesRead);
        boolean started = this.outputStarted;
        AdtsReader reader = this.aacReader;
        if (!started) {
            reader.packetStarted(this.basePositionUs, TsPayloadReader.FLAG_DATA_ALIGNMENT_INDICATOR);
            this.outputStarted = true;
        }
        reader.consume(buffer);
        return 0;
    }

    @Override
    public final void init(ExtractorOutput output) {
        this.extractorOutput = output;
        AdtsReader reader = this.aacReader;
        // Track ids start at 0 and go up by 1.
        TsPayloadReader.TrackIdGenerator focusEffects = new TsPayloadReader.TrackIdGenerator(0, 1);
        reader.createTracks(output, focusEffects);
        // Only this one reader adds tracks, so the track list can be closed right away.
        output.endTracks();
    }

    @Override
    public final void seek(long position, long timeUs) {
        // The byte position is not used; the reader restarts and its next packet is stamped with
        // timeUs.
        this.outputStarted = false;
        this.aacReader.seek();
        this.basePositionUs = timeUs;
    }

    @Override
    public final boolean sniff(ExtractorInput input) throws IOException {
        int startPosition = 0;
        // skip any leading ID3 tags (4801587 is "ID3" read as a 24-bit value)
        while (true) {
            ParsableByteArray scratch = this.id3Scratch;
            input.peekFully(scratch.getData(), 0, 10);
            scratch.setPosition(0);
            if (scratch.readUnsignedInt24() != 4801587) {
                break;
            }
            scratch.skipBytes(3);
            // The 10-byte ID3 header is 3 tag bytes, 3 skipped bytes and a synch-safe size that
            // does not count the header itself.
            int tagLength = scratch.readSynchSafeInt();
            startPosition += tagLength + 10;
            // peekFully already moved 10 bytes, so only the tag body is skipped here.
            input.advancePeekPosition(tagLength);
        }
        input.resetPeekPosition();
        // Peeking restarts just after all the ID3 tags.
        input.advancePeekPosition(startPosition);
        if (this.firstSyncPosition == -1) {
            this.firstSyncPosition = startPosition;
        }
        int frameBytes = 0;
        int validFrames = 0;
        int position = startPosition;
        while (true) {
            ParsableByteArray header = this.id3Scratch;
            byte[] bytes = header.getData();
            ExtractorInput peekInput = input;
            peekInput.peekFully(bytes, 0, 2, false);
            header.setPosition(0);
            // look for the ADTS sync word
            if ((header.readUnsignedShort() & 65526) != 65520) {
                // On a bad sync, the next start candidate is one byte later and the frame count
                // and byte total restart, so only consecutive frames count.
                position++;
                peekInput.resetPeekPosition();
                peekInput.advancePeekPosition(position, false);
                validFrames = 0;
                frameBytes = 0;
            } else {
                int frames = validFrames + 1;
                // A 4th sync word after 3 accepted frames totalling more than 188 bytes is a
                // match, e.g. three 100-byte frames give 300.
                if (frames >= 4 && frameBytes > 188) {
                    return true;
                }
                // These 4 bytes are bytes 2 to 5 of the frame, and the 13 bits from bit 14 are the
                // ADTS frame length, header included.
                peekInput.peekFully(header.getData(), 0, 4, false);
                ParsableBitArray bits = this.adtsScratch;
                bits.setPosition(14);
                int frameSize = bits.readBits(13);
                // A frame no longer than the 6 bytes already peeked cannot be real, so this is
                // treated as a false sync.
                if (frameSize <= 6) {
                    position++;
                    peekInput.resetPeekPosition();
                    peekInput.advancePeekPosition(position, false);
                    validFrames = 0;
                    frameBytes = 0;
                } else {
                    // 6 bytes are already peeked, so a 200-byte frame moves on 194 to the next
                    // frame's first byte.
                    peekInput.advancePeekPosition(frameSize - 6, false);
                    frameBytes += frameSize;
                    validFrames = frames;
                }
            }
            // position only moves on failed candidates, so the scan gives up after 8192 bytes of
            // rejected start offsets.
            if (position - startPosition >= 8192) {
                return false;
            }
        }
    }
}
