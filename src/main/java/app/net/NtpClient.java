/*
 * Queries an NTP server once over UDP and keeps the estimated gap between server time and the
 * local wall clock. syncTime stamps a 48-byte client request with writeNtpTime, receives the reply
 * into the same buffer, and decodes its timestamps with readNtpTime.
 */
package app.net;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {

    /**
     * Milliseconds to add to System.currentTimeMillis() to get server time; it is 0 until a sync
     * succeeds, and a failed sync leaves it unchanged.
     */
    private long offset;

    public long getOffset() {
        return offset;
    }

    /**
     * Reads four bytes big-endian as an unsigned 32-bit value held in a long, so FF 00 00 01 gives
     * 4278190081.
     */
    private long readTimestamp(byte[] src, int offset) {
        long seconds = 0;
        int vseconds;
        vseconds = src[offset++];
        vseconds &= 0xff;
        if ((vseconds & 0x80) == 0x80) {
            vseconds &= 0x7f;
            vseconds += 0x80;
        }
        seconds = ((long) vseconds) << 24;
        vseconds = src[offset++];
        vseconds &= 0xff;
        if ((vseconds & 0x80) == 0x80) {
            vseconds &= 0x7f;
            vseconds += 0x80;
        }
        seconds += vseconds << 16;
        vseconds = src[offset++];
        vseconds &= 0xff;
        if ((vseconds & 0x80) == 0x80) {
            vseconds &= 0x7f;
            vseconds += 0x80;
        }
        seconds += vseconds << 8;
        vseconds = src[offset++];
        vseconds &= 0xff;
        if ((vseconds & 0x80) == 0x80) {
            vseconds &= 0x7f;
            vseconds += 0x80;
        }
        seconds += vseconds;
        return seconds;
    }

    private long readNtpTime(byte[] src, int offset) {
        long low, high;
        low = readTimestamp(src, offset);
        high = readTimestamp(src, offset + 4);
        // NTP seconds count from 1900, so subtracting 2208988800 moves them to the Unix epoch; the
        // fraction is scaled from units of 2^-32 s to milliseconds.
        return ((low - 2208988800l) * 1000) + ((high * 1000) / 0x100000000l);
    }

    /**
     * Example: 1500 ms gives seconds 1 + 2208988800 and fraction 500 * 2^32 / 1000 = 0x80000000,
     * written as 80 00 00 followed by a random low byte.
     */
    private void writeNtpTime(byte[] dst, int offset, long value) {
        long secondsPart = value / 1000;
        long seconds = secondsPart + 2208988800l;
        dst[offset++] = (byte) (seconds >> 24);
        dst[offset++] = (byte) (seconds >> 16);
        dst[offset++] = (byte) (seconds >> 8);
        dst[offset++] = (byte) (seconds >> 0);
        byte rand = (byte) (Math.random() * 255);
        value = value - secondsPart * 1000;
        value = (value * 0x100000000l) / 1000;
        dst[offset++] = (byte) (value >> 24);
        dst[offset++] = (byte) (value >> 16);
        dst[offset++] = (byte) (value >> 8);
        dst[offset++] = rand;
    }

    public boolean syncTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buf = new byte[0x30];
            DatagramPacket packet = new DatagramPacket(buf, buf.length, address, 123);
            // The first byte, 27, sets version 3 and mode 3, which marks a client request.
            buf[0] = (3 << 3) | 3;
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeNtpTime(buf, 0x28, requestTime);
            socket.send(packet);
            // The reply overwrites the request in the same buffer, and the server echoes our
            // transmit stamp at 0x18.
            packet = new DatagramPacket(buf, buf.length);
            socket.receive(packet);
            long responseTicks = SystemClock.elapsedRealtime();
            // Arrival time is taken from the monotonic clock, so a change to the wall clock during
            // the exchange does not shift it.
            long responseTime = requestTime + (responseTicks - requestTicks);
            long originate_time = readNtpTime(buf, 0x18);
            long receive_time = readNtpTime(buf, 0x20);
            long transmit_time = readNtpTime(buf, 0x28);
            // Averages the outbound and return differences, which cancels network delay when it is
            // the same in both directions.
            offset = ((receive_time - originate_time) + (transmit_time - responseTime)) / 2;
        } catch (Exception e) {
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return true;
    }
}
