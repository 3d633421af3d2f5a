/*
 * Part of the stand-in for the terminal's pay service: its card readers, with one simulated card
 * in them. The card's UID, ATR, tracks and memory are fixed; its Mifare and VICC blocks are kept
 * in memory as they are written. Answers commands 101-156.
 */
package com.evsavex.administrator.generalprinter;

import android.os.Bundle;

import com.evsavex.smartpossdk.entity.ApduResult;
import com.evsavex.smartpossdk.entity.PosByteArray;
import com.evsavex.smartpossdk.entity.PosCardReaderInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SimulatedCard {
    public static final byte[] UID = {(byte) 0xE0, 0x04, 0x01, 0x08, 0x12, 0x34, 0x56, 0x78};
    public static final byte[] ATR = {0x3B, 0x02, 0x14, 0x50};
    static final byte[] STATUS_OK = {(byte) 0x90, 0x00};
    public static final byte[][] TRACKS = {
            "B4000001234567899^TEST/CARD^28122010000000000000".getBytes(StandardCharsets.US_ASCII),
            "4000001234567899=28122010000000000000".getBytes(StandardCharsets.US_ASCII),
            "014000001234567899=000000000000000000000000000000000000".getBytes(StandardCharsets.US_ASCII)};
    static final int MIFARE_BLOCK = 16;
    static final int VICC_BLOCK = 4;
    public static final int MIFARE_DECREMENT = 0xC0;
    public static final int MIFARE_INCREMENT = 0xC1;
    static final int PSAM_SLOTS = 2;
    public static final int ERR_NO_SLOT = -3;
    static final int ERR_BAD_OPERATION = -4;

    private final Map<Integer, byte[]> emvTags;
    private final Map<Integer, byte[]> mifareBlocks = new HashMap<>();
    private final Map<Integer, byte[]> viccBlocks = new HashMap<>();
    private final byte[] memory = new byte[256];

    SimulatedCard(Map<Integer, byte[]> emvTags) {
        this.emvTags = emvTags;
        for (int i = 0; i < memory.length; i++) {
            memory[i] = (byte) i;
        }
    }

    /** The answer to a card command, or null when cmd is none of them. */
    Bundle handle(int cmd, int arg1, String str1, int arg2, String str2, byte[] data, Bundle extra) {
        Bundle reply = new Bundle();
        reply.putInt("int", StandInPayService.OK);
        switch (cmd) {
            case 103:
                ApduResult apdu = new ApduResult();
                apdu.data = data;
                apdu.sw = 0x9000;
                reply.putParcelable("parcel", apdu);
                reply.putByteArray("byteArray", concat(data, STATUS_OK));
                break;
            case 105:
                reply.putBoolean("boolean", true);
                break;
            case 106:
                reply.putByteArray("byteArray", emvTags.get(arg2));
                break;
            case 109: case 116: case 121: case 128: case 137:
                PosCardReaderInfo info = new PosCardReaderInfo();
                info.uid = UID;
                info.atr = ATR;
                reply.putParcelable("parcel", info);
                break;
            case 110: case 142:
                reply.putParcelable("parcel", bytes(concat(data, STATUS_OK)));
                break;
            case 117: case 122: case 129:
                reply.putParcelable("parcel", bytes(data));
                reply.putParcelable("parcel2", bytes(STATUS_OK));
                break;
            case 125:
                if (arg1 < 1 || arg1 > PSAM_SLOTS) {
                    reply.putInt("int", ERR_NO_SLOT);
                }
                break;
            case 133:
                if (arg1 >= 1 && arg1 <= TRACKS.length) {
                    reply.putByteArray("byteArray", TRACKS[arg1 - 1]);
                }
                break;
            case 139:
                reply.putParcelable("parcel", bytes(readBlocks(mifareBlocks, MIFARE_BLOCK, arg1, arg2)));
                break;
            case 140:
                mifareBlocks.put(arg2, Arrays.copyOf(data, MIFARE_BLOCK));
                break;
            case 141:
                reply.putInt("int", operateValue(arg1, extra.getInt("int"), extra.getInt("int2"), data));
                break;
            case 146:
                reply.putParcelable("parcel", bytes(new byte[]{(byte) arg1}));
                break;
            case 147:
                int address = extra.getInt("int");
                reply.putParcelable("parcel", bytes(Arrays.copyOfRange(memory, address, address + extra.getInt("int2"))));
                break;
            case 150:
                reply.putParcelable("parcel", bytes(UID));
                break;
            case 153:
                byte[] block = readBlocks(viccBlocks, VICC_BLOCK, arg2, VICC_BLOCK);
                // read status asked for: the block's security status byte (0, unlocked) comes first
                reply.putParcelable("parcel", bytes("1".equals(str1) ? concat(new byte[1], block) : block));
                break;
            case 154:
                viccBlocks.put(arg2, Arrays.copyOf(extra.getByteArray("byteArray"), VICC_BLOCK));
                break;
            case 155:
                // info flags, UID, DSFID, AFI, number of blocks - 1, block size - 1
                reply.putParcelable("parcel", bytes(concat(concat(new byte[]{0x0F}, UID), new byte[]{0, 0, 63, VICC_BLOCK - 1})));
                break;
            default:
                if (cmd < 101 || cmd > 156) {
                    return null;
                }
        }
        return reply;
    }

    private static byte[] readBlocks(Map<Integer, byte[]> blocks, int blockSize, int first, int len) {
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            byte[] block = blocks.get(first + i / blockSize);
            out[i] = block == null ? 0 : block[i % blockSize];
        }
        return out;
    }

    private int operateValue(int operation, int srcBlock, int dstBlock, byte[] amountLe) {
        int value = ByteBuffer.wrap(readBlocks(mifareBlocks, MIFARE_BLOCK, srcBlock, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
        int amount = ByteBuffer.wrap(amountLe).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (operation == MIFARE_INCREMENT) {
            value += amount;
        } else if (operation == MIFARE_DECREMENT) {
            value -= amount;
        } else {
            return ERR_BAD_OPERATION;
        }
        byte[] block = readBlocks(mifareBlocks, MIFARE_BLOCK, dstBlock, MIFARE_BLOCK);
        ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN).putInt(value);
        mifareBlocks.put(dstBlock, block);
        return StandInPayService.OK;
    }

    static PosByteArray bytes(byte[] buffer) {
        PosByteArray array = new PosByteArray();
        array.buffer = buffer;
        array.len = buffer == null ? 0 : buffer.length;
        return array;
    }

    static byte[] concat(byte[] first, byte[] second) {
        byte[] out = Arrays.copyOf(first == null ? new byte[0] : first, (first == null ? 0 : first.length) + second.length);
        System.arraycopy(second, 0, out, out.length - second.length, second.length);
        return out;
    }
}
