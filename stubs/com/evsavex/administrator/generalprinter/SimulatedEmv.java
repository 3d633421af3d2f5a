/*
 * Part of the stand-in for the terminal's pay service: its EMV kernel. It keeps the AID, CAPK,
 * exception-file and revocation tables, parameter bundles by kind and type, the TLV data set
 * with EmvSetTlvData, and the one transaction that startTransaction starts. Answers commands
 * 201-245.
 */
package com.evsavex.administrator.generalprinter;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import com.evsavex.smartpossdk.entity.PosEmvAid;
import com.evsavex.smartpossdk.entity.PosEmvCapk;
import com.evsavex.smartpossdk.entity.PosEmvExceptionFile;
import com.evsavex.smartpossdk.entity.PosEmvRevocationIPK;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

public class SimulatedEmv {
    public static final int ERR_NOT_FOUND = -8;
    public static final int ERR_NO_TRANSACTION = -9;
    public static final String VERSION = "stand-in EMV kernel 1.0";
    private static final String[] PARAMETER_KINDS = {"drl", "service", "dynamicTransParam", "storeData"};

    /** The EMV data by tag, as EmvSetTlvData set it. */
    final Map<Integer, byte[]> tags = new HashMap<>();
    private final Map<String, Parcelable> aids = new LinkedHashMap<>();
    private final Map<String, Parcelable> capks = new LinkedHashMap<>();
    private final Map<String, Parcelable> exceptionFiles = new LinkedHashMap<>();
    private final Map<String, Parcelable> revocations = new LinkedHashMap<>();
    private final Map<String, Bundle> parameters = new TreeMap<>();
    /** The running transaction's start bundle and the responses given to it; null when none runs. */
    public Bundle transaction;
    /** The binder of the running transaction's listener. */
    public IBinder transactionListener;

    /** The answer to an EMV command, or null when cmd is none of them. */
    Bundle handle(int cmd, int arg1, String str1, int arg2, String str2, byte[] data, String[] strs, Bundle extra) {
        if (cmd < 201 || cmd > 245) {
            return null;
        }
        Bundle reply = new Bundle();
        reply.putInt("int", StandInPayService.OK);
        Map<String, Parcelable> table = cmd <= 207 ? aids : cmd <= 214 ? capks : cmd <= 217 ? exceptionFiles : revocations;
        switch (cmd) {
            case 201:
                tags.clear();
                transaction = null;
                break;
            case 202: case 208: case 215: case 218:
                add(table, extra.getParcelable("parcel"));
                break;
            case 203: case 209:
                for (Parcelable entry : extra.<Parcelable>getParcelableArrayList("parcel_list")) {
                    add(table, entry);
                }
                break;
            case 204: case 210:
                for (String id : extra.getStringArrayList("string_list")) {
                    if (cmd == 204) {
                        PosEmvAid aid = new PosEmvAid();
                        aid.aid = id;
                        add(table, aid);
                    } else {
                        // a RID is 5 bytes, 10 hex digits; the key index follows
                        PosEmvCapk capk = new PosEmvCapk();
                        capk.rid = id.substring(0, 10);
                        capk.index = id.substring(10);
                        add(table, capk);
                    }
                }
                break;
            case 205: case 211:
                table.clear();
                break;
            case 206: case 212:
                reply.putInt("int", table.remove(cmd == 206 ? str1 : str1 + str2) != null ? StandInPayService.OK : ERR_NOT_FOUND);
                break;
            case 213:
                reply.putInt("int", table.keySet().removeIf(key -> key.startsWith(str1)) ? StandInPayService.OK : ERR_NOT_FOUND);
                break;
            case 216: case 219:
                table.keySet().removeAll(extra.getStringArrayList("string_list"));
                break;
            case 207: case 214: case 217: case 220:
                reply.putParcelableArrayList("parcel_list", new ArrayList<>(table.values()));
                break;
            case 235:
                CRC32 crc = new CRC32();
                crc.update((aids.keySet() + "|" + capks.keySet() + "|" + exceptionFiles.keySet() + "|" + revocations.keySet()).getBytes(StandardCharsets.UTF_8));
                parameters.forEach((key, bundle) -> crc.update((key + StandInPayService.describe(bundle)).getBytes(StandardCharsets.UTF_8)));
                reply.putString("string", String.format("%08X", crc.getValue()));
                break;
            case 236:
                reply.putString("string", VERSION);
                break;
            case 237:
                try {
                    parseTlv(data);
                } catch (IndexOutOfBoundsException e) {
                    reply.putInt("int", SimulatedPinpad.ERR_BAD_DATA);
                }
                break;
            case 238:
                byte[] value = tags.get(Integer.parseInt(str1, 16));
                reply.putString("string", value == null ? null : StandInPayService.describe(value));
                break;
            case 239:
                StringBuilder tlv = new StringBuilder();
                for (String tag : strs) {
                    byte[] tagValue = tags.get(Integer.parseInt(tag, 16));
                    if (tagValue != null) {
                        tlv.append(tag).append(String.format("%02X", tagValue.length)).append(StandInPayService.describe(tagValue));
                    }
                }
                reply.putString("string", tlv.toString());
                break;
            case 240:
                transaction = new Bundle(extra == null ? new Bundle() : extra);
                transactionListener = extra == null ? null : extra.getBinder("ibinder");
                break;
            case 241:
                reply.putInt("int", transaction != null ? StandInPayService.OK : ERR_NO_TRANSACTION);
                transaction = null;
                transactionListener = null;
                break;
            case 242: case 243: case 244: case 245:
                if (transaction != null) {
                    String[] names = {"select", "cardInfo", "pin", "online"};
                    if (cmd == 242) {
                        transaction.putInt(names[0], arg1);
                    } else {
                        transaction.putBundle(names[cmd - 242], extra);
                    }
                }
                break;
            default:
                // parameter bundles: terminal (221 set, 222 get), then DRL, service, dynamic
                // transaction parameters and store data, each as set, delete, get
                String kind = cmd <= 222 ? "terminal" : PARAMETER_KINDS[(cmd - 223) / 3];
                int operation = cmd <= 222 ? (cmd - 221) * 2 : (cmd - 223) % 3;
                String key = kind + ":" + arg1;
                if (operation == 0) {
                    parameters.computeIfAbsent(key, k -> new Bundle()).putAll(extra);
                } else if (operation == 1) {
                    reply.putInt("int", parameters.remove(key) != null ? StandInPayService.OK : ERR_NOT_FOUND);
                } else if (parameters.containsKey(key)) {
                    extra.putAll(parameters.get(key));
                } else {
                    reply.putInt("int", ERR_NOT_FOUND);
                }
        }
        return reply;
    }

    private static void add(Map<String, Parcelable> table, Parcelable entry) {
        String key;
        if (entry instanceof PosEmvAid) {
            key = ((PosEmvAid) entry).aid;
        } else if (entry instanceof PosEmvCapk) {
            key = ((PosEmvCapk) entry).rid + ((PosEmvCapk) entry).index;
        } else if (entry instanceof PosEmvExceptionFile) {
            key = ((PosEmvExceptionFile) entry).pan;
        } else {
            PosEmvRevocationIPK revocation = (PosEmvRevocationIPK) entry;
            key = revocation.rid + revocation.index + revocation.serial;
        }
        table.put(key, entry);
    }

    /** Reads BER-TLV data objects with tags of one or two bytes into the tag store. */
    private void parseTlv(byte[] data) {
        int i = 0;
        while (i < data.length) {
            int tag = data[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                tag = tag << 8 | data[i++] & 0xFF;
            }
            int length = data[i++] & 0xFF;
            if ((length & 0x80) != 0) {
                int lengthBytes = length & 0x7F;
                length = 0;
                for (int n = 0; n < lengthBytes; n++) {
                    length = length << 8 | data[i++] & 0xFF;
                }
            }
            byte[] value = new byte[length];
            System.arraycopy(data, i, value, 0, length);
            tags.put(tag, value);
            i += length;
        }
    }
}
