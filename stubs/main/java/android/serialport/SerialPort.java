/*
 * Stand-in for the vendor serial library class android.serialport.SerialPort (on the robot it opens
 * the tty natively). Only the members SerialPortManager calls. A device that the host side
 * registered in DEVICES for the path gets every written frame and its answer is what the port
 * reads; with none registered the path is opened with file streams, and a missing node fails the
 * open as on the robot.
 */
package android.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class SerialPort {
    /** What sits behind a port on the host: it gets each written frame and returns its answer or null. */
    public interface Device {
        byte[] onWrite(byte[] frame);
    }

    public static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();

    private final InputStream in;
    private final OutputStream out;

    public SerialPort(String path, int baudrate) throws IOException {
        Device device = DEVICES.get(path);
        if (device == null) {
            in = new FileInputStream(new File(path));
            out = new FileOutputStream(new File(path));
            return;
        }
        BlockingQueue<byte[]> answers = new LinkedBlockingQueue<>();
        in = new InputStream() {
            private byte[] chunk = new byte[0];
            private int pos;
            private volatile boolean closed;

            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
            }

            // one answer per read (at most len bytes of it), blocking until the device sends one
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                try {
                    while (!closed && pos == chunk.length) {
                        chunk = answers.take();
                        pos = 0;
                    }
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                if (closed) {
                    return -1;
                }
                int n = Math.min(len, chunk.length - pos);
                System.arraycopy(chunk, pos, b, off, n);
                pos += n;
                return n;
            }

            @Override
            public void close() {
                closed = true;
                answers.add(new byte[0]);
            }
        };
        out = new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                byte[] answer = device.onWrite(Arrays.copyOfRange(b, off, off + len));
                if (answer != null && answer.length > 0) {
                    answers.add(answer);
                }
            }
        };
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void closeSerialPort() {
    }
}
