/*
 * Sends command packets over UDP to one host on port 5035 and waits for a reply. The constructor
 * resolves the host, opens a socket with a 15-second receive timeout and fixes header bytes 0, 1,
 * 4 and 5 of a shared 1024-byte send buffer. sendPacket fills in the response flag, the command,
 * an optional payload from offset 16 and a two-byte checksum from doFCS, then sends. ping sends
 * command 0 through sendPacket and waits for a matching reply. Every send reuses the one field
 * buffer, so concurrent sends on one instance would overwrite each other's header and payload.
 */
package com.fenrerix.trackgw.config.balise;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class GeoPisteurProtocol {
    private DatagramSocket socket;
    private InetAddress address;

    /**
     * Outgoing packet image shared by all sends: bytes 0..15 are the header and the payload starts
     * at 16. Bytes past the current send size keep whatever an earlier, longer payload left there,
     * but only the first size bytes are sent and checksummed.
     */
    private byte[] buffer = new byte[1024];

    /**
     * Resolves hote once, so every later packet goes to that address, and throws
     * UnknownHostException if it cannot be resolved. The socket binds to any free local port.
     */
    public GeoPisteurProtocol(String hote) throws SocketException,
            UnknownHostException {
        address = InetAddress.getByName(hote);
        socket = new DatagramSocket();
        // Header bytes 0, 1, 4 and 5 are written only here and sendPacket never changes them, so
        // they are the same in every packet; bytes 2, 3, 6 and 7 are rewritten on each send.
        buffer[0] = 0x00;
        buffer[1] = 0x01;
        buffer[4] = 0x00;
        buffer[5] = 0x00;
        // 15 * 1000 ms; without this timeout, socket.receive in ping would block forever when no
        // reply arrives.
        socket.setSoTimeout(15 * 1000);
    }

    // FCSTable
    private static short crcTable[];

    static {
        // Lookup table for doFCS. Index 0 is never assigned and keeps Java's default of 0, and
        // every assigned value lies within 0x00..0xff, which keeps doFCS's running value within
        // one byte.
        crcTable = new short[256];
        crcTable[0 + 1] = (short) 0x91;
        crcTable[0 + 2] = (short) 0xe3;
        crcTable[0 + 3] = (short) 0x72;
        crcTable[0 + 4] = (short) 0x07;
        crcTable[0 + 5] = (short) 0x96;
        crcTable[0 + 6] = (short) 0xe4;
        crcTable[0 + 7] = (short) 0x75;
        crcTable[0 + 8] = (short) 0x0e;
        crcTable[0 + 9] = (short) 0x9f;
        crcTable[0 + 10] = (short) 0xed;
        crcTable[0 + 11] = (short) 0x7c;
        crcTable[0 + 12] = (short) 0x09;
        crcTable[0 + 13] = (short) 0x98;
        crcTable[0 + 14] = (short) 0xea;
        crcTable[0 + 15] = (short) 0x7b;
        crcTable[0 + 16] = (short) 0x1c;
        crcTable[0 + 17] = (short) 0x8d;
        crcTable[0 + 18] = (short) 0xff;
        crcTable[0 + 19] = (short) 0x6e;
        crcTable[0 + 20] = (short) 0x1b;
        crcTable[0 + 21] = (short) 0x8a;
        crcTable[0 + 22] = (short) 0xf8;
        crcTable[0 + 23] = (short) 0x69;
        crcTable[0 + 24] = (short) 0x12;
        crcTable[0 + 25] = (short) 0x83;
        crcTable[0 + 26] = (short) 0xf1;
        crcTable[0 + 27] = (short) 0x60;
        crcTable[0 + 28] = (short) 0x15;
        crcTable[0 + 29] = (short) 0x84;
        crcTable[0 + 30] = (short) 0xf6;
        crcTable[0 + 31] = (short) 0x67;
        crcTable[0 + 32] = (short) 0x38;
        crcTable[0 + 33] = (short) 0xa9;
        crcTable[0 + 34] = (short) 0xdb;
        crcTable[0 + 35] = (short) 0x4a;
        crcTable[0 + 36] = (short) 0x3f;
        crcTable[0 + 37] = (short) 0xae;
        crcTable[0 + 38] = (short) 0xdc;
        crcTable[0 + 39] = (short) 0x4d;
        crcTable[0 + 40] = (short) 0x36;
        crcTable[0 + 41] = (short) 0xa7;
        crcTable[0 + 42] = (short) 0xd5;
        crcTable[0 + 43] = (short) 0x44;
        crcTable[0 + 44] = (short) 0x31;
        crcTable[0 + 45] = (short) 0xa0;
        crcTable[0 + 46] = (short) 0xd2;
        crcTable[0 + 47] = (short) 0x43;
        crcTable[0 + 48] = (short) 0x24;
        crcTable[0 + 49] = (short) 0xb5;
        crcTable[0 + 50] = (short) 0xc7;
        crcTable[0 + 51] = (short) 0x56;
        crcTable[0 + 52] = (short) 0x23;
        crcTable[0 + 53] = (short) 0xb2;
        crcTable[0 + 54] = (short) 0xc0;
        crcTable[0 + 55] = (short) 0x51;
        crcTable[0 + 56] = (short) 0x2a;
        crcTable[0 + 57] = (short) 0xbb;
        crcTable[0 + 58] = (short) 0xc9;
        crcTable[0 + 59] = (short) 0x58;
        crcTable[0 + 60] = (short) 0x2d;
        crcTable[0 + 61] = (short) 0xbc;
        crcTable[0 + 62] = (short) 0xce;
        crcTable[0 + 63] = (short) 0x5f;
        crcTable[64 + 0] = (short) 0x70;
        crcTable[64 + 1] = (short) 0xe1;
        crcTable[64 + 2] = (short) 0x93;
        crcTable[64 + 3] = (short) 0x02;
        crcTable[64 + 4] = (short) 0x77;
        crcTable[64 + 5] = (short) 0xe6;
        crcTable[64 + 6] = (short) 0x94;
        crcTable[64 + 7] = (short) 0x05;
        crcTable[64 + 8] = (short) 0x7e;
        crcTable[64 + 9] = (short) 0xef;
        crcTable[64 + 10] = (short) 0x9d;
        crcTable[64 + 11] = (short) 0x0c;
        crcTable[64 + 12] = (short) 0x79;
        crcTable[64 + 13] = (short) 0xe8;
        crcTable[64 + 14] = (short) 0x9a;
        crcTable[64 + 15] = (short) 0x0b;
        crcTable[64 + 16] = (short) 0x6c;
        crcTable[64 + 17] = (short) 0xfd;
        crcTable[64 + 18] = (short) 0x8f;
        crcTable[64 + 19] = (short) 0x1e;
        crcTable[64 + 20] = (short) 0x6b;
        crcTable[64 + 21] = (short) 0xfa;
        crcTable[64 + 22] = (short) 0x88;
        crcTable[64 + 23] = (short) 0x19;
        crcTable[64 + 24] = (short) 0x62;
        crcTable[64 + 25] = (short) 0xf3;
        crcTable[64 + 26] = (short) 0x81;
        crcTable[64 + 27] = (short) 0x10;
        crcTable[64 + 28] = (short) 0x65;
        crcTable[64 + 29] = (short) 0xf4;
        crcTable[64 + 30] = (short) 0x86;
        crcTable[64 + 31] = (short) 0x17;
        crcTable[64 + 32] = (short) 0x48;
        crcTable[64 + 33] = (short) 0xd9;
        crcTable[64 + 34] = (short) 0xab;
        crcTable[64 + 35] = (short) 0x3a;
        crcTable[64 + 36] = (short) 0x4f;
        crcTable[64 + 37] = (short) 0xde;
        crcTable[64 + 38] = (short) 0xac;
        crcTable[64 + 39] = (short) 0x3d;
        crcTable[64 + 40] = (short) 0x46;
        crcTable[64 + 41] = (short) 0xd7;
        crcTable[64 + 42] = (short) 0xa5;
        crcTable[64 + 43] = (short) 0x34;
        crcTable[64 + 44] = (short) 0x41;
        crcTable[64 + 45] = (short) 0xd0;
        crcTable[64 + 46] = (short) 0xa2;
        crcTable[64 + 47] = (short) 0x33;
        crcTable[64 + 48] = (short) 0x54;
        crcTable[64 + 49] = (short) 0xc5;
        crcTable[64 + 50] = (short) 0xb7;
        crcTable[64 + 51] = (short) 0x26;
        crcTable[64 + 52] = (short) 0x53;
        crcTable[64 + 53] = (short) 0xc2;
        crcTable[64 + 54] = (short) 0xb0;
        crcTable[64 + 55] = (short) 0x21;
        crcTable[64 + 56] = (short) 0x5a;
        crcTable[64 + 57] = (short) 0xcb;
        crcTable[64 + 58] = (short) 0xb9;
        crcTable[64 + 59] = (short) 0x28;
        crcTable[64 + 60] = (short) 0x5d;
        crcTable[64 + 61] = (short) 0xcc;
        crcTable[64 + 62] = (short) 0xbe;
        crcTable[64 + 63] = (short) 0x2f;
        crcTable[128 + 0] = (short) 0xe0;
        crcTable[128 + 1] = (short) 0x71;
        crcTable[128 + 2] = (short) 0x03;
        crcTable[128 + 3] = (short) 0x92;
        crcTable[128 + 4] = (short) 0xe7;
        crcTable[128 + 5] = (short) 0x76;
        crcTable[128 + 6] = (short) 0x04;
        crcTable[128 + 7] = (short) 0x95;
        crcTable[128 + 8] = (short) 0xee;
        crcTable[128 + 9] = (short) 0x7f;
        crcTable[128 + 10] = (short) 0x0d;
        crcTable[128 + 11] = (short) 0x9c;
        crcTable[128 + 12] = (short) 0xe9;
        crcTable[128 + 13] = (short) 0x78;
        crcTable[128 + 14] = (short) 0x0a;
        crcTable[128 + 15] = (short) 0x9b;
        crcTable[128 + 16] = (short) 0xfc;
        crcTable[128 + 17] = (short) 0x6d;
        crcTable[128 + 18] = (short) 0x1f;
        crcTable[128 + 19] = (short) 0x8e;
        crcTable[128 + 20] = (short) 0xfb;
        crcTable[128 + 21] = (short) 0x6a;
        crcTable[128 + 22] = (short) 0x18;
        crcTable[128 + 23] = (short) 0x89;
        crcTable[128 + 24] = (short) 0xf2;
        crcTable[128 + 25] = (short) 0x63;
        crcTable[128 + 26] = (short) 0x11;
        crcTable[128 + 27] = (short) 0x80;
        crcTable[128 + 28] = (short) 0xf5;
        crcTable[128 + 29] = (short) 0x64;
        crcTable[128 + 30] = (short) 0x16;
        crcTable[128 + 31] = (short) 0x87;
        crcTable[128 + 32] = (short) 0xd8;
        crcTable[128 + 33] = (short) 0x49;
        crcTable[128 + 34] = (short) 0x3b;
        crcTable[128 + 35] = (short) 0xaa;
        crcTable[128 + 36] = (short) 0xdf;
        crcTable[128 + 37] = (short) 0x4e;
        crcTable[128 + 38] = (short) 0x3c;
        crcTable[128 + 39] = (short) 0xad;
        crcTable[128 + 40] = (short) 0xd6;
        crcTable[128 + 41] = (short) 0x47;
        crcTable[128 + 42] = (short) 0x35;
        crcTable[128 + 43] = (short) 0xa4;
        crcTable[128 + 44] = (short) 0xd1;
        crcTable[128 + 45] = (short) 0x40;
        crcTable[128 + 46] = (short) 0x32;
        crcTable[128 + 47] = (short) 0xa3;
        crcTable[128 + 48] = (short) 0xc4;
        crcTable[128 + 49] = (short) 0x55;
        crcTable[128 + 50] = (short) 0x27;
        crcTable[128 + 51] = (short) 0xb6;
        crcTable[128 + 52] = (short) 0xc3;
        crcTable[128 + 53] = (short) 0x52;
        crcTable[128 + 54] = (short) 0x20;
        crcTable[128 + 55] = (short) 0xb1;
        crcTable[128 + 56] = (short) 0xca;
        crcTable[128 + 57] = (short) 0x5b;
        crcTable[128 + 58] = (short) 0x29;
        crcTable[128 + 59] = (short) 0xb8;
        crcTable[128 + 60] = (short) 0xcd;
        crcTable[128 + 61] = (short) 0x5c;
        crcTable[128 + 62] = (short) 0x2e;
        crcTable[128 + 63] = (short) 0xbf;
        crcTable[192 + 0] = (short) 0x90;
        crcTable[192 + 1] = (short) 0x01;
        crcTable[192 + 2] = (short) 0x73;
        crcTable[192 + 3] = (short) 0xe2;
        crcTable[192 + 4] = (short) 0x97;
        crcTable[192 + 5] = (short) 0x06;
        crcTable[192 + 6] = (short) 0x74;
        crcTable[192 + 7] = (short) 0xe5;
        crcTable[192 + 8] = (short) 0x9e;
        crcTable[192 + 9] = (short) 0x0f;
        crcTable[192 + 10] = (short) 0x7d;
        crcTable[192 + 11] = (short) 0xec;
        crcTable[192 + 12] = (short) 0x99;
        crcTable[192 + 13] = (short) 0x08;
        crcTable[192 + 14] = (short) 0x7a;
        crcTable[192 + 15] = (short) 0xeb;
        crcTable[192 + 16] = (short) 0x8c;
        crcTable[192 + 17] = (short) 0x1d;
        crcTable[192 + 18] = (short) 0x6f;
        crcTable[192 + 19] = (short) 0xfe;
        crcTable[192 + 20] = (short) 0x8b;
        crcTable[192 + 21] = (short) 0x1a;
        crcTable[192 + 22] = (short) 0x68;
        crcTable[192 + 23] = (short) 0xf9;
        crcTable[192 + 24] = (short) 0x82;
        crcTable[192 + 25] = (short) 0x13;
        crcTable[192 + 26] = (short) 0x61;
        crcTable[192 + 27] = (short) 0xf0;
        crcTable[192 + 28] = (short) 0x85;
        crcTable[192 + 29] = (short) 0x14;
        crcTable[192 + 30] = (short) 0x66;
        crcTable[192 + 31] = (short) 0xf7;
        crcTable[192 + 32] = (short) 0xa8;
        crcTable[192 + 33] = (short) 0x39;
        crcTable[192 + 34] = (short) 0x4b;
        crcTable[192 + 35] = (short) 0xda;
        crcTable[192 + 36] = (short) 0xaf;
        crcTable[192 + 37] = (short) 0x3e;
        crcTable[192 + 38] = (short) 0x4c;
        crcTable[192 + 39] = (short) 0xdd;
        crcTable[192 + 40] = (short) 0xa6;
        crcTable[192 + 41] = (short) 0x37;
        crcTable[192 + 42] = (short) 0x45;
        crcTable[192 + 43] = (short) 0xd4;
        crcTable[192 + 44] = (short) 0xa1;
        crcTable[192 + 45] = (short) 0x30;
        crcTable[192 + 46] = (short) 0x42;
        crcTable[192 + 47] = (short) 0xd3;
        crcTable[192 + 48] = (short) 0xb4;
        crcTable[192 + 49] = (short) 0x25;
        crcTable[192 + 50] = (short) 0x57;
        crcTable[192 + 51] = (short) 0xc6;
        crcTable[192 + 52] = (short) 0xb3;
        crcTable[192 + 53] = (short) 0x22;
        crcTable[192 + 54] = (short) 0x50;
        crcTable[192 + 55] = (short) 0xc1;
        crcTable[192 + 56] = (short) 0xba;
        crcTable[192 + 57] = (short) 0x2b;
        crcTable[192 + 58] = (short) 0x59;
        crcTable[192 + 59] = (short) 0xc8;
        crcTable[192 + 60] = (short) 0xbd;
        crcTable[192 + 61] = (short) 0x2c;
        crcTable[192 + 62] = (short) 0x5e;
        crcTable[192 + 63] = (short) 0xcf;
    }

    /**
     * Table-driven checksum over tab[offset .. offset+len-1]. The running value starts at 0xff,
     * and each byte is XORed into it to pick the next value from crcTable; the result is 0xff
     * minus the final value. Example: len 0 returns 0xff - 0xff = 0. A single 0x00 byte gives
     * index 0xff, crcTable[255] is 0xcf, so the result is 0xff - 0xcf = 0x30.
     */
    protected static short doFCS(byte[] tab, int offset, int len) {
        short crc = (short) 0xff;

        for (int i = 0; i < len; i++) {
            // The & 0xff on the byte undoes Java's sign extension, since a byte 0x80 would
            // otherwise become -128 and make a negative index. The outer mask keeps the index
            // within 0..255.
            crc = crcTable[(crc ^ (tab[offset + i] & 0xff)) & 0xff];
        }

        // The running value stays within 0..0xff, so the returned short is also within 0..0xff and
        // its high byte is 0.
        return (short) (0xff - crc);
    }

    /**
     * Sends command 0 with the response flag set, then reads datagrams until one comes from the
     * resolved address and source port 5035 with byte 3 equal to 1, and returns true. Any
     * IOException while receiving gives false, including the timeout set in the constructor.
     * Datagrams that do not match are dropped and the loop waits again. Each receive gets a fresh
     * 15 s timeout, so a steady flow of unrelated datagrams can stretch the wait.
     */
    public boolean ping() throws IOException {
        sendPacket((byte) 0, null, true);

        // A separate local array, so received data never overwrites the header kept in the field
        // buffer of the same name.
        byte[] buffer = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (true) {
            try {
                socket.receive(packet);
            } catch (IOException ex) {
                return false;
            }
            // All three nested checks must pass to stop the loop. Only byte 3 of the reply is
            // inspected, and the rest of its content is ignored.
            if (packet.getAddress().equals(address))
                if (packet.getPort() == 5035)
                    if (buffer[3] == 1)
                        break;
        }

        return true;
    }

    /**
     * Builds and sends one datagram of 16 header bytes followed by data, with byte 2 set to 1 or 0
     * from setResponse and byte 3 set to the command. A null data sends the header alone. Data
     * longer than 1008 bytes does not fit after offset 16, so System.arraycopy throws
     * IndexOutOfBoundsException before anything is sent.
     */
    protected void sendPacket(byte command, byte data[], boolean setResponse)
            throws IOException {
        buffer[2] = (setResponse ? (byte) 1 : (byte) 0);
        buffer[3] = command;
        // The checksum bytes are zeroed before doFCS runs, so the checksum covers them as 0 and
        // does not depend on the previous packet's checksum still in the buffer.
        buffer[6] = 0;
        buffer[7] = 0;
        int size = 16;
        if (data != null) {
            System.arraycopy(data, 0, buffer, 16, data.length);
            size += data.length;
        }
        // Covers bytes 0..size-1, header and payload together. Example: ping sends no data, so
        // size is 16 and only the header is checksummed.
        short crc = doFCS(buffer, 0, size);
        // Stored high byte first at offset 6, low byte at offset 7.
        buffer[6] = (byte) (crc >> 8);
        buffer[7] = (byte) (crc);

        DatagramPacket packet;
        // Only the first size bytes of the shared buffer go out, to port 5035 on the resolved
        // address.
        packet = new DatagramPacket(buffer, size, address, 5035);
        socket.send(packet);
    }

    /**
     * Releases the UDP socket. The instance cannot send or receive afterwards.
     */
    public void close() {
        socket.close();
    }
}
