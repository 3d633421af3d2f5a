/*
 * Drives the EMV calls of pos against the simulated EMV service and checks what is stored and
 * returned. It covers the tables (AIDs, CAPKs, exception files, revoked issuer keys), the
 * bundle-based parameter groups, TLV data and the steps of a transaction. Small builders set only
 * the key fields of each entity. aids() and capks() read a table back as a list of IDs, so whole
 * tables can be compared in order.
 */
package com.evsavex.smartpossdk;

import android.content.Context;
import android.os.Bundle;

import com.evsavex.smartpossdk.entity.PosEmvAid;
import com.evsavex.smartpossdk.entity.PosEmvCapk;
import com.evsavex.smartpossdk.entity.PosEmvExceptionFile;
import com.evsavex.smartpossdk.entity.PosEmvRevocationIPK;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.evsavex.administrator.generalprinter.SimulatedEmv.ERR_NOT_FOUND;
import static com.evsavex.administrator.generalprinter.SimulatedEmv.ERR_NO_TRANSACTION;
import static com.evsavex.administrator.generalprinter.SimulatedEmv.VERSION;
import static com.evsavex.administrator.generalprinter.SimulatedPinpad.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class EmvTest extends BoundServiceTest {


    /** One of the bundle-only parameter calls: EmvSetService and the like. */
    private interface ParameterCall {
        /**
         * Lets assertKeepsParameters take method references, or lambdas that fix an extra int
         * argument such as the DRL index.
         */
        int call(Context context, Bundle bundle);
    }

    /**
     * Only the aid field is set, since the tables in this test are keyed and listed by it.
     */
    private static PosEmvAid aid(String id) {
        PosEmvAid aid = new PosEmvAid();
        aid.aid = id;
        return aid;
    }

    private static PosEmvCapk capk(String rid, String index) {
        PosEmvCapk capk = new PosEmvCapk();
        capk.rid = rid;
        capk.index = index;
        return capk;
    }

    private static PosEmvExceptionFile exceptionFile(String pan) {
        PosEmvExceptionFile file = new PosEmvExceptionFile();
        file.pan = pan;
        return file;
    }

    /**
     * The rid and index are fixed and only the serial varies; deletion later names an entry by
     * rid, index and serial joined, "A000000003" + "92" + "000002".
     */
    private static PosEmvRevocationIPK revocation(String serial) {
        PosEmvRevocationIPK revocation = new PosEmvRevocationIPK();
        revocation.rid = "A000000003";
        revocation.index = "92";
        revocation.serial = serial;
        return revocation;
    }

    /**
     * The deletion calls take their keys as a string ArrayList under "string_list".
     */
    private static Bundle stringList(String... ids) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("string_list", new ArrayList<>(Arrays.asList(ids)));
        return bundle;
    }

    private List<String> aids() {
        List<String> ids = new ArrayList<>();
        for (PosEmvAid aid : pos.EmvGetAid(context, null)) {
            ids.add(aid.aid);
        }
        return ids;
    }

    private List<String> capks() {
        List<String> ids = new ArrayList<>();
        for (PosEmvCapk capk : pos.EmvGetCapk(context, null)) {
            // The rid and index are joined into one ID, for example "A000000003" + "92" gives
            // "A00000000392".
            ids.add(capk.rid + capk.index);
        }
        return ids;
    }

    @Test
    public void keepsTheEmvTables() {
        assertEquals(0, pos.EmvInit(context));
        assertEquals(0, pos.EmvSetAid(context, aid("A0000000031010")));
        // A0000000031010 is set a second time here, yet the read-back lists it once, in its first
        // position: 03, then 04, then 65.
        assertEquals(0, pos.EmvSetAids(context, new ArrayList<>(Arrays.asList(aid("A0000000041010"), aid("A0000000031010")))));
        // The Ex form takes bare ID strings instead of entity objects.
        assertEquals(0, pos.EmvSetAidsEx(context, new ArrayList<>(Arrays.asList("A0000000651010"))));
        assertEquals(Arrays.asList("A0000000031010", "A0000000041010", "A0000000651010"), aids());
        assertEquals(0, pos.EmvDeleteAid(context, "A0000000041010"));
        // The second delete of the same AID answers ERR_NOT_FOUND instead of 0.
        assertEquals(ERR_NOT_FOUND, pos.EmvDeleteAid(context, "A0000000041010"));
        assertEquals(Arrays.asList("A0000000031010", "A0000000651010"), aids());
        assertEquals(0, pos.EmvDeleteAidAll(context));
        assertEquals(0, aids().size());

        assertEquals(0, pos.EmvSetCapk(context, capk("A000000003", "92")));
        assertEquals(0, pos.EmvSetCapks(context, new ArrayList<>(Arrays.asList(capk("A000000003", "94"), capk("A000000004", "F1")))));
        // The single string "A000000025C8" reads back in the same form as a rid and index joined.
        assertEquals(0, pos.EmvSetCapksEx(context, new ArrayList<>(Arrays.asList("A000000025C8"))));
        assertEquals(Arrays.asList("A00000000392", "A00000000394", "A000000004F1", "A000000025C8"), capks());
        assertEquals(0, pos.EmvDeleteCapk(context, "A000000003", "92"));
        // Deletes by RID alone, which removes the remaining A000000003 entry, index 94; index 92
        // went on the line before.
        assertEquals(0, pos.EmvDeleteCapkEx(context, "A000000003"));
        assertEquals(Arrays.asList("A000000004F1", "A000000025C8"), capks());
        assertEquals(0, pos.EmvDeleteCapkAll(context));
        assertEquals(0, capks().size());

        assertEquals(0, pos.EmvSetExceptionFile(context, exceptionFile("4000001234567899")));
        assertEquals(0, pos.EmvSetExceptionFile(context, exceptionFile("5100001234567899")));
        assertEquals(0, pos.EmvDeleteExceptionFile(context, stringList("4000001234567899")));
        List<PosEmvExceptionFile> files = pos.EmvGetExceptionFile(context, null);
        assertEquals(1, files.size());
        assertEquals("5100001234567899", files.get(0).pan);

        assertEquals(0, pos.EmvSetRevocationIPK(context, revocation("000001")));
        assertEquals(0, pos.EmvSetRevocationIPK(context, revocation("000002")));
        // The key names rid A000000003, index 92 and serial 000002, so only the entry with serial
        // 000001 is left.
        assertEquals(0, pos.EmvDeleteRevocationIPK(context, stringList("A00000000392000002")));
        List<PosEmvRevocationIPK> revocations = pos.EmvGetRevocationIPK(context, null);
        assertEquals(1, revocations.size());
        assertEquals("000001", revocations.get(0).serial);
    }

    /**
     * get fills the bundle it is given, so the value is read from a fresh bundle. After a delete
     * with an empty bundle, get answers ERR_NOT_FOUND.
     */
    private void assertKeepsParameters(ParameterCall set, ParameterCall delete, ParameterCall get) {
        Bundle parameters = new Bundle();
        parameters.putString("9F1A", "0840");
        assertEquals(0, set.call(context, parameters));
        Bundle read = new Bundle();
        assertEquals(0, get.call(context, read));
        assertEquals("0840", read.getString("9F1A"));
        assertEquals(0, delete.call(context, new Bundle()));
        assertEquals(ERR_NOT_FOUND, get.call(context, new Bundle()));
    }

    @Test
    public void keepsParametersAndTlvData() {
        // Taken before any terminal parameters are set, so the comparison below shows the checksum
        // follows the stored data.
        String emptyChecksum = pos.EmvGetCheckSum(context, 0);
        Bundle terminal = new Bundle();
        terminal.putString("9F35", "22");
        assertEquals(0, pos.EmvSetTerminal(context, 1, terminal));
        Bundle read = new Bundle();
        assertEquals(0, pos.EmvGetTerminal(context, 1, read));
        assertEquals("22", read.getString("9F35"));
        // Terminal 2 was never set, unlike terminal 1.
        assertEquals(ERR_NOT_FOUND, pos.EmvGetTerminal(context, 2, new Bundle()));
        assertNotEquals(emptyChecksum, pos.EmvGetCheckSum(context, 0));

        assertKeepsParameters((c, b) -> pos.EmvSetDRL(c, 2, b), (c, b) -> pos.EmvDeleteDRL(c, 2, b), (c, b) -> pos.EmvGetDRL(c, 2, b));
        assertKeepsParameters(pos::EmvSetService, pos::EmvDeleteService, pos::EmvGetService);
        assertKeepsParameters(pos::EmvSetDynamicTransParam, pos::EmvDeleteDynamicTransParam, pos::EmvGetDynamicTransParam);
        assertKeepsParameters(pos::EmvSetStoreData, pos::EmvDeleteStoreData, pos::EmvGetStoreData);
        assertEquals(VERSION, pos.EmvGetVersion(context, 0));

        // Three TLVs: tag 5A, length 08, value 4000001234567899; tag 9F27, length 01, value 80;
        // tag 9F1A, length 02, value 0840.
        assertEquals(0, pos.EmvSetTlvData(context, hex("5A0840000012345678999F2701809F1A020840")));
        assertEquals("80", pos.EmvGetTlvData(context, "9F27"));
        assertNull(pos.EmvGetTlvData(context, "9F26"));
        // The absent 9F26 is left out, and the tags that are present come back re-encoded in the
        // order asked for.
        assertEquals("5A0840000012345678999F1A020840", pos.EmvGetTlvDataList(context, new String[]{"5A", "9F26", "9F1A"}));
        // The bytes returned are the value of tag 5A, without its tag and length.
        assertArrayEquals(hex("4000001234567899"), pos.EmvGetCardData(context, 0x5A, 1));
    }

    @Test
    public void runsATransaction() {
        Listener listener = new Listener();
        Bundle start = new Bundle();
        start.putString("9F02", "000000001000");
        assertEquals(0, pos.startTransaction(context, start, listener));
        // The listener is put into the caller's own bundle under "ibinder", and the service holds
        // the same object.
        assertSame(listener, start.getBinder("ibinder"));
        assertSame(listener, payService.emv.transactionListener);

        Bundle cardInfo = new Bundle();
        Bundle pin = new Bundle();
        Bundle online = new Bundle();
        pos.onSetSelectResponse(context, 1);
        pos.onSetCardInfoResponse(context, cardInfo);
        pos.onSetPinResponse(context, pin);
        pos.onSetOnlineResponse(context, online);
        // Each response call lands in the service's transaction bundle under its own key, next to
        // the start data; assertSame shows the same bundle objects are kept.
        Bundle transaction = payService.emv.transaction;
        assertEquals("000000001000", transaction.getString("9F02"));
        assertEquals(1, transaction.getInt("select"));
        assertSame(cardInfo, transaction.getBundle("cardInfo"));
        assertSame(pin, transaction.getBundle("pin"));
        assertSame(online, transaction.getBundle("online"));

        assertEquals(0, pos.stopTransaction(context));
        // A second stop finds no transaction running.
        assertEquals(ERR_NO_TRANSACTION, pos.stopTransaction(context));
    }

    @Test
    public void aListenerIsSentInABundleMadeWhenNoneWasGiven() {
        Listener listener = new Listener();
        // With a null start bundle the listener still reaches the service.
        assertEquals(0, pos.startTransaction(context, null, listener));
        assertSame(listener, payService.emv.transactionListener);
    }

    @Test
    public void listsAreNullWhenTheReplyHasNone() {
        // With an empty bundle as the service's reply, the list getters return null instead of an
        // empty list.
        replyWith(new Bundle());
        assertNull(pos.EmvGetAid(context, null));
        assertNull(pos.EmvGetRevocationIPK(context, new Bundle()));
    }
}
