/*
 * Checks the card-reader calls of GcSmartPosUtils against the pay service that BoundServiceTest
 * binds. Each call should return 0 and fill its buffers with the card data that SimulatedCard
 * defines. The later tests put a recorder or a fixed reply into SmartPosServiceHolder instead, to
 * check which cmd and arg1 values reach the service and how a reply is copied back into the
 * caller's array. Expected values come from the SimulatedCard constants or from the test's own
 * APDU bytes.
 */
package com.evsavex.smartpossdk;

import android.content.Context;
import android.os.Bundle;

import com.evsavex.smartpossdk.entity.ApduResult;
import com.evsavex.smartpossdk.entity.PosByteArray;
import com.evsavex.smartpossdk.entity.PosCardReaderInfo;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static com.evsavex.administrator.generalprinter.SimulatedCard.ATR;
import static com.evsavex.administrator.generalprinter.SimulatedCard.ERR_NO_SLOT;
import static com.evsavex.administrator.generalprinter.SimulatedCard.MIFARE_DECREMENT;
import static com.evsavex.administrator.generalprinter.SimulatedCard.MIFARE_INCREMENT;
import static com.evsavex.administrator.generalprinter.SimulatedCard.TRACKS;
import static com.evsavex.administrator.generalprinter.SimulatedCard.UID;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CardReaderTest extends BoundServiceTest {
    /**
     * The service answers with this same command as the response, so the tests can check the echo.
     */
    private static final byte[] APDU = {0x00, (byte) 0xA4, 0x04, 0x00, 0x00};
    /**
     * idCardTransmitCmd and mifareCardTransmitApdu return the response and the status word in one
     * buffer, so the expected value is APDU followed by 0x90 0x00.
     */
    private static final byte[] APDU_AND_OK = {0x00, (byte) 0xA4, 0x04, 0x00, 0x00, (byte) 0x90, 0x00};
    /**
     * The status word as two bytes, matching sw 0x9000 in exchangesApdusWithTheCard; the ICC, PICC
     * and PSAM transmits put it in a buffer of its own.
     */
    private static final byte[] OK = {(byte) 0x90, 0x00};


    /**
     * Checks len as well as the bytes, since len is a separate field of PosByteArray.
     */
    private static void assertFilled(byte[] expected, PosByteArray array) {
        assertArrayEquals(expected, array.buffer);
        assertEquals(expected.length, array.len);
    }

    private static void assertTheCard(PosCardReaderInfo info) {
        assertArrayEquals(UID, info.uid);
        assertArrayEquals(ATR, info.atr);
    }

    /** A transmit that fills a response and a status buffer. */
    private interface TransmitWithStatus {
        /**
         * The shared shape of iccCardTransmitApdu, piccCardTransmitApdu and psamCardTransmitApdu,
         * so one helper can check all three by method reference.
         */
        int transmit(Context context, byte[] apdu, PosByteArray rsp, PosByteArray status);
    }

    private void assertTransmitsWithStatus(TransmitWithStatus transmitter) {
        PosByteArray rsp = new PosByteArray();
        PosByteArray status = new PosByteArray();
        assertEquals(0, transmitter.transmit(context, APDU, rsp, status));
        assertFilled(APDU, rsp);
        assertFilled(OK, status);
    }

    @Test
    public void detectsBankCards() {
        // The listener is a Binder that is also an IInterface, because the SDK hands listener
        // binders to the service.
        assertEquals(0, pos.checkCard(context, 1, new Listener(), 30));
        assertEquals(0, pos.cancelCheckCard(context));
    }

    @Test
    public void exchangesApdusWithTheCard() {
        // Cloned because apduCommand writes the response back over the array it is given, which
        // would change the shared APDU constant for later tests.
        ApduResult result = pos.apduCommand(context, 1, APDU.clone());
        assertArrayEquals(APDU, result.data);
        assertEquals(0x9000, result.sw);
        assertEquals(0, pos.cardClose(context, 1));
        assertTrue(pos.getCardExistStatus(context, 1));
        assertNull(pos.EmvGetCardData(context, 0x5A, 1));
    }

    @Test
    public void usesIdCards() {
        assertEquals(0, pos.idCardOpen(context));
        assertEquals(0, pos.idCardDetect(context));
        assertTheCard(pos.idCardGetReaderInfo(context));
        PosByteArray rsp = new PosByteArray();
        assertEquals(0, pos.idCardTransmitCmd(context, APDU, rsp));
        assertFilled(APDU_AND_OK, rsp);
        assertEquals(0, pos.idCardRemove(context));
        assertEquals(0, pos.idCardClose(context));
    }

    @Test
    public void usesIccCards() {
        assertEquals(0, pos.iccCardOpen(context));
        assertEquals(0, pos.iccCardOpen(context, new byte[]{1, 2, 3}));
        assertEquals(0, pos.iccCardDetect(context));
        assertEquals(0, pos.iccCardReset(context));
        assertTheCard(pos.iccCardGetReaderInfo(context));
        assertTransmitsWithStatus(pos::iccCardTransmitApdu);
        assertEquals(0, pos.iccCardClose(context));
    }

    @Test
    public void usesPiccCards() {
        assertEquals(0, pos.piccCardOpen(context));
        assertEquals(0, pos.piccCardDetect(context));
        assertTheCard(pos.piccCardGetReaderInfo(context));
        assertTransmitsWithStatus(pos::piccCardTransmitApdu);
        assertEquals(0, pos.piccCardRemove(context));
        assertEquals(0, pos.piccCardClose(context));
    }

    @Test
    public void usesPsamCards() {
        assertEquals(0, pos.psamCardOpen(context));
        assertEquals(0, pos.psamCardOpen(context, 2));
        assertEquals(0, pos.psamCardOpen(context, 1, new byte[]{0x13}));
        assertEquals(0, pos.psamCardDetect(context));
        assertEquals(0, pos.psamCardReset(context));
        assertTheCard(pos.psamCardGetReaderInfo(context));
        assertTransmitsWithStatus(pos::psamCardTransmitApdu);
        assertEquals(0, pos.psamCardClose(context));
    }

    @Test
    public void usesMifareCards() {
        byte[] first = new byte[16];
        byte[] second = new byte[16];
        Arrays.fill(first, (byte) 0x11);
        Arrays.fill(second, (byte) 0x22);
        assertEquals(0, pos.mifareCardOpen(context));
        assertEquals(0, pos.mifareCardOpen(context, 1));
        assertEquals(0, pos.mifareCardDetect(context));
        assertTheCard(pos.mifareCardGetReaderInfo(context));
        byte[] key = {-1, -1, -1, -1, -1, -1};
        // Both auth overloads, without and with the card UID, accept the same six-byte key.
        assertEquals(0, pos.mifareCardAuth(context, 0x60, 1, key));
        assertEquals(0, pos.mifareCardAuth(context, 0x60, 1, key, UID));

        assertEquals(0, pos.mifareCardWrite(context, 4, first));
        // The overload with a leading 0 writes block 5, so reading 32 bytes from block 4 returns
        // both 16-byte blocks back to back.
        assertEquals(0, pos.mifareCardWrite(context, 0, 5, second));
        assertArrayEquals(first, pos.mifareCardRead(context, 4, new PosByteArray()).buffer);
        byte[] both = Arrays.copyOf(first, 32);
        System.arraycopy(second, 0, both, 16, 16);
        assertArrayEquals(both, pos.mifareCardRead(context, 4, 32, new PosByteArray()).buffer);
        assertArrayEquals(second, pos.mifareCardRead(context, 0, 5, 16, new PosByteArray()).buffer);

        // Block 6 starts as the value 100 in four little-endian bytes.
        assertEquals(0, pos.mifareCardWrite(context, 6, new byte[]{100, 0, 0, 0}));
        // The operand comes as an int here and as four little-endian bytes in the next two calls,
        // and each result goes to the destination block. Block 6 becomes 400, block 7 holds 395
        // before the last call and 405 after it; 405 is 0x195, which reads back as 0x95 then 0x01.
        assertEquals(0, pos.mifareCardOperate(context, MIFARE_INCREMENT, 6, 6, 300));
        assertEquals(0, pos.mifareCardOperate(context, MIFARE_DECREMENT, 6, 7, new byte[]{5, 0, 0, 0}));
        assertEquals(0, pos.mifareCardOperate(context, 0, MIFARE_INCREMENT, 7, 7, new byte[]{10, 0, 0, 0}));
        // 100 + 300 - 5 + 10 = 405, little-endian
        assertArrayEquals(new byte[]{(byte) 0x95, 1, 0, 0}, pos.mifareCardRead(context, 7, 4, new PosByteArray()).buffer);

        PosByteArray rsp = new PosByteArray();
        assertEquals(0, pos.mifareCardTransmitApdu(context, APDU, rsp));
        assertFilled(APDU_AND_OK, rsp);
        assertEquals(0, pos.mifareCardRemove(context));
        assertEquals(0, pos.mifareCardClose(context));
    }

    @Test
    public void readsMagneticStripes() {
        assertEquals(0, pos.magneticCardOpen(context));
        assertEquals(0, pos.magneticCardOpen(context, 1, 0x07));
        assertEquals(0, pos.magneticCardOpen(context, 2, 1, 0x07));
        assertEquals(0, pos.magneticCardDetect(context));
        // Track numbers start at 1 and the array starts at 0, so track 2 is TRACKS[1].
        assertArrayEquals(TRACKS[1], pos.magneticCardGetTraceData(context, 2));
        assertEquals(0, pos.magneticCardClose(context));
    }

    @Test
    public void readsMemoryCards() {
        assertEquals(0, pos.memoryCardStatus(context));
        assertEquals(0, pos.memoryCardOpen(context));
        PosByteArray type = new PosByteArray();
        // The buffer receives one byte: 7 from this overload, and 3 from the next one, which is
        // given 3.
        assertEquals(0, pos.memoryCardOpen(context, type));
        assertFilled(new byte[]{7}, type);
        assertEquals(0, pos.memoryCardOpen(context, 3, type));
        assertFilled(new byte[]{3}, type);
        PosByteArray data = new PosByteArray();
        // The four bytes expected, 16 to 19, line up with the 16 and the 4 passed.
        assertEquals(0, pos.memoryCardRead(context, 256, 0, 16, 4, 0, 0, data));
        assertFilled(new byte[]{16, 17, 18, 19}, data);
        assertEquals(0, pos.memoryCardClose(context));
    }

    @Test
    public void usesViccCards() {
        byte[] block = {1, 2, 3, 4};
        byte[] other = {5, 6, 7, 8};
        assertEquals(0, pos.viccCardOpen(context));
        PosByteArray uid = new PosByteArray();
        // The one-argument inventory fills the buffer with the card's UID.
        assertEquals(0, pos.viccCardInventory(context, uid));
        assertFilled(UID, uid);
        assertEquals(0, pos.viccCardInventory(context, 0, new PosByteArray()));
        assertEquals(0, pos.viccCardInventory(context, 0x26, 0, new PosByteArray()));
        assertEquals(0, pos.viccCardSelect(context, UID));
        assertEquals(0, pos.viccCardSelect(context, 0x22, UID));
        assertEquals(0, pos.viccCardReset(context));

        // There are three write overloads: by block only, with the UID, and with 0x22 and the UID.
        // The reads below check that each block landed.
        assertEquals(0, pos.viccCardWriteBlock(context, 2, block));
        assertEquals(0, pos.viccCardWriteBlock(context, UID, 3, other));
        assertEquals(0, pos.viccCardWriteBlock(context, 0x22, UID, 4, block));
        PosByteArray data = new PosByteArray();
        assertEquals(0, pos.viccCardReadBlock(context, 2, data));
        assertFilled(block, data);
        assertEquals(0, pos.viccCardReadBlock(context, UID, 3, data));
        assertFilled(other, data);
        // With true the data gains a leading 0 byte before the block, so four bytes come back as
        // five; with false the block comes back bare.
        assertEquals(0, pos.viccCardReadBlock(context, 4, true, data));
        assertFilled(new byte[]{0, 1, 2, 3, 4}, data);
        assertEquals(0, pos.viccCardReadBlock(context, UID, 3, true, data));
        assertFilled(new byte[]{0, 5, 6, 7, 8}, data);
        assertEquals(0, pos.viccCardReadBlock(context, 0x22, UID, 4, false, data));
        assertFilled(block, data);

        PosByteArray info = new PosByteArray();
        assertEquals(0, pos.viccCardGetSystemInfo(context, 0x22, UID, info));
        // The UID sits in bytes 1 to 8 of the system info.
        assertArrayEquals(UID, Arrays.copyOfRange(info.buffer, 1, 9));
        assertEquals(0, pos.viccCardClose(context));
    }

    @Test
    public void apduResponseIsCopiedOverTheRequestAsFarAsBothReach() {
        Bundle reply = new Bundle();
        reply.putParcelable("parcel", new ApduResult());
        reply.putByteArray("byteArray", new byte[]{0x61, 0x10});
        replyWith(reply);
        byte[] apdu = APDU.clone();
        pos.apduCommand(context, 1, apdu);
        assertArrayEquals(new byte[]{0x61, 0x10, 0x04, 0x00, 0x00}, apdu);

        reply.putByteArray("byteArray", new byte[]{1, 2, 3, 4, 5, 6, 7});
        pos.apduCommand(context, 1, apdu);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, apdu);
    }

    @Test
    public void psamPowersTheSlotLastOpened() {
        // Each call sends one request, close included, so indices 1, 3 and 5 are the plain opens.
        // A plain open reuses slot 2 from the last successful open, a rejected open of slot 5
        // leaves that slot in place, and after close the plain open falls back to slot 1.
        List<Object[]> requests = recordRequests();
        assertEquals(0, pos.psamCardOpen(context, 2));
        pos.psamCardOpen(context);
        assertEquals(2, requests.get(1)[1]);

        assertEquals(ERR_NO_SLOT, pos.psamCardOpen(context, 5));
        pos.psamCardOpen(context);
        assertEquals(2, requests.get(3)[1]);

        assertEquals(0, pos.psamCardClose(context));
        pos.psamCardOpen(context);
        assertEquals(1, requests.get(5)[1]);
    }

    @Test
    public void viccCallsNeedAnOpenReaderAndReuseTheLastMode() {
        List<Object[]> requests = recordRequests();
        // pos comes from getInstance, so reader state can carry over from earlier tests; closing
        // first makes the reader start closed. A closed reader answers -1.
        pos.viccCardClose(context);
        assertEquals(-1, pos.viccCardReadBlock(context, 1, new PosByteArray()));

        assertEquals(0, pos.viccCardOpen(context));
        assertEquals(0, pos.viccCardInventory(context, 0x26, 0, new PosByteArray()));
        pos.viccCardSelect(context, UID);
        pos.viccCardReadBlock(context, 1, new PosByteArray());
        pos.viccCardWriteBlock(context, 1, new byte[4]);
        // Select, read and write all send the mode 0x26, given to the last inventory, as arg1.
        assertEquals(0x26, requests.get(requests.size() - 3)[1]);
        assertEquals(0x26, requests.get(requests.size() - 2)[1]);
        assertEquals(0x26, requests.get(requests.size() - 1)[1]);

        assertEquals(0, pos.viccCardClose(context));
        int sent = requests.size();
        // With the reader closed, these three calls return -1 without sending a request. The
        // rejected inventory with 0x22 also leaves the kept mode at 0x26, as the select after them
        // shows, and that select is still sent.
        assertEquals(-1, pos.viccCardInventory(context, 0x22, 0, new PosByteArray()));
        assertEquals(-1, pos.viccCardWriteBlock(context, 1, new byte[4]));
        assertEquals(-1, pos.viccCardClose(context));
        assertEquals(sent, requests.size());
        pos.viccCardSelect(context, UID);
        assertEquals(0x26, requests.get(sent)[1]);
    }

    @Test
    public void piccTransmitAndCloseReachTheContactlessReader() {
        List<Object[]> requests = recordRequests();
        pos.piccCardTransmitApdu(context, APDU, new PosByteArray(), new PosByteArray());
        pos.piccCardClose(context);
        assertEquals(122, requests.get(0)[0]);
        assertEquals(123, requests.get(1)[0]);
    }
}
