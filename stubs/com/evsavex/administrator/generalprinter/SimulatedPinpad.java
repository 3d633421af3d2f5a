/*
 * Part of the stand-in for the terminal's pay service: its pinpad, with the JDK's crypto in place
 * of the secure key store. Keys are kept in memory by key id, as given; DES and 3DES serve data,
 * MAC and KCV; DUKPT groups keep an IPEK and a KSN; RSA keys are kept by index. There is no
 * keypad: PIN entry answers 0. Answers commands 301-340.
 */
package com.evsavex.administrator.generalprinter;

import android.os.Bundle;

import com.evsavex.smartpossdk.entity.DukptInfo;
import com.evsavex.smartpossdk.entity.PinpadResult;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimulatedPinpad {
    public static final int ERR_NO_KEY = -5;
    public static final int ERR_BAD_DATA = -6;
    public static final int ERR_VERIFY = -7;
    /** The index under which generateRsaKeyPair keeps the pinpad's own key pair. */
    public static final int OWN_RSA_KEY = 0;
    private static final int DUKPT_DECRYPT = 1;

    private final Map<Integer, byte[]> keys = new HashMap<>();
    private final Map<Integer, byte[][]> dukptGroups = new HashMap<>();
    private final Map<Integer, KeyPair> rsaKeys = new HashMap<>();
    private String rsaPadding = "PKCS1Padding";

    /** The answer to a pinpad command, or null when cmd is none of them. */
    Bundle handle(int cmd, int arg1, String str1, int arg2, String str2, byte[] data, Bundle extra) {
        if (cmd < 301 || cmd > 340) {
            return null;
        }
        Bundle reply = new Bundle();
        try {
            reply.putInt("int", answer(cmd, arg1, str1, arg2, str2, data, extra, reply));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            reply.putInt("int", ERR_BAD_DATA);
        }
        return reply;
    }

    private int answer(int cmd, int id, String str1, int arg2, String str2, byte[] data, Bundle extra, Bundle reply) throws GeneralSecurityException {
        byte[][] dukpt = dukptGroups.get(id);
        KeyPair rsa = rsaKeys.get(id);
        switch (cmd) {
            case 304:
                return keys.containsKey(id) ? StandInPayService.OK : ERR_NO_KEY;
            case 305:
                return dukpt != null ? StandInPayService.OK : ERR_NO_KEY;
            case 307:
                keys.clear();
                dukptGroups.clear();
                rsaKeys.clear();
                return StandInPayService.OK;
            case 308: case 309: case 310: case 311: case 312: case 313: case 314:
                keys.put(id, hex(str1));
                return StandInPayService.OK;
            case 315: case 316: case 317: case 318: case 319: case 320:
                byte[] key = cmd == 316 ? (dukpt == null ? null : dukpt[0]) : keys.get(id);
                if (key == null) {
                    return result(reply, ERR_NO_KEY, null);
                }
                if (cmd == 315 || cmd == 316) {
                    return result(reply, StandInPayService.OK, Arrays.copyOf(des(Cipher.ENCRYPT_MODE, key, null, new byte[8]), 3));
                }
                if (cmd == 319) {
                    return result(reply, StandInPayService.OK, mac(key, hex(str1)));
                }
                byte[] iv = cmd == 320 ? null : hex(str2);
                return result(reply, StandInPayService.OK, des(cmd == 318 ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, key, iv, hex(str1)));
            case 321: case 322:
                byte[] ksn = extra.getByteArray("byteArray");
                dukptGroups.put(id, new byte[][]{cmd == 321 ? data : ipek(data, ksn), ksn.clone()});
                return StandInPayService.OK;
            case 323: case 324: case 327:
                if (dukpt == null) {
                    return ERR_NO_KEY;
                }
                DukptInfo info = new DukptInfo();
                if (cmd == 327) {
                    info.setKsn(nextKsn(dukpt[1]));
                } else {
                    info.setKsn(dukpt[1].clone());
                    info.setData(cmd == 323 ? mac(dukpt[0], data)
                            : des(arg2 == DUKPT_DECRYPT ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, dukpt[0], data, extra.getByteArray("byteArray")));
                }
                reply.putParcelable("parcel", info);
                return StandInPayService.OK;
            case 325:
                return result(reply, dukpt == null ? ERR_NO_KEY : StandInPayService.OK, dukpt == null ? null : dukpt[1].clone());
            case 326:
                if (dukpt == null) {
                    return ERR_NO_KEY;
                }
                dukpt[1] = nextKsn(dukpt[1]);
                return StandInPayService.OK;
            case 329:
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(id);
                rsaKeys.put(OWN_RSA_KEY, generator.generateKeyPair());
                return StandInPayService.OK;
            case 330:
                return rsaKeys.remove(id) != null ? StandInPayService.OK : ERR_NO_KEY;
            case 332:
                rsaPadding = str1;
                return StandInPayService.OK;
            case 339:
                rsaKeys.put(id, new KeyPair(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(data)), null));
                return StandInPayService.OK;
            case 331: case 333: case 334: case 335: case 336: case 337: case 338:
                Key rsaKey = rsa == null ? null : cmd == 331 || cmd == 333 || cmd == 335 || cmd == 338 ? rsa.getPublic() : rsa.getPrivate();
                if (rsaKey == null) {
                    return result(reply, ERR_NO_KEY, null);
                }
                if (cmd == 331) {
                    return result(reply, StandInPayService.OK, rsaKey.getEncoded());
                }
                if (cmd == 337 || cmd == 338) {
                    Signature signature = Signature.getInstance("SHA256withRSA");
                    if (cmd == 338) {
                        signature.initVerify(rsa.getPublic());
                        signature.update(extra.getByteArray("byteArray"));
                        return signature.verify(data) ? StandInPayService.OK : ERR_VERIFY;
                    }
                    signature.initSign(rsa.getPrivate());
                    signature.update(data);
                    return result(reply, StandInPayService.OK, signature.sign());
                }
                Cipher cipher = Cipher.getInstance("RSA/ECB/" + rsaPadding);
                cipher.init(cmd == 333 || cmd == 334 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, rsaKey);
                return result(reply, StandInPayService.OK, cipher.doFinal(data));
            default:
                // listener, mode and layout (301-303), offline PIN entry (306), closing (328) and
                // remote key loading (340): nothing to keep for a pinpad with no keypad
                return StandInPayService.OK;
        }
    }

    private static int result(Bundle reply, int code, byte[] data) {
        PinpadResult result = new PinpadResult();
        result.code = code;
        result.data = data;
        reply.putParcelable("parcel", result);
        return code;
    }

    /** DES for an 8-byte key, 3DES for a 16- or 24-byte one; CBC with an IV, ECB without; data zero-padded to whole blocks. */
    static byte[] des(int mode, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        boolean single = key.length == 8;
        byte[] fullKey = single || key.length == 24 ? key : Arrays.copyOf(key, 24);
        if (key.length == 16) {
            System.arraycopy(key, 0, fullKey, 16, 8);
        }
        String algorithm = single ? "DES" : "DESede";
        Cipher cipher = Cipher.getInstance(algorithm + (iv == null ? "/ECB/NoPadding" : "/CBC/NoPadding"));
        SecretKeySpec spec = new SecretKeySpec(fullKey, algorithm);
        if (iv == null) {
            cipher.init(mode, spec);
        } else {
            cipher.init(mode, spec, new IvParameterSpec(iv));
        }
        return cipher.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
    }

    /** CBC-MAC with a zero IV: the last block of the data's CBC encryption. */
    private static byte[] mac(byte[] key, byte[] data) throws GeneralSecurityException {
        byte[] encrypted = des(Cipher.ENCRYPT_MODE, key, new byte[8], data);
        return Arrays.copyOfRange(encrypted, encrypted.length - 8, encrypted.length);
    }

    /** The IPEK that a BDK gives for a KSN (ANSI X9.24): the KSN's counter cleared, encrypted under the BDK and its variant. */
    private static byte[] ipek(byte[] bdk, byte[] ksn) throws GeneralSecurityException {
        byte[] base = Arrays.copyOf(ksn, 8);
        base[7] &= (byte) 0xE0;
        byte[] variant = bdk.clone();
        for (int i : new int[]{0, 1, 2, 3, 8, 9, 10, 11}) {
            variant[i] ^= (byte) 0xC0;
        }
        byte[] ipek = Arrays.copyOf(des(Cipher.ENCRYPT_MODE, bdk, null, base), 16);
        System.arraycopy(des(Cipher.ENCRYPT_MODE, variant, null, base), 0, ipek, 8, 8);
        return ipek;
    }

    /** The KSN with its 21-bit transaction counter moved on by one. */
    private static byte[] nextKsn(byte[] ksn) {
        byte[] next = ksn.clone();
        int last = next.length - 1;
        int counter = ((next[last - 2] & 0x1F) << 16 | (next[last - 1] & 0xFF) << 8 | next[last] & 0xFF) + 1;
        next[last - 2] = (byte) (next[last - 2] & 0xE0 | counter >> 16 & 0x1F);
        next[last - 1] = (byte) (counter >> 8);
        next[last] = (byte) counter;
        return next;
    }

    public static byte[] hex(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
