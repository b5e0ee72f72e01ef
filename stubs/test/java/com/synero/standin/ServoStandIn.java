/*
 * Stand-in for the head's AX12 servo and its bootloader behind /dev/ttyS2, attached to the
 * android.serialport.SerialPort stand-in. Every answer is computed from the frame and the servo's
 * own state: AX12 read/write frames against its register table, bootloader frames (handshake,
 * erase, block write) against the image they build. Frames with a wrong checksum get no answer.
 */
package com.synero.standin;

import android.serialport.SerialPort;

import java.util.Arrays;

public class ServoStandIn implements SerialPort.Device {
    public static final String PATH = "/dev/ttyS2";
    private static final int BROADCAST = 0xFE, READ = 2, WRITE = 3;
    private static final int GOAL_POSITION = 30, CURRENT_POSITION = 36;

    /** AX12 control table: id 1, angle limits 0..1023, head at 512 (180 degrees). */
    public final byte[] table = new byte[54];
    /** The firmware image the bootloader received; sized by the handshake. */
    public byte[] image = new byte[0];
    private int wrote;

    /** Attaches a fresh servo behind the port; it serves the next opening of the port. */
    public static ServoStandIn attach() {
        ServoStandIn servo = new ServoStandIn();
        SerialPort.DEVICES.put(PATH, servo);
        return servo;
    }

    private ServoStandIn() {
        table[3] = 1;
        table[8] = (byte) 0xFF;
        table[9] = 0x03;
        table[CURRENT_POSITION + 1] = 0x02;
    }

    @Override
    public synchronized byte[] onWrite(byte[] f) {
        int last = f.length - 1;
        if (f.length < 6 || f[0] != f[1] || (~sum(f, 2, last) & 0xFF) != (f[last] & 0xFF)) {
            return null;
        }
        if (f[0] == (byte) 0xFF && (f[3] & 0xFF) == f.length - 4) {
            return ax12(f);
        }
        if (f[0] == (byte) 0xFD && f.length >= 8 && f[5] == (byte) 0x97
                && ((f[3] & 0xFF) | (f[4] & 0xFF) << 8) == f.length - 5) {
            return bootloader(f[6], Arrays.copyOfRange(f, 7, last));
        }
        return null;
    }

    // FF FF id len instr addr values.. cs -> FF FF id len error instr addr values.. cs
    private byte[] ax12(byte[] f) {
        int id = f[2] & 0xFF, addr = f[5] & 0xFF;
        if (id != table[3] && id != BROADCAST) {
            return null;
        }
        if (f[4] == WRITE) {
            int n = f.length - 7;
            System.arraycopy(f, 6, table, addr, n);
            if (addr == GOAL_POSITION) {
                System.arraycopy(f, 6, table, CURRENT_POSITION, 2); // the head reaches its goal at once
            }
            return id == BROADCAST ? null : reply(WRITE, Arrays.copyOfRange(f, 5, 6 + n));
        }
        if (f[4] == READ) {
            byte[] params = new byte[1 + f[6]];
            params[0] = (byte) addr;
            System.arraycopy(table, addr, params, 1, f[6]);
            return reply(READ, params);
        }
        return null;
    }

    private byte[] reply(int instr, byte[] params) {
        byte[] r = new byte[7 + params.length];
        r[0] = r[1] = (byte) 0xFF;
        r[2] = table[3];
        r[3] = (byte) (3 + params.length);
        r[5] = (byte) instr;
        System.arraycopy(params, 0, r, 6, params.length);
        r[r.length - 1] = (byte) ~sum(r, 2, r.length - 1);
        return r;
    }

    // FD FD 01 lenLo lenHi 97 step params.. cs -> FD FD 01 07 00 wrote(4, LE) step cs
    private byte[] bootloader(int step, byte[] params) {
        if (step == 1) {
            image = new byte[le32(params)];
            wrote = 0;
        } else if (step == 2) {
            Arrays.fill(image, (byte) 0xFF);
            wrote = 0;
        } else if (step == 3) {
            int end = le32(params);
            System.arraycopy(params, 4, image, end - (params.length - 4), params.length - 4);
            wrote = Math.max(wrote, end);
        } else {
            return null;
        }
        byte[] r = {(byte) 0xFD, (byte) 0xFD, 1, 7, 0, (byte) wrote, (byte) (wrote >> 8), (byte) (wrote >> 16),
                (byte) (wrote >> 24), (byte) step, 0};
        r[10] = (byte) ~sum(r, 2, 10);
        return r;
    }

    private static int le32(byte[] b) {
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    private static int sum(byte[] b, int from, int to) {
        int s = 0;
        for (int i = from; i < to; i++) {
            s += b[i] & 0xFF;
        }
        return s;
    }
}
