/*
 * Part of the device stand-ins (Bluetooth controller, hotspot device): the frame codec both links share,
 * written from the app's senders and parsers. A frame is AA 55 | N | CMD | payload | CRC8, where
 * N = frame length - 2 and the CRC (CRC-8/MAXIM: poly 0x31 reflected = 0x8C, init 0, no final xor) covers
 * N, CMD and the payload. Reassembler rebuilds frames from a byte stream (scan for AA 55, read N, take N+2
 * bytes); Link sends each frame in one write with a gap after it, since the app takes every read() as one
 * frame. record(...) makes the 26-byte record the 01/02 replies carry.
 */
package standins.devices;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public final class DeviceFrames {

    public static final Charset GBK = Charset.forName("GBK");
    public static final Charset ASCII = Charset.forName("US-ASCII");
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /** Gap left after each frame written, in ms. */
    public static final long DEFAULT_GAP_MS = 100;

    private DeviceFrames() {
    }

    /** CRC-8/MAXIM over len bytes from off. */
    public static byte crc8(byte[] buf, int off, int len) {
        int crc = 0;
        for (int i = off; i < off + len; i++) {
            crc ^= buf[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return (byte) crc;
    }

    /** Whether a whole frame carries the right CRC. */
    public static boolean crcOk(byte[] frame) {
        return frame[frame.length - 1] == crc8(frame, 2, frame.length - 3);
    }

    /**
     * Builds a frame. Each part is an Integer (one byte) or a byte[] (appended as it is).
     */
    public static byte[] frame(int cmd, Object... parts) {
        byte[] payload = bytes(parts);
        byte[] f = new byte[payload.length + 5];
        f[0] = (byte) 0xAA;
        f[1] = (byte) 0x55;
        f[2] = (byte) (f.length - 2);
        f[3] = (byte) cmd;
        System.arraycopy(payload, 0, f, 4, payload.length);
        f[f.length - 1] = crc8(f, 2, f.length - 3);
        return f;
    }

    static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof byte[]) {
                out.write((byte[]) part, 0, ((byte[]) part).length);
            } else {
                out.write(((Integer) part) & 0xFF);
            }
        }
        return out.toByteArray();
    }

    /** A fixed text field: the text in the charset, cut or zero-padded to len bytes. */
    public static byte[] field(String text, Charset charset, int len) {
        byte[] b = text == null ? new byte[0] : text.getBytes(charset);
        return Arrays.copyOf(b, len);
    }

    /** Reads a fixed text field, up to its first zero byte. */
    public static String text(byte[] b, int off, int len, Charset charset) {
        int end = off;
        while (end < off + len && b[end] != 0) {
            end++;
        }
        return new String(b, off, end - off, charset);
    }

    /**
     * One 26-byte record of the fire-alarm and history lists: machine number, device type, event code 1,
     * event code 2, the time (year given in full, 2024 is sent as 24) and a 16-byte GBK address.
     */
    public static byte[] record(int machine, int type, int code1, int code2, int year, int month, int day,
                                int hour, int minute, int second, String address) {
        return bytes(machine, type, code1, code2, year - 2000, month, day, hour, minute, second,
                field(address, GBK, 16));
    }

    /**
     * Answers an 01/02 request (start uint16 LE, count): one frame per record with its absolute number
     * (1-based) and a count of 1; with no record in range, one frame with a count of 0.
     */
    static void sendRecords(Link link, int cmd, List<byte[]> records, byte[] p) {
        if (p.length < 3) {
            return;
        }
        int start = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
        int wanted = p[2] & 0xFF;
        int sent = 0;
        for (int i = Math.max(start, 1); i < start + wanted && i <= records.size(); i++) {
            link.send(frame(cmd, i & 0xFF, i >> 8, 1, records.get(i - 1)));
            sent++;
        }
        if (sent == 0) {
            link.send(frame(cmd, start & 0xFF, start >> 8, 0));
        }
    }

    /** Rebuilds whole frames from a byte stream; frames with a bad CRC are dropped. */
    public static final class Reassembler {
        private byte[] buf = new byte[0];

        public List<byte[]> feed(byte[] data, int len) {
            byte[] joined = Arrays.copyOf(buf, buf.length + len);
            System.arraycopy(data, 0, joined, buf.length, len);
            List<byte[]> frames = new ArrayList<>();
            int i = 0;
            while (true) {
                while (i + 1 < joined.length && !(joined[i] == (byte) 0xAA && joined[i + 1] == 0x55)) {
                    i++;
                }
                if (i + 3 > joined.length) {
                    break;
                }
                int total = (joined[i + 2] & 0xFF) + 2;
                if (total < 5) {
                    i++;
                    continue;
                }
                if (i + total > joined.length) {
                    break;
                }
                byte[] f = Arrays.copyOfRange(joined, i, i + total);
                if (crcOk(f)) {
                    frames.add(f);
                    i += total;
                } else {
                    i++;
                }
            }
            // Keeps the tail that may start a frame (a lone AA at the end included).
            buf = Arrays.copyOfRange(joined, Math.min(i, joined.length), joined.length);
            return frames;
        }
    }

    /**
     * One connection to the app: a reader thread feeding whole frames to a handler, and one writer thread
     * that writes each frame in one write and then waits the gap.
     */
    static final class Link {
        private final OutputStream out;
        private final long gapMs;
        private final Closeable closer;
        private final ScheduledExecutorService writer;
        private volatile boolean closed;
        private Thread reader;

        Link(String name, OutputStream out, long gapMs, Closeable closer) {
            this.out = out;
            this.gapMs = gapMs;
            this.closer = closer;
            writer = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, name + "-out");
                t.setDaemon(true);
                return t;
            });
        }

        /**
         * Starts the reader. With retry set, a read error is waited out (a pipe reports a dead writer
         * thread until the next write) and only end of stream or close() ends it.
         */
        void startReader(String name, InputStream in, boolean retry, Consumer<byte[]> onFrame, Runnable onEnd) {
            reader = new Thread(() -> {
                Reassembler reassembler = new Reassembler();
                byte[] b = new byte[1024];
                while (!closed) {
                    int n;
                    try {
                        n = in.read(b);
                    } catch (IOException e) {
                        if (!retry || closed) {
                            break;
                        }
                        pause(20);
                        continue;
                    }
                    if (n < 0) {
                        break;
                    }
                    for (byte[] f : reassembler.feed(b, n)) {
                        onFrame.accept(f);
                    }
                }
                close();
                onEnd.run();
            }, name + "-in");
            reader.setDaemon(true);
            reader.start();
        }

        void send(byte[] frame) {
            later(() -> write(frame), 0);
        }

        /** Runs the task on the writer thread after ms; the task may call write(). */
        void later(Runnable task, long ms) {
            if (closed) {
                return;
            }
            try {
                writer.schedule(() -> {
                    try {
                        task.run();
                    } catch (RuntimeException ignored) {
                    }
                }, ms, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException ignored) {
            }
        }

        /** On the writer thread: one write, then the gap. */
        void write(byte[] data) {
            if (closed) {
                return;
            }
            try {
                out.write(data, 0, data.length);
                out.flush();
            } catch (IOException e) {
                return;
            }
            pause(gapMs);
        }

        boolean isClosed() {
            return closed;
        }

        void close() {
            if (closed) {
                return;
            }
            closed = true;
            writer.shutdownNow();
            if (reader != null && reader != Thread.currentThread()) {
                reader.interrupt();
            }
            try {
                if (closer != null) {
                    closer.close();
                }
            } catch (IOException ignored) {
            }
        }

        private static void pause(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
