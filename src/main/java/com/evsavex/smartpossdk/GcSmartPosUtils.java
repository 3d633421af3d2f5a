/*
 * Wraps one GcSmartPos link, and the card reader, PIN pad, EMV configuration and power objects
 * built on it, behind a single process-wide instance. It also holds a lazily created Commu for
 * data exchange. Nearly every public method first runs ensureConnected, which rebuilds the link if
 * it has dropped, and then passes its arguments unchanged to one call on cardOperator, pinpad or
 * emvConfig. When the link cannot be restored, int methods return the failure code, object methods
 * return null, the boolean method returns false and void methods do nothing. The callback given to
 * init is kept and is called again from a timer thread after each automatic reconnect.
 */
package com.evsavex.smartpossdk;

import app.card.GcSmartPos;
import app.card.reader.EmvConfigProxy;
import app.card.reader.PinpadManager;
import app.card.reader.module.PowerControl;
import app.card.reader.SmartPosCardReader;

import android.content.Context;
import android.os.Bundle;

import com.evsavex.smartpossdk.commu.Commu;
import com.evsavex.smartpossdk.commu.CommuListener;
import com.evsavex.smartpossdk.commu.CommuParams;
import com.evsavex.smartpossdk.commu.DataProcessListener;
import com.evsavex.smartpossdk.entity.ApduResult;
import com.evsavex.smartpossdk.entity.DukptInfo;
import com.evsavex.smartpossdk.entity.PinpadResult;
import com.evsavex.smartpossdk.entity.PosByteArray;
import com.evsavex.smartpossdk.entity.PosCardReaderInfo;
import com.evsavex.smartpossdk.entity.PosEmvAid;
import com.evsavex.smartpossdk.entity.PosEmvCapk;
import com.evsavex.smartpossdk.entity.PosEmvExceptionFile;
import com.evsavex.smartpossdk.entity.PosEmvRevocationIPK;
import com.evsavex.smartpossdk.listener.BankCardReaderListener;
import com.evsavex.smartpossdk.listener.PinpadListener;
import com.evsavex.smartpossdk.listener.PosEmvCoreListener;
import com.evsavex.smartpossdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * @Package com.evsavex.smartpossdk
 * @Description: GcSmartPos 封装类
 */

public class GcSmartPosUtils {
    /**
     * The one link that all four helper objects are built on in the constructor. ensureConnected
     * reads it on every guarded call, and destroy sets it to null.
     */
    private GcSmartPos connector;
    /**
     * Receives every card call in this class, from checkCard through viccCardClose, each made only
     * after ensureConnected has returned CONNECT_NORMAL.
     */
    private SmartPosCardReader cardOperator;
    /**
     * Receives the Emv-prefixed calls, startTransaction, stopTransaction and the four onSet
     * response calls.
     */
    private EmvConfigProxy emvConfig;
    /**
     * Receives the PIN input, key loading, KCV, cipher, MAC, DUKPT and RSA calls, plus listener
     * registration and closePinpad.
     */
    private PinpadManager pinpad;
    /**
     * Used only by power_open and power_shut. Unlike the other device methods, those two do not
     * run ensureConnected first.
     */
    private PowerControl powerControl;
    /**
     * Written by init and read by the timer relay in ensureConnected, so a later init replaces the
     * callback that future reconnects notify. It is not volatile, and the relay reads it from a
     * Timer thread.
     */
    private ConnectCallback connectCallback ;
    private CountDownLatch connectLatch;
    /**
     * Created by whichever communication method runs first, and force-stopped and cleared by
     * destroy. No code path that uses it reads connector or calls ensureConnected.
     */
    private Commu commu;
    /**
     * Holds the one instance for the process; destroy clears it, so getInstance builds a new one.
     */
    private static volatile GcSmartPosUtils instance;



    /**
     * Private, so objects come only from getInstance. All four helpers receive the same new
     * connector, so they share one link and one connection state.
     */
    private GcSmartPosUtils(){

        connector = new GcSmartPos();
        emvConfig = new EmvConfigProxy(connector);
        cardOperator = new SmartPosCardReader(connector);
        pinpad = new PinpadManager(connector);
        powerControl = new PowerControl(connector);


    }

    /**
     * Returns CONNECT_NORMAL at once while the link is up; otherwise it rebuilds the link and
     * reports CONNECT_NORMAL, CONTEXT_EXCEPTION or CONNECT_ERR. It is synchronized on this object,
     * so two callers cannot reconnect at the same moment. The device call each wrapper makes after
     * it returns runs outside that lock.
     */
    private synchronized int ensureConnected(Context  context) {
                if (!connector.isConnected()) {
                    // A context is needed only to reconnect. With a live link, a null context
                    // still yields CONNECT_NORMAL. With a dropped link, a null context yields
                    // CONTEXT_EXCEPTION before the connector is touched.
                    if(context==null){
                        return PosConstants.CONTEXT_EXCEPTION;
                    }
                    // Disconnect runs even though isConnected just returned false, so every
                    // reconnect goes through disconnect and then connect on the same context.
                    connector.disconnect(context);
                    // Unlike init, this call passes true and a fresh relay callback instead of the
                    // stored one. The caller's callback is reached only through the timer below.
                    connector.connect(context, true ,new ConnectCallback() {
                        @Override
                        public void onConnectPaySDK() {
                            // The relay runs on a new Timer thread 500 ms after the link reports
                            // ready. The stored callback therefore never runs on the thread that
                            // signalled the connection, and it can fire after this method has
                            // already returned. Each reconnect creates its own Timer, and the
                            // relay cancels it once it has run, which ends the Timer's thread.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Null if init was never called. In that case a reconnect
                                    // still schedules the timer, but the relay notifies no one.
                                    if (connectCallback != null) {
                                        connectCallback.onConnectPaySDK();
                                    }
                                    timer.cancel();
                                }
                            }, 500);

                        }
                    });
                    // Checked as soon as connect returns. If the link is not up at that moment,
                    // the caller's operation is skipped and CONNECT_ERR is returned, even if the
                    // ready callback fires later.
                    if  (!connector.isConnected()) {
                        LogUtil.se(getClass(), "Connect err!!!");
                        return PosConstants.CONNECT_ERR;
                    }
                }
             // Also reached when the link was already up, in which case the only work done was the
             // isConnected check.
             return PosConstants.CONNECT_NORMAL;

    }

    private synchronized void waitForConnect() {
        connectLatch = new CountDownLatch(1);
        try {
            connectLatch.await(2500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private synchronized void releaseConnectWait() {
        if (connectLatch != null) {
            if (connectLatch.getCount()>0) {
                connectLatch.countDown();
            }
            connectLatch = null;
        }
    }

    /**
     * Double-checked locking. The volatile field makes a fully built object visible to other
     * threads, and the second null test under the class lock stops two threads from each creating
     * one. Example: after destroy clears instance, the next call builds a new object with a new
     * connector.
     */
    public static GcSmartPosUtils getInstance() {
        if (instance == null) {
            synchronized (GcSmartPosUtils.class) {
                if (instance == null) {
                    instance = new GcSmartPosUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the callback for later reconnect relays, then hands the same callback straight to
     * connect with false. On this first connection the connector invokes it itself, without the
     * timer relay. The result is whatever connect reports; no isConnected check follows here.
     */
    public boolean init(Context  context,ConnectCallback callback){
        connectCallback = callback;
        return connector.connect(context ,false, callback);
    }

    /**
     * 销毁连接实例
     */
    public void destroy (Context  context){
        // Disconnect must run before connector is set to null. Afterwards the card, pinpad, EMV
        // and power methods find their fields null, so this object cannot be reused for them;
        // getInstance no longer returns it, and builds a new instance instead.
        connector.disconnect(context);
        cardOperator = null;
        emvConfig = null;
        pinpad = null;
        powerControl = null;
        connector = null;
        // ForceStopThread is called before the reference is dropped. If no communication method
        // has run yet, commu is still null and this step is skipped.
        if(commu!=null){
            commu.ForceStopThread();
            commu = null;
        }
        instance = null;
    }

    /**
     * The result is either ensureConnected's failure code or startCardDetect's return value.
     * cardType, callback and timeout are forwarded as given.
     */
    public  int checkCard(Context  context,
                          int cardType,
                          BankCardReaderListener callback,
                          int timeout){
            // Shared by all int-returning guarded methods: any code other than CONNECT_NORMAL is
            // returned as is. Callers must therefore tell CONTEXT_EXCEPTION and CONNECT_ERR apart
            // from the reader's own result codes.
            int isOld =ensureConnected(context);
            if(isOld!=PosConstants.CONNECT_NORMAL)
                return isOld;
            return cardOperator.startCardDetect(cardType, callback, timeout);
    }

    /**
     * Cancelling also goes through the reconnect guard. With a dropped link and a null context it
     * returns CONTEXT_EXCEPTION, and no cancel reaches the reader.
     */
    public  int cancelCheckCard(Context  context){
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
         return cardOperator.cancelCardDetect();
        }

    /**
     * Returns null when the link cannot be restored, which looks the same to a caller as a null
     * result from transmitApdu.
     */
    public  ApduResult apduCommand(Context  context, int cardType, byte[] apduCommand){
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return cardOperator.transmitApdu(cardType, apduCommand);
    }

    /**
     * On a connection failure the failure code comes back and no close is sent for cardType.
     */
    public  int cardClose(Context  context, int cardType){
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.cardClose(cardType);
    }

    /**
     * A failed connection reports false, the same value the reader gives for no card. A caller
     * that needs to know which case applies must check the link separately.
     */
    public  boolean getCardExistStatus(Context  context, int cardType){
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return false;
        return cardOperator.isCardInserted(cardType);
    }

    /**
     * Returns null on connection failure; otherwise it returns the bytes from readCardData for the
     * requested info and card type.
     */
    public  byte[] EmvGetCardData(Context  context, int emvInfoType, int cardType) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return cardOperator.readCardData(cardType, emvInfoType);
        }

    /**
     * Each idCard method reconnects on its own. If the link drops between two of these calls, the
     * later call rebuilds it and returns the reader's result without telling the caller that a
     * reconnect happened.
     */
    public  int idCardOpen(Context  context) {

        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.idCardOpen();
    }

    /**
     * Takes no arguments besides the context, so its result is purely the reader's detect code or
     * the guard's failure code.
     */
    public  int idCardDetect(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.idCardDetect();
    }

    /**
     * Gives null instead of a PosCardReaderInfo when the link cannot be restored.
     */
    public  PosCardReaderInfo idCardGetReaderInfo(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return cardOperator.idCardGetReaderInfo();
    }

    /**
     * rsp is passed through to the reader only after the guard succeeds. On failure it is left
     * untouched and the failure code is returned.
     */
    public  int idCardTransmitCmd(Context  context, byte[] apdu, PosByteArray rsp) {

        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.idCardTransmitCmd(apdu, rsp);
    }

    /**
     * Forwards to idCardRemove with no extra arguments; the guard's failure code takes its place
     * when the link is down.
     */
    public  int idCardRemove(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.idCardRemove();
    }

    /**
     * Same guard-then-forward shape as the other idCard methods; the close is skipped entirely on
     * a connection failure.
     */
    public  int idCardClose(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.idCardClose();
    }

    /**
     * Overload without a password; the variant below forwards a caller-supplied byte array
     * instead.
     */
    public  int iccCardOpen(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.iccCardOpen();
    }

    /**
     * pwd is handed to the reader as given; this wrapper checks neither its nullness nor its
     * length.
     */
    public  int iccCardOpen(Context  context, byte[] pwd) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.iccCardOpen(pwd);
    }

    /**
     * Detect result comes straight from iccCardDetect when the link is up.
     */
    public  int iccCardDetect(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.iccCardDetect();
    }

    /**
     * The reset is sent only once ensureConnected confirms the link; otherwise its failure code is
     * the result.
     */
    public  int iccCardReset(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.iccCardReset();
    }

    /**
     * Null on connection failure, otherwise the reader info object from iccCardGetReaderInfo.
     */
    public  PosCardReaderInfo iccCardGetReaderInfo(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return cardOperator.iccCardGetReaderInfo();
    }

    /**
     * apdu is the outgoing command, and rsp and status are passed on to the reader. When the link
     * cannot be restored neither holder is passed on, and the failure code comes back.
     */
    public  int iccCardTransmitApdu(Context  context, byte[] apdu, PosByteArray rsp, PosByteArray status) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.iccCardTransmitApdu(apdu, rsp, status);
    }

    /**
     * Closing needs a live link too; with a dropped link and a null context this returns
     * CONTEXT_EXCEPTION without closing.
     */
    public  int iccCardClose(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.iccCardClose();
    }

    /**
     * The picc methods follow the same pattern as the icc ones, each calling the matching picc
     * method on cardOperator.
     */
    public  int piccCardOpen(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.piccCardOpen();
    }

    /**
     * Returns piccCardDetect's code, or the guard's code if reconnecting fails.
     */
    public  int piccCardDetect(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.piccCardDetect();
    }

    /**
     * Null when the guard fails, so callers should null-check before reading the info.
     */
    public  PosCardReaderInfo piccCardGetReaderInfo(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return cardOperator.piccCardGetReaderInfo();
    }

    /**
     * Same holder handling as iccCardTransmitApdu: rsp and status reach the reader only after the
     * guard succeeds.
     */
    public  int piccCardTransmitApdu(Context  context, byte[] apdu, PosByteArray rsp, PosByteArray status) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.piccCardTransmitApdu(apdu, rsp, status);
    }

    /**
     * Forwards to piccCardRemove once the link is confirmed.
     */
    public  int piccCardRemove(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.piccCardRemove();
    }

    /**
     * Forwards to piccCardClose once the link is confirmed.
     */
    public  int piccCardClose(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.piccCardClose();
    }

    /**
     * The three psamCardOpen overloads reach different reader calls: no slot goes to
     * powerOnDefaultSlot, a cardNo goes to powerOnSlot, and cardNo with rsp goes to setSlotPower.
     */
    public  int psamCardOpen(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.powerOnDefaultSlot();
    }

    /**
     * cardNo is passed to powerOnSlot without any range check here.
     */
    public  int psamCardOpen(Context  context, int cardNo) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.powerOnSlot(cardNo);
    }

    /**
     * rsp is a plain byte array handed to setSlotPower, not a PosByteArray like the other response
     * arguments in this class.
     */
    public  int psamCardOpen(Context  context, int cardNo, byte[] rsp) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.setSlotPower(cardNo, rsp);
    }

    /**
     * Detect for PSAM maps to getSlotStatus rather than a psam-named reader call.
     */
    public  int psamCardDetect(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.getSlotStatus();
    }

    /**
     * Unlike open, detect and close, reset uses the psam-named reader call psamCardReset.
     */
    public  int psamCardReset(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.psamCardReset();
    }

    /**
     * Returns null on connection failure.
     */
    public  PosCardReaderInfo psamCardGetReaderInfo(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return cardOperator.psamCardGetReaderInfo();
    }

    /**
     * apdu, rsp and status are forwarded in the same order to psamCardTransmitApdu.
     */
    public  int psamCardTransmitApdu(Context  context, byte[] apdu, PosByteArray rsp, PosByteArray status) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.psamCardTransmitApdu(apdu, rsp, status);
    }

    /**
     * Close maps to closeSlot and takes no slot number, unlike two of the open overloads.
     */
    public  int psamCardClose(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.closeSlot();
    }

    /**
     * Opens with the reader's default search; the overload below passes a searchCardType.
     */
    public  int mifareCardOpen(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.mifareCardOpen();
    }

    /**
     * searchCardType is forwarded unchanged to the mifareCardOpen overload that takes it.
     */
    public  int mifareCardOpen(Context  context, int searchCardType) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.mifareCardOpen(searchCardType);
    }

    /**
     * Returns mifareCardDetect's code or the guard's failure code.
     */
    public  int mifareCardDetect(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.mifareCardDetect();
    }

    /**
     * Null when reconnecting fails.
     */
    public  PosCardReaderInfo mifareCardGetReaderInfo(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return cardOperator.mifareCardGetReaderInfo();
    }

    /**
     * Without a serial this calls authenticateBlock; the overload below adds uuid and calls
     * authenticateBlockWithSerial.
     */
    public  int mifareCardAuth(Context  context, int keyType, int blocklSectorNo, byte[] pwd) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.authenticateBlock(keyType, blocklSectorNo, pwd);
    }

    /**
     * keyType, blocklSectorNo, pwd and uuid are forwarded in order; nothing is validated here.
     */
    public  int mifareCardAuth(Context  context, int keyType, int blocklSectorNo, byte[] pwd, byte[] uuid) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.authenticateBlockWithSerial(keyType, blocklSectorNo, pwd, uuid);
    }

    /**
     * Returns whatever readBlock returns for blockNo and rsp, or null if the link cannot be
     * restored. A null result therefore does not by itself show whether the read or the link
     * failed.
     */
    public  PosByteArray mifareCardRead(Context  context, int blockNo, PosByteArray rsp) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return cardOperator.readBlock(blockNo, rsp);
    }

    /**
     * Adds a length and calls readBlockRange instead of readBlock.
     */
    public  PosByteArray mifareCardRead(Context  context, int blockNo, int len, PosByteArray rsp) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return cardOperator.readBlockRange(blockNo, len, rsp);
    }

    /**
     * Adds a slot ahead of block and length and calls readBlocks.
     */
    public  PosByteArray mifareCardRead(Context  context, int slot, int blockNo, int len, PosByteArray rsp) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return cardOperator.readBlocks(slot, blockNo, len, rsp);
    }

    /**
     * dataBuf goes to writeBlock only after the guard returns CONNECT_NORMAL.
     */
    public  int mifareCardWrite(Context  context, int blockNo, byte[] dataBuf) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.writeBlock(blockNo, dataBuf);
    }

    /**
     * The slot-qualified write calls writeBlockAt with slot, blockNo and dataBuf.
     */
    public  int mifareCardWrite(Context  context, int slot, int blockNo, byte[] dataBuf) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.writeBlockAt(slot, blockNo, dataBuf);
    }

    /**
     * The int value form of valueOperation; the next overload passes the operand as bytes instead.
     */
    public  int mifareCardOperate(Context  context, int cmdType, int blockNo, int valueBlockNo, int value) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.valueOperation(cmdType, blockNo, valueBlockNo, value);
    }

    /**
     * Same as the overload above but with a byte array operand.
     */
    public  int mifareCardOperate(Context  context, int cmdType, int blockNo, int valueBlockNo, byte[] dataBuf) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.valueOperation(cmdType, blockNo, valueBlockNo, dataBuf);
    }

    public  int mifareCardOperate(Context  context, int slot, int cmdType, int blockNo, int valueBlockNo, byte[] dataBuf) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.valueOperation(cmdType, slot, blockNo, valueBlockNo, dataBuf);
        }

    /**
     * apdu is sent and rsp is handed to mifareCardTransmitApdu only when the link is up.
     */
    public  int mifareCardTransmitApdu(Context  context, byte[] apdu, PosByteArray rsp) {
   
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.mifareCardTransmitApdu(apdu, rsp);
        }

    /**
     * Forwards to mifareCardRemove after the guard.
     */
    public  int mifareCardRemove(Context  context) {

        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.mifareCardRemove();
        }

    /**
     * Forwards to mifareCardClose after the guard.
     */
    public  int mifareCardClose(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.mifareCardClose();
        }

    /**
     * The three magneticCardOpen overloads add func and trackMask, then ttkidx, each forwarded to
     * the reader overload with the same arguments.
     */
    public  int magneticCardOpen(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.magneticCardOpen();
    }

    /**
     * func and trackMask are passed on unchanged.
     */
    public  int magneticCardOpen(Context  context, int func, int trackMask) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.magneticCardOpen(func, trackMask);
    }

    /**
     * ttkidx comes first, matching the reader overload's order.
     */
    public  int magneticCardOpen(Context  context, int ttkidx, int func, int trackMask) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.magneticCardOpen(ttkidx, func, trackMask);
    }

    /**
     * Returns magneticCardDetect's code or the guard's failure code.
     */
    public  int magneticCardDetect(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.magneticCardDetect();
    }

    /**
     * Null on connection failure; otherwise the bytes for the requested track from
     * magneticCardGetTraceData.
     */
    public  byte[] magneticCardGetTraceData(Context  context, int track) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return cardOperator.magneticCardGetTraceData(track);
    }

    /**
     * Forwards to magneticCardClose after the guard.
     */
    public  int magneticCardClose(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.magneticCardClose();
        }

    /**
     * Returns memoryCardStatus's code, or the guard's code if the link is down.
     */
    public  int memoryCardStatus(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.memoryCardStatus();
    }

    /**
     * Plain open; the overloads below add a typeRsp holder and then a voltage.
     */
    public  int memoryCardOpen(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.memoryCardOpen();
    }

    /**
     * typeRsp is passed to the reader only once the link is confirmed.
     */
    public  int memoryCardOpen(Context  context, PosByteArray typeRsp) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.memoryCardOpen(typeRsp);
    }

    /**
     * voltage precedes typeRsp, as in the reader overload.
     */
    public  int memoryCardOpen(Context  context, int voltage, PosByteArray typeRsp) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.memoryCardOpen(voltage, typeRsp);
    }

    /**
     * All seven parameters are forwarded in the same order, and data is passed to the reader only
     * when the guard succeeds.
     */
    public  int memoryCardRead(Context  context, int size, int zone, int startAddr, int readLen, int encrypt, int accesCode, PosByteArray data) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.memoryCardRead(size, zone, startAddr, readLen, encrypt, accesCode, data);
    }

    /**
     * Forwards to memoryCardClose after the guard.
     */
    public  int memoryCardClose(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.memoryCardClose();
        }

    /**
     * Forwards to viccCardOpen after the guard.
     */
    public  int viccCardOpen(Context  context) {
      
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.viccCardOpen();
        }

    /**
     * The three inventory overloads reach inventoryCards, inventoryCardsByAfi and inventory,
     * adding afi and then flags.
     */
    public  int viccCardInventory(Context  context, PosByteArray uid) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.inventoryCards(uid);
        }

    /**
     * afi is forwarded as given with the uid holder.
     */
    public  int viccCardInventory(Context  context, int afi, PosByteArray uid) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.inventoryCardsByAfi(afi, uid);
        }

    /**
     * flags, afi and uid are forwarded in that order.
     */
    public  int viccCardInventory(Context  context, int flags, int afi, PosByteArray uid) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.inventory(flags, afi, uid);
        }

    /**
     * Selects by uid with selectCard; the overload below adds flags and calls selectCardWithMode.
     */
    public  int viccCardSelect(Context  context, byte[] uid) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.selectCard(uid);
        }

    /**
     * flags and uid are passed to selectCardWithMode after the guard.
     */
    public  int viccCardSelect(Context  context, int flags, byte[] uid) {

        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.selectCardWithMode(flags, uid);
        }

    /**
     * Forwards to viccCardReset after the guard.
     */
    public  int viccCardReset(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.viccCardReset();
        }

    /**
     * The five viccCardReadBlock overloads differ by uid, RspSecFlag and flags, and call
     * readBlockDefault, readBlockWithUid, readBlockSecure, readBlockSecureWithUid and
     * readBlockSecure(flags, ...).
     */
    public  int viccCardReadBlock(Context  context, int block, PosByteArray data) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.readBlockDefault(block, data);
        }

    /**
     * uid comes first, then block and the data holder.
     */
    public  int viccCardReadBlock(Context  context, byte[] uid, int block, PosByteArray data) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.readBlockWithUid(uid, block, data);
        }

    /**
     * RspSecFlag is forwarded to readBlockSecure together with block and data.
     */
    public  int viccCardReadBlock(Context  context, int block, boolean RspSecFlag, PosByteArray data) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.readBlockSecure(block, RspSecFlag, data);
        }

    /**
     * Combines uid and RspSecFlag and calls readBlockSecureWithUid.
     */
    public  int viccCardReadBlock(Context  context, byte[] uid, int block, boolean RspSecFlag, PosByteArray data) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.readBlockSecureWithUid(uid, block, RspSecFlag, data);
        }

    /**
     * Shares the reader method name with the block-and-flag overload, but passes flags and uid as
     * well.
     */
    public  int viccCardReadBlock(Context  context, int flags, byte[] uid, int block, boolean RspSecFlag, PosByteArray data) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.readBlockSecure(flags, uid, block, RspSecFlag, data);
        }

    /**
     * The three write overloads call writeBlockDefault, writeBlockWithUid and writeCardBlock,
     * adding uid and then flags.
     */
    public  int viccCardWriteBlock(Context  context, int blockNO, byte[] blockData) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.writeBlockDefault(blockNO, blockData);
    }

    /**
     * uid precedes blockNO and blockData.
     */
    public  int viccCardWriteBlock(Context  context, byte[] uid, int blockNO, byte[] blockData) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.writeBlockWithUid(uid, blockNO, blockData);
    }

    /**
     * flags, uid, blockNO and blockData are forwarded in order.
     */
    public  int viccCardWriteBlock(Context  context, int flags, byte[] uid, int blockNO, byte[] blockData) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.writeCardBlock(flags, uid, blockNO, blockData);
    }

    /**
     * data is passed with flags and uid to getSystemInfo after the guard.
     */
    public  int viccCardGetSystemInfo(Context  context, int flags, byte[] uid, PosByteArray data) {
    
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.getSystemInfo(flags, uid, data);
    }

    /**
     * Vicinity close maps to closeReader.
     */
    public  int viccCardClose(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return cardOperator.closeReader();
     }

    /**
     * Returns nothing, so when the link cannot be restored the listener is silently not registered
     * and the caller gets no signal.
     */
    public  void setOnPinInputListener(Context  context, PinpadListener pinInputListener) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return ;
        pinpad.registerListener(pinInputListener);
    }

    /**
     * mode is forwarded unchanged to setPinpadMode.
     */
    public  int setPinpadMode(Context  context, int mode) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.setPinpadMode(mode);
    }

    /**
     * layout is forwarded unchanged to setLayout.
     */
    public  int setPinpadLayout(Context  context, byte[] layout) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.setLayout(layout);
    }

    /**
     * Returns an int status, not PIN data. cardNo and supportPinDigits are passed as given.
     */
    public  int inputOnlinePin(Context  context, int keyIndex, int interval, int timeOut, String cardNo, byte[] supportPinDigits) {
   
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.inputOnlinePin(keyIndex, interval, timeOut, cardNo, supportPinDigits);
    }

    /**
     * Same arguments as inputOnlinePin, except the first is a KSN index and the call goes to
     * inputOnlinePinDukpt.
     */
    public  int inputOnlinePinDukpt(Context  context, int ksnIndex, int interval, int timeOut, String cardNo, byte[] supportPinDigits) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.inputOnlinePinDukpt(ksnIndex, interval, timeOut, cardNo, supportPinDigits);
    }

    /**
     * offlineKeyIndex, supportPinDigits and timeOut are forwarded in that order.
     */
    public  int inputOfflinePin(Context  context, int offlineKeyIndex, byte[] supportPinDigits, int timeOut) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.inputOfflinePin(offlineKeyIndex, supportPinDigits, timeOut);
    }

    /**
     * The clear request is sent only after the guard succeeds; on failure the guard's code is
     * returned and clearAllKeys is never called.
     */
    public  int clearAllKeys(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.clearAllKeys();
    }

    /**
     * Forwards to loadMasterKey with the same group index and key string.
     */
    public  int loadProtectKey(Context  context, int groupIndex, String key) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.loadMasterKey(groupIndex, key);
    }

    /**
     * Passes srcKeyIndex, enKey and keyData to loadMainKeyByEnc.
     */
    public  int loadMainKeyByEnc(Context  context, int groupIndex, int srcKeyIndex, String enKey, String keyData) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.loadMainKeyByEnc(groupIndex, srcKeyIndex, enKey, keyData);
    }

    /**
     * Passes keyIndex and the clear key string to loadMainKeyByPlaintext.
     */
    public  int loadMainKeyByPlaintext(Context  context, int groupIndex, int keyIndex, String clearKey) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.loadMainKeyByPlaintext(groupIndex, keyIndex, clearKey);
    }

    /**
     * MAC, PIN and track key loads share one argument shape: group, source key index, target key
     * data and check value.
     */
    public  int loadMacKey(Context  context, int groupIndex, int srcKeyIndex, String tgtKeyData, String checkValue) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.loadMacKey(groupIndex, srcKeyIndex, tgtKeyData, checkValue);
    }

    /**
     * Same shape as loadMacKey, sent to loadPinKey.
     */
    public  int loadPinKey(Context  context, int groupIndex, int srcKeyIndex, String tgtKeyData, String checkValue) {

        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.loadPinKey(groupIndex, srcKeyIndex, tgtKeyData, checkValue);
    }

    /**
     * Same shape as loadMacKey, sent to loadTrackKey.
     */
    public  int loadTrackKey(Context  context, int groupIndex, int srcKeyIndex, String tgtKeyData, String checkValue) {
    
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.loadTrackKey(groupIndex, srcKeyIndex, tgtKeyData, checkValue);
    }

    /**
     * ksnIndex comes first, then keyIndex and clearKey.
     */
    public  int loadTdesKeyByPlaintext(Context  context, int ksnIndex, int keyIndex, String clearKey) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.loadTdesKeyByPlaintext(ksnIndex, keyIndex, clearKey);
    }

    /**
     * Returns null instead of a PinpadResult when reconnecting fails.
     */
    public  PinpadResult getTdesKeyKcv(Context  context, int keyType, int wkIndex, int desIndex) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return pinpad.getTdesKeyKcv(keyType, wkIndex, desIndex);
    }

    /**
     * Null on connection failure, otherwise getDukptKeyKcv's result for ksnIndex.
     */
    public  PinpadResult getDukptKeyKcv(Context  context, int ksnIndex) {
    
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return pinpad.getDukptKeyKcv(ksnIndex);
    }

    /**
     * Returns getDukptKeyKcv-style null on failure; otherwise encryptData's PinpadResult for the
     * clear data, algorithm and iv.
     */
    public  PinpadResult encryptData(Context  context, int groupIndex, int srcKeyIndex, int encryAlgorithm, String clearData, String iv) {
    
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return pinpad.encryptData(groupIndex, srcKeyIndex, encryAlgorithm, clearData, iv);
    }

    /**
     * Mirrors encryptData with enData, sent to decryptData.
     */
    public  PinpadResult decryptData(Context  context, int groupIndex, int srcKeyIndex, int encryAlgorithm, String enData, String iv) {
   
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return pinpad.decryptData(groupIndex, srcKeyIndex, encryAlgorithm, enData, iv);
    }

    /**
     * Note the argument order: data comes before macAlgorithm, and the call goes to calculateMac.
     */
    public  PinpadResult calcMAC(Context  context, int groupIndex, int srcKeyIndex, String data, int macAlgorithm) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return pinpad.calculateMac(groupIndex, srcKeyIndex, data, macAlgorithm);
    }

    /**
     * Null on connection failure, otherwise encryptMagTrack's result.
     */
    public  PinpadResult encryptMagTrack(Context  context, int groupIndex, int srcKeyIndex, String dstKeyData) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return pinpad.encryptMagTrack(groupIndex, srcKeyIndex, dstKeyData);
    }

    /**
     * ipek, ksn and checkValue are passed unchanged with the index.
     */
    public  int loadDukptByIpek(Context  context, int index, byte[] ipek, byte[] ksn, byte[] checkValue) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.loadDukptByIpek(index, ipek, ksn, checkValue);
    }

    /**
     * Same shape as loadDukptByIpek, with bdkCipher in place of ipek.
     */
    public  int loadDukptByBdk(Context  context, int index, byte[] bdkCipher, byte[] ksn, byte[] checkValue) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.loadDukptByBdk(index, bdkCipher, ksn, checkValue);
    }

    /**
     * Returns an int and passes dukptInfo to calculateMacForDukpt, so the guard's failure code can
     * come back in place of the reader's status.
     */
    public  int calMacForDukpt(Context  context, int groupIndex, int algMode, byte[] captureData, DukptInfo dukptInfo) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.calculateMacForDukpt(groupIndex, algMode, captureData, dukptInfo);
    }

    /**
     * decryptMode, IV and algMode are forwarded in order to calculateDesForDukpt with captureData
     * and dukptInfo.
     */
    public  int calDesForDukpt(Context  context, int groupIndex, int decryptMode, byte[] IV, int algMode, byte[] captureData, DukptInfo dukptInfo) {
     
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.calculateDesForDukpt(groupIndex, decryptMode, IV, algMode, captureData, dukptInfo);
    }

    /**
     * Forwards to getDukptKsn; null on connection failure.
     */
    public  PinpadResult getCurrentDukptKsn(Context  context, int groupIndex) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return pinpad.getDukptKsn(groupIndex);
    }

    /**
     * The KSN step is requested only when the link is up.
     */
    public  int increaseKsn(Context  context, int groupIndex) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.increaseKsn(groupIndex);
    }

    /**
     * dukptInfo is passed to getKsnForNextTime only after the guard succeeds.
     */
    public  int getKsnForNextTime(Context  context, int groupIndex, DukptInfo dukptInfo) {
    
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.getKsnForNextTime(groupIndex, dukptInfo);
    }

    /**
     * Closing the pinpad also requires the guard to pass first.
     */
    public  int closePinpad(Context  context) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.closePinpad();
    }

    /**
     * rsaKeyLen is forwarded without a range check here.
     */
    public  int generateRsaKeyPair(Context  context, int rsaKeyLen) {

        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.generateRsaKeyPair(rsaKeyLen);
    }

    /**
     * Forwards to removeRsaKey.
     */
    public  int removeRSAKey(Context  context, int keyIndex) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.removeRsaKey(keyIndex);
    }

    /**
     * Null on connection failure.
     */
    public  PinpadResult getRsaPublicKey(Context  context, int keyIndex) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return pinpad.getRsaPublicKey(keyIndex);
    }

    /**
     * void, so a failed reconnect drops the padding change without any signal.
     */
    public  void setRsaAlgPaddingMode(Context  context, String paddingMode) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return ;
        pinpad.setRsaAlgPaddingMode(paddingMode);
    }

    /**
     * The four RSA cipher calls share one shape: a key index and data in, a PinpadResult out, or
     * null when the link cannot be restored.
     */
    public  PinpadResult encrypByRsaPub(Context  context, int index, byte[] clearData) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return pinpad.encryptByRsaPub(index, clearData);
    }

    /**
     * Private-key encryption through encryptByRsaPri.
     */
    public  PinpadResult encrypByRsaPri(Context  context, int index, byte[] clearData) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return pinpad.encryptByRsaPri(index, clearData);
    }

    /**
     * Public-key decryption through decryptByRsaPub.
     */
    public  PinpadResult decryptByRsaPub(Context  context, int index, byte[] enData) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return pinpad.decryptByRsaPub(index, enData);
    }

    /**
     * Private-key decryption through decryptByRsaPri.
     */
    public  PinpadResult decryptByRsaPri(Context  context, int index, byte[] enData) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return pinpad.decryptByRsaPri(index, enData);
    }

    /**
     * Forwards to signData with the same index and data.
     */
    public  PinpadResult signBySha256WithRsa(Context  context, int index, byte[] data) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return pinpad.signData(index, data);
    }

    /**
     * Returns verifySignature's int, or the guard's failure code.
     */
    public  int verifySignBySha256WithRsa(Context  context, int index, byte[] hash, byte[] data) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.verifySignature(index, hash, data);
    }

    /**
     * Forwards to loadRsaKey.
     */
    public  int loadRsaPublicKey(Context  context, int keyIndex, byte[] keyData) {
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.loadRsaKey(keyIndex, keyData);
    }

    /**
     * configBundle goes unchanged to loadRklKey.
     */
    public  int loadRklLey(Context  context, Bundle configBundle){
        int isOld =ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return pinpad.loadRklKey(configBundle);
    }

    /**
     * Forwards to emvConfig.init once the link is confirmed.
     */
    public  int EmvInit(Context  context) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.init();
    }


    /**
     * Adds one AID object; the two overloads below take a list of objects or a list of strings.
     */
    public  int EmvSetAid(Context  context, PosEmvAid aid) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.addAid(aid);
    }

    /**
     * The list is passed as given to addAids.
     */
    public  int EmvSetAids(Context  context, ArrayList<PosEmvAid> ids) {
     
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.addAids(ids);
    }

    /**
     * String form, forwarded to addAidStrings.
     */
    public  int EmvSetAidsEx(Context  context, ArrayList<String> aid) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.addAidStrings(aid);
    }


    /**
     * Clears all AIDs via clearAids.
     */
    public  int EmvDeleteAidAll(Context  context) {
       
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.clearAids();
    }


    /**
     * Removes the AID named by the string via removeAid.
     */
    public  int EmvDeleteAid(Context  context, String aid) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.removeAid(aid);
    }

    /**
     * Null on connection failure; otherwise the list from getAids for queryBundle.
     */
    public  List<PosEmvAid> EmvGetAid(Context  context, Bundle queryBundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return emvConfig.getAids(queryBundle);
    }

    /**
     * CAPK methods mirror the AID ones: single object, object list, string list, clear all, and
     * removal.
     */
    public  int EmvSetCapk(Context  context, PosEmvCapk capk) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.addCapk(capk);
    }

    /**
     * Passed to addCapks as given.
     */
    public  int EmvSetCapks(Context  context, ArrayList<PosEmvCapk> capks) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.addCapks(capks);
    }

    /**
     * String form, forwarded to addCapkStrings.
     */
    public  int EmvSetCapksEx(Context  context, ArrayList<String> capks) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.addCapkStrings(capks);
    }

    /**
     * Clears all CAPKs via clearCapks.
     */
    public  int EmvDeleteCapkAll(Context  context) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.clearCapks();
    }

    /**
     * Removes by rid and idx together.
     */
    public  int EmvDeleteCapk(Context  context,  String rid, String idx) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.removeCapk(rid, idx);
    }

    /**
     * Removes by rid alone via removeCapkByRid.
     */
    public  int EmvDeleteCapkEx(Context  context,  String rid) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.removeCapkByRid(rid);
    }

    /**
     * Null on connection failure.
     */
    public  List<PosEmvCapk> EmvGetCapk(Context  context, Bundle queryBundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return emvConfig.getCapks(queryBundle);
    }

    /**
     * Forwards to addExceptionFile.
     */
    public  int EmvSetExceptionFile(Context  context, PosEmvExceptionFile exception) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.addExceptionFile(exception);
    }


    /**
     * Deletion is selected by queryBundle.
     */
    public  int EmvDeleteExceptionFile(Context  context, Bundle queryBundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.deleteExceptionFiles(queryBundle);
    }

    /**
     * Null on connection failure.
     */
    public  List<PosEmvExceptionFile> EmvGetExceptionFile(Context  context, Bundle queryBundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return emvConfig.getExceptionFiles(queryBundle);
    }

    /**
     * Forwards to addRevocationKey.
     */
    public  int EmvSetRevocationIPK(Context  context, PosEmvRevocationIPK revocationIPK) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.addRevocationKey(revocationIPK);
    }

    /**
     * Deletion is selected by queryBundle.
     */
    public  int EmvDeleteRevocationIPK(Context  context, Bundle queryBundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.deleteRevocationKeys(queryBundle);
    }

    /**
     * Null on connection failure.
     */
    public  List<PosEmvRevocationIPK> EmvGetRevocationIPK(Context  context, Bundle queryBundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return emvConfig.getRevocationKeys(queryBundle);
    }

    /**
     * terminalType and bundle are forwarded to setTerminal.
     */
    public  int EmvSetTerminal(Context  context, int terminalType, Bundle bundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.setTerminal(terminalType, bundle);
    }

    /**
     * Returns an int even though it is a getter; the guard's failure code can come back in place
     * of getTerminal's result.
     */
    public  int EmvGetTerminal(Context  context, int terminalType, Bundle bundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.getTerminal(terminalType, bundle);
    }

    /**
     * The DRL set, delete and get calls each take contactType and a bundle.
     */
    public  int EmvSetDRL(Context  context, int contactType, Bundle configBundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.setDrl(contactType, configBundle);
    }

    /**
     * Forwards to deleteDrl.
     */
    public  int EmvDeleteDRL(Context  context, int contactType, Bundle bundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.deleteDrl(contactType, bundle);
    }

    /**
     * Returns getDrl's int, or the guard's code.
     */
    public  int EmvGetDRL(Context  context, int contactType, Bundle bundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.getDrl(contactType, bundle);
    }

    /**
     * The service, dynamic parameter and store data groups each take a single bundle for set,
     * delete and get.
     */
    public  int EmvSetService(Context  context, Bundle configBundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.setService(configBundle);
    }

    /**
     * Forwards to deleteService.
     */
    public  int EmvDeleteService(Context  context, Bundle configBundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.deleteService(configBundle);
    }

    /**
     * Returns getService's int, or the guard's code.
     */
    public  int EmvGetService(Context  context, Bundle configBundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.getService(configBundle);
    }

    /**
     * Forwards to setDynamicTransParam.
     */
    public  int EmvSetDynamicTransParam(Context  context, Bundle configBundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.setDynamicTransParam(configBundle);
    }

    /**
     * Forwards to deleteDynamicTransParam.
     */
    public  int EmvDeleteDynamicTransParam(Context  context, Bundle configBundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.deleteDynamicTransParam(configBundle);
    }

    /**
     * Returns getDynamicTransParam's int, or the guard's code.
     */
    public  int EmvGetDynamicTransParam(Context  context, Bundle configBundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.getDynamicTransParam(configBundle);
    }

    /**
     * Forwards to setStoreData.
     */
    public  int EmvSetStoreData(Context  context, Bundle configBundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.setStoreData(configBundle);
    }

    /**
     * Forwards to deleteStoreData.
     */
    public  int EmvDeleteStoreData(Context  context, Bundle configBundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.deleteStoreData(configBundle);
    }

    /**
     * Returns getStoreData's int, or the guard's code.
     */
    public  int EmvGetStoreData(Context  context, Bundle bundle) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.getStoreData(bundle);
    }

    /**
     * Null on connection failure; otherwise getCheckSum's string for contactType.
     */
    public  String EmvGetCheckSum(Context  context, int contactType) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return emvConfig.getCheckSum(contactType);
    }

    /**
     * Null on connection failure; otherwise getVersion's string.
     */
    public  String EmvGetVersion(Context  context, int contactType) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return emvConfig.getVersion(contactType);
    }

    /**
     * Raw TLV bytes go to setTlvData.
     */
    public  int EmvSetTlvData(Context  context, byte[] tlvData) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.setTlvData(tlvData);
    }

    /**
     * Null on connection failure; otherwise getTagValue's string for the tag.
     */
    public  String EmvGetTlvData(Context  context, String tag) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return emvConfig.getTagValue(tag);
    }

    /**
     * The tag array is passed to getTagValues; null on connection failure.
     */
    public  String EmvGetTlvDataList(Context  context, String[] tagList) {
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return null;
        return emvConfig.getTagValues(tagList);
    }

    /**
     * The bundle and emvCoreListener go to startTransaction. The four onSet calls below also go to
     * emvConfig.
     */
    public  int startTransaction(Context  context, Bundle isPsamCardOpen, PosEmvCoreListener emvCoreListener) {
   
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.startTransaction(isPsamCardOpen, emvCoreListener);
        }

    /**
     * Forwards to stopTransaction after the guard.
     */
    public  int stopTransaction(Context  context) {
      
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return isOld;
        return emvConfig.stopTransaction();
    }

    /**
     * void, so if the guard fails the selection is not delivered and the caller gets no signal.
     */
    public  void onSetSelectResponse(Context  context, int selectIndex) {
     
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return ;
        emvConfig.setSelectResponse(selectIndex);
    }

    /**
     * Same silent drop on connection failure; cardInfo reaches setCardInfoResponse only when the
     * link is up.
     */
    public  void onSetCardInfoResponse(Context  context, Bundle cardInfo) {
     
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return ;
        emvConfig.setCardInfoResponse(cardInfo);
    }

    /**
     * Same silent drop on connection failure; pinResponse reaches setPinResponse only when the
     * link is up.
     */
    public  void onSetPinResponse(Context  context, Bundle pinResponse) {
      
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return ;
        emvConfig.setPinResponse(pinResponse);
    }

    /**
     * Same silent drop on connection failure; onlineResponse reaches setOnlineResponse only when
     * the link is up.
     */
    public  void onSetOnlineResponse(Context  context, Bundle onlineResponse) {
 
        int isOld = ensureConnected(context);
        if(isOld!=PosConstants.CONNECT_NORMAL)
            return ;
        emvConfig.setOnlineResponse(onlineResponse);
    }
    //Power open 上电的功能
    public  void power_open() {
        // No ensureConnected call: powerOn is sent to powerControl whether or not the link is up.
        powerControl.powerOn();
    }

    //Power shut 下电的功能
    public  void power_shut() {
        // Like power_open, this skips the reconnect guard and calls powerOff directly.
        powerControl.powerOff();
    }

    /**
     * 设置通讯参数
     */
    public  void setCommuParams(CommuParams commuParams) {
        // commu is created on first use, so parameters set here apply to the same instance that
        // later dataCommu calls use, as long as destroy has not cleared it in between.
        if (null == commu) commu = new Commu();
        commu.setCommuParams(commuParams);
    }

    /**
     * 启动通讯，传上送数据
     *
     * @param context  上下文
     * @param uploadData  上送数据
     * @param listener CommuListener
     */
    public  void dataCommu(Context  context, byte[] uploadData, CommuListener listener) {
        // Does not touch connector or ensureConnected; context, uploadData and listener go
        // straight to commu.
        if (null == commu) commu = new Commu();
        commu.dataCommu(context, uploadData, listener);

    }

    /**
     * 设置回调监听接口
     */
    public  void setDataProcessListener(DataProcessListener dataProcessListener) {
        // Uses the same lazy creation, so setting the listener before or after setCommuParams
        // reaches one shared commu.
        if (null == commu) commu = new Commu();
        commu.setDataProcessListener(dataProcessListener);

    }

    /**
     * 继续接收数据
     */
    public  void continueRecv() {
   
        if (null == commu) commu = new Commu();
        // If no other communication method has run yet, this creates a new commu before
        // continueRecv is called on it.
        commu.continueRecv();
    }
}
