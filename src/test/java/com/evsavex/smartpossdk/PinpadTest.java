/*
 * Drives the pinpad calls of pos against the simulated pinpad. It covers PIN entry, loading keys
 * and their check values, 3DES encryption and MACs, DUKPT keys and their KSN, RSA keys, and the
 * extra values sent with each request. Fixed keys and data with known results let outputs be
 * compared byte for byte. Every test begins from the pinpad state set up by BoundServiceTest, and
 * within a test the calls build on the keys loaded earlier.
 */
package com.evsavex.smartpossdk;

import android.os.Bundle;

import com.evsavex.smartpossdk.entity.DukptInfo;
import com.evsavex.smartpossdk.entity.PinpadResult;

import org.junit.Test;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import static com.evsavex.administrator.generalprinter.SimulatedPinpad.ERR_NO_KEY;
import static com.evsavex.administrator.generalprinter.SimulatedPinpad.ERR_VERIFY;
import static com.evsavex.administrator.generalprinter.SimulatedPinpad.OWN_RSA_KEY;
import static com.evsavex.administrator.generalprinter.SimulatedPinpad.hex;
import static com.evsavex.administrator.generalprinter.StandInPayService.describe;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class PinpadTest extends BoundServiceTest {
    /** A double-length 3DES key; 3DES of eight zero bytes under it is 08D7B4FB629D0885. */
    private static final String KEY = "0123456789ABCDEFFEDCBA9876543210";
    /**
     * The same key as bytes, for the DUKPT call that takes a raw BDK.
     */
    private static final byte[] KEY_BYTES = hex(KEY);
    /** ANSI X9.24's example: this KSN under the BDK KEY gives the IPEK below. */
    private static final byte[] KSN = hex("FFFF9876543210E00000");
    private static final String IPEK = "6AC292FAA1315B4D858AB3A3D7D5933A";
    /**
     * Exactly one 8-byte 3DES block.
     */
    private static final byte[] DATA = hex("1122334455667788");

    @Test
    public void takesPinEntry() {
        pos.setOnPinInputListener(context, new Listener());
        assertEquals(0, pos.setPinpadMode(context, 1));
        assertEquals(0, pos.setPinpadLayout(context, new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 0}));
        byte[] digits = {0, 4, 5, 6};
        // No PIN key is loaded at index 1 yet. After loadPinKey the same call succeeds.
        assertEquals(ERR_NO_KEY, pos.inputOnlinePin(context, 1, 0, 60, "4000001234567899", digits));
        assertEquals(0, pos.loadPinKey(context, 1, 0, KEY, null));
        assertEquals(0, pos.inputOnlinePin(context, 1, 0, 60, "4000001234567899", digits));
        assertEquals(0, pos.loadDukptByIpek(context, 1, hex(IPEK), KSN, null));
        assertEquals(0, pos.inputOnlinePinDukpt(context, 1, 0, 60, "4000001234567899", digits));
        assertEquals(0, pos.inputOfflinePin(context, 1, digits, 60));
        assertEquals(0, pos.closePinpad(context));
    }

    @Test
    public void loadsKeysAndGivesTheirCheckValues() {
        assertEquals(0, pos.loadProtectKey(context, 1, KEY));
        // Main key 2 is loaded under protect key 1 with the check value "08D7B4", the first three
        // bytes of the known value in KEY's comment. The KCV read back below matches it.
        assertEquals(0, pos.loadMainKeyByEnc(context, 2, 1, KEY, "08D7B4"));
        assertEquals(0, pos.loadMainKeyByPlaintext(context, 3, 0, KEY));
        assertEquals(0, pos.loadMacKey(context, 4, 3, KEY, null));
        assertEquals(0, pos.loadPinKey(context, 5, 3, KEY, null));
        assertEquals(0, pos.loadTrackKey(context, 6, 3, KEY, null));
        assertEquals(0, pos.loadTdesKeyByPlaintext(context, 7, 0, IPEK));
        PinpadResult kcv = pos.getTdesKeyKcv(context, 2, 0, 0);
        assertEquals(0, kcv.code);
        assertArrayEquals(hex("08D7B4"), kcv.data);

        assertEquals(0, pos.loadDukptByIpek(context, 1, hex(IPEK), KSN, null));
        // A DUKPT key loaded from the IPEK has the same KCV as that IPEK loaded as a plain 3DES
        // key in slot 7.
        assertArrayEquals(pos.getTdesKeyKcv(context, 7, 0, 0).data, pos.getDukptKeyKcv(context, 1).data);

        assertEquals(0, pos.clearAllKeys(context));
        // After clearAllKeys, both the 3DES key and the DUKPT key answer ERR_NO_KEY.
        assertEquals(ERR_NO_KEY, pos.getTdesKeyKcv(context, 2, 0, 0).code);
        assertEquals(ERR_NO_KEY, pos.getDukptKeyKcv(context, 1).code);
    }

    @Test
    public void encryptsDataAndComputesMacs() {
        pos.loadMainKeyByPlaintext(context, 3, 0, KEY);
        // One zero block under KEY encrypts to the known value, and its MAC equals that
        // encryption.
        assertArrayEquals(hex("08D7B4FB629D0885"), pos.encryptData(context, 3, 0, 0, "0000000000000000", null).data);
        assertArrayEquals(hex("08D7B4FB629D0885"), pos.calcMAC(context, 3, 0, "0000000000000000", 0).data);

        String clear = "11223344556677889900AABBCCDDEEFF";
        // The round trip is run once without an IV and once with one. describe turns the
        // ciphertext into the string argument that decryptData takes.
        for (String iv : new String[]{null, "0102030405060708"}) {
            byte[] encrypted = pos.encryptData(context, 3, 0, 0, clear, iv).data;
            assertArrayEquals(hex(clear), pos.decryptData(context, 3, 0, 0, describe(encrypted), iv).data);
        }
        // The track is 24 hex digits, which is 12 bytes, so it is padded to 16 bytes, two whole
        // blocks.
        byte[] track = pos.encryptMagTrack(context, 3, 0, "4000001234567899D2812201").data;
        // zero-padded to whole blocks
        assertArrayEquals(hex("4000001234567899D281220100000000"), pos.decryptData(context, 3, 0, 0, describe(track), null).data);
        // Slot 9 was never loaded.
        assertEquals(ERR_NO_KEY, pos.calcMAC(context, 9, 0, "00", 0).code);
    }

    @Test
    public void usesDukptKeysAndMovesTheKsn() {
        assertEquals(0, pos.loadDukptByBdk(context, 2, KEY_BYTES, KSN, null));
        pos.loadTdesKeyByPlaintext(context, 7, 0, IPEK);
        // Loading from the BDK gives the same KCV as the IPEK in the X9.24 example, so derivation
        // from BDK and KSN yields that IPEK.
        assertArrayEquals(pos.getTdesKeyKcv(context, 7, 0, 0).data, pos.getDukptKeyKcv(context, 2).data);

        DukptInfo info = new DukptInfo();
        assertEquals(0, pos.calMacForDukpt(context, 2, 0, DATA, info));
        // The call puts the KSN in use into info, together with the 8-byte MAC.
        assertArrayEquals(KSN, info.getKsn());
        assertEquals(8, info.getData().length);
        assertEquals(0, pos.calDesForDukpt(context, 2, 0, null, 0, DATA, info));
        // Mode 1 decrypts what mode 0 produced, which brings back DATA.
        assertEquals(0, pos.calDesForDukpt(context, 2, 1, null, 0, info.getData(), info));
        assertArrayEquals(DATA, info.getData());

        // The counter in the last digits rises by one: E00000 becomes E00001.
        byte[] next = hex("FFFF9876543210E00001");
        // The MAC and DES calls above left the current KSN unchanged.
        assertArrayEquals(KSN, pos.getCurrentDukptKsn(context, 2).data);
        assertEquals(0, pos.getKsnForNextTime(context, 2, info));
        assertArrayEquals(next, info.getKsn());
        assertEquals(0, pos.increaseKsn(context, 2));
        assertArrayEquals(next, pos.getCurrentDukptKsn(context, 2).data);
    }

    @Test
    public void usesRsaKeys() throws Exception {
        byte[] clear = "PIN block key".getBytes();
        assertEquals(0, pos.generateRsaKeyPair(context, 1024));
        byte[] publicKey = pos.getRsaPublicKey(context, OWN_RSA_KEY).data;
        // The public key bytes are parsed as an X.509 SubjectPublicKeyInfo to read the modulus
        // length.
        assertEquals(1024, ((RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey))).getModulus().bitLength());
        pos.setRsaAlgPaddingMode(context, "PKCS1Padding");
        assertArrayEquals(clear, pos.decryptByRsaPri(context, OWN_RSA_KEY, pos.encrypByRsaPub(context, OWN_RSA_KEY, clear).data).data);
        // Both directions round-trip: public then private, and private then public.
        assertArrayEquals(clear, pos.decryptByRsaPub(context, OWN_RSA_KEY, pos.encrypByRsaPri(context, OWN_RSA_KEY, clear).data).data);

        byte[] signature = pos.signBySha256WithRsa(context, OWN_RSA_KEY, clear).data;
        assertEquals(0, pos.verifySignBySha256WithRsa(context, OWN_RSA_KEY, signature, clear));
        // The signature does not match other data.
        assertEquals(ERR_VERIFY, pos.verifySignBySha256WithRsa(context, OWN_RSA_KEY, signature, DATA));
        assertEquals(0, pos.loadRsaPublicKey(context, 3, publicKey));
        // The exported public key, loaded into slot 3, verifies the same signature; once it is
        // removed, slot 3 answers ERR_NO_KEY.
        assertEquals(0, pos.verifySignBySha256WithRsa(context, 3, signature, clear));
        assertEquals(0, pos.removeRSAKey(context, 3));
        assertEquals(ERR_NO_KEY, pos.verifySignBySha256WithRsa(context, 3, signature, clear));
        assertEquals(0, pos.loadRklLey(context, new Bundle()));
    }

    @Test
    public void dukptInfoIsKeptWhenTheReplyHoldsNone() {
        DukptInfo info = new DukptInfo();
        info.setKsn(KSN);
        info.setData(DATA);
        assertEquals(ERR_NO_KEY, pos.calMacForDukpt(context, 5, 0, DATA, info));
        assertEquals(ERR_NO_KEY, pos.getKsnForNextTime(context, 5, info));
        // On failure the same arrays stay in info, not copies of them.
        assertSame(KSN, info.getKsn());
        assertSame(DATA, info.getData());
    }

    @Test
    public void extraValuesReachTheService() {
        // Each recorded request is an argument array; element 7 is read as the extra Bundle.
        List<Object[]> requests = recordRequests();
        pos.inputOfflinePin(context, 1, DATA, 45);
        pos.getTdesKeyKcv(context, 2, 0, 6);
        pos.loadDukptByIpek(context, 1, hex(IPEK), KSN, hex("AABBCC"));
        pos.calDesForDukpt(context, 1, 0, null, 3, DATA, null);
        // Each request's values appear under their bundle keys, in call order: 45 and 6 under
        // "int"; the KSN and the extra bytes under "byteArray" and "byteArray2"; 3 and DATA for
        // calDesForDukpt. Its null info leaves "parcel" null.
        assertEquals(45, ((Bundle) requests.get(0)[7]).getInt("int"));
        assertEquals(6, ((Bundle) requests.get(1)[7]).getInt("int"));
        assertArrayEquals(KSN, ((Bundle) requests.get(2)[7]).getByteArray("byteArray"));
        assertArrayEquals(hex("AABBCC"), ((Bundle) requests.get(2)[7]).getByteArray("byteArray2"));
        assertEquals(3, ((Bundle) requests.get(3)[7]).getInt("int"));
        assertArrayEquals(DATA, ((Bundle) requests.get(3)[7]).getByteArray("byteArray"));
        assertNull(((Bundle) requests.get(3)[7]).getParcelable("parcel"));
    }
}
