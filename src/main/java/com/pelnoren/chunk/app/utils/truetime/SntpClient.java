package com.pelnoren.chunk.app.utils.truetime;

import android.os.SystemClock;

import androidx.core.util.Pair;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 简单网络时间协议（SNTP，RFC 4330）客户端：向NTP主机发送一次UDP请求，校验响应并算出可信时间。
 * <p>
 * {@link #requestTime} 返回的Pair中，first为响应的原始字段（见下方RESPONSE_INDEX_*），
 * second为 {ntpTime, deviceUptime, elapsedNtpTime}：响应时刻的可信时间、该时刻的
 * SystemClock.elapsedRealtime()、以及请求往返耗时（毫秒）。
 */
class SntpClient {

    static final int RESPONSE_INDEX_ROOT_DELAY = 0;
    static final int RESPONSE_INDEX_ROOT_DISPERSION = 1;
    static final int RESPONSE_INDEX_ORIGINATE_TIME = 2;
    static final int RESPONSE_INDEX_RECEIVE_TIME = 3;
    static final int RESPONSE_INDEX_TRANSMIT_TIME = 4;
    static final int RESPONSE_INDEX_RESPONSE_TICKS = 5;
    static final int RESPONSE_INDEX_RESPONSE_TIME = 6;
    static final int RESPONSE_INDEX_SIZE = 7;

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_MODE_SERVER = 4;
    private static final int NTP_MODE_BROADCAST = 5;
    private static final int NTP_VERSION = 3;
    private static final int NTP_LEAP_NOSYNC = 3;
    private static final int NTP_STRATUM_DEATH = 0;
    private static final int NTP_STRATUM_MAX = 15;

    private static final int INDEX_ROOT_DELAY = 4;
    private static final int INDEX_ROOT_DISPERSION = 8;
    private static final int INDEX_ORIGINATE_TIME = 24;
    private static final int INDEX_RECEIVE_TIME = 32;
    private static final int INDEX_TRANSMIT_TIME = 40;

    // NTP时间从1900年起算，与1970年的差值（秒）
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private final AtomicLong cachedDeviceUptime = new AtomicLong();
    private final AtomicLong cachedSntpTime = new AtomicLong();
    private final AtomicBoolean sntpInitialized = new AtomicBoolean(false);

    /**
     * 向ntpHost请求一次时间；响应不合格时抛出 {@link InvalidNtpServerResponseException}。
     * 成功后结果缓存在本对象中（{@link #wasInitialized()} 变为true）。
     */
    synchronized Pair<long[], long[]> requestTime(String ntpHost, float rootDelayMax, float rootDispersionMax,
                                                   int serverResponseDelayMax, int timeoutInMillis) throws IOException {
        DatagramSocket socket = null;
        try {
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            InetAddress address = InetAddress.getByName(ntpHost);
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);
            // LI = 0, VN = 3, Mode = 3 (client)
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimeStamp(buffer, INDEX_TRANSMIT_TIME, requestTime);

            socket = new DatagramSocket();
            socket.setSoTimeout(timeoutInMillis);
            socket.send(request);

            long[] response = new long[RESPONSE_INDEX_SIZE];
            DatagramPacket responsePacket = new DatagramPacket(buffer, buffer.length);
            socket.receive(responsePacket);

            long responseTicks = SystemClock.elapsedRealtime();
            response[RESPONSE_INDEX_RESPONSE_TICKS] = responseTicks;
            response[RESPONSE_INDEX_RESPONSE_TIME] = requestTime + (responseTicks - requestTicks);

            response[RESPONSE_INDEX_ORIGINATE_TIME] = readTimeStamp(buffer, INDEX_ORIGINATE_TIME);
            response[RESPONSE_INDEX_RECEIVE_TIME] = readTimeStamp(buffer, INDEX_RECEIVE_TIME);
            response[RESPONSE_INDEX_TRANSMIT_TIME] = readTimeStamp(buffer, INDEX_TRANSMIT_TIME);
            response[RESPONSE_INDEX_ROOT_DELAY] = read32(buffer, INDEX_ROOT_DELAY);
            response[RESPONSE_INDEX_ROOT_DISPERSION] = read32(buffer, INDEX_ROOT_DISPERSION);

            // 根延迟、根离散度为16.16定点秒数，换算为毫秒后与上限比较
            double rootDelay = fixedPointToMillis(response[RESPONSE_INDEX_ROOT_DELAY]);
            if (rootDelay > rootDelayMax) {
                throw new InvalidNtpServerResponseException(
                        "Invalid response from NTP server. %s violation. %f [actual] > %f [expected]",
                        "root_delay", (float) rootDelay, rootDelayMax);
            }
            double rootDispersion = fixedPointToMillis(response[RESPONSE_INDEX_ROOT_DISPERSION]);
            if (rootDispersion > rootDispersionMax) {
                throw new InvalidNtpServerResponseException(
                        "Invalid response from NTP server. %s violation. %f [actual] > %f [expected]",
                        "root_dispersion", (float) rootDispersion, rootDispersionMax);
            }

            int mode = buffer[0] & 0x7;
            if (mode != NTP_MODE_SERVER && mode != NTP_MODE_BROADCAST) {
                throw new InvalidNtpServerResponseException("untrusted mode value for TrueTime: " + mode);
            }
            int stratum = buffer[1] & 0xff;
            if (stratum == NTP_STRATUM_DEATH || stratum > NTP_STRATUM_MAX) {
                throw new InvalidNtpServerResponseException("untrusted stratum value for TrueTime: " + stratum);
            }
            int leap = (buffer[0] >> 6) & 0x3;
            if (leap == NTP_LEAP_NOSYNC) {
                throw new InvalidNtpServerResponseException("unsynchronized server responded for TrueTime");
            }
            // 服务端回填的originate必须是本次请求发出的时间，否则不是对本请求的响应
            if (Math.abs(response[RESPONSE_INDEX_ORIGINATE_TIME] - requestTime) > 1) {
                throw new InvalidNtpServerResponseException("server response does not answer this request");
            }
            // 往返耗时减去服务端处理耗时
            long delay = (responseTicks - requestTicks)
                    - (response[RESPONSE_INDEX_TRANSMIT_TIME] - response[RESPONSE_INDEX_RECEIVE_TIME]);
            if (delay >= serverResponseDelayMax) {
                throw new InvalidNtpServerResponseException(
                        "%s too large for comfort %f [actual] >= %f [expected]",
                        "server_response_delay", delay, serverResponseDelayMax);
            }
            long timeElapsedSinceRequest = Math.abs(response[RESPONSE_INDEX_ORIGINATE_TIME] - System.currentTimeMillis());
            if (timeElapsedSinceRequest >= 10_000) {
                throw new InvalidNtpServerResponseException("Request was sent more than 10 seconds back " + timeElapsedSinceRequest);
            }

            cacheTrueTimeInfo(response);
            long ntpTime = cachedSntpTime.get();
            return new Pair<>(response, new long[]{ntpTime, responseTicks, responseTicks - requestTicks});
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * 由响应字段算出时钟偏差 ((T2 - T1) + (T3 - T4)) / 2，缓存响应时刻的可信时间与设备启动时长。
     */
    void cacheTrueTimeInfo(long[] response) {
        long clockOffset = ((response[RESPONSE_INDEX_RECEIVE_TIME] - response[RESPONSE_INDEX_ORIGINATE_TIME])
                + (response[RESPONSE_INDEX_TRANSMIT_TIME] - response[RESPONSE_INDEX_RESPONSE_TIME])) / 2;
        cachedSntpTime.set(response[RESPONSE_INDEX_RESPONSE_TIME] + clockOffset);
        cachedDeviceUptime.set(response[RESPONSE_INDEX_RESPONSE_TICKS]);
        sntpInitialized.set(true);
    }

    boolean wasInitialized() {
        return sntpInitialized.get();
    }

    long getCachedSntpTime() {
        return cachedSntpTime.get();
    }

    long getCachedDeviceUptime() {
        return cachedDeviceUptime.get();
    }

    private static double fixedPointToMillis(long fix) {
        return (fix / 65536.0) * 1000.0;
    }

    //读取无符号32位大端整数
    private static long read32(byte[] buffer, int offset) {
        return ((long) (buffer[offset] & 0xff) << 24)
                | ((long) (buffer[offset + 1] & 0xff) << 16)
                | ((long) (buffer[offset + 2] & 0xff) << 8)
                | (long) (buffer[offset + 3] & 0xff);
    }

    //读取NTP时间戳（秒 + 1/2^32秒），换算为1970年起的毫秒
    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) >>> 32);
    }

    //写入NTP时间戳
    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) seconds;
        long fraction = (milliseconds << 32) / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        buffer[offset] = (byte) fraction;
    }
}
