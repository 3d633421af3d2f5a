/*
 * Turns each card-reader operation into one call to GcSetExtendCtrlI on the service that
 * SmartPosServiceHolder.getService() returns. Each call sends a fixed command number plus values
 * in its integer, String, byte-array and Bundle slots, then reads the reply Bundle under the keys
 * "int", "boolean", "byteArray", "parcel" or "parcel2". Failures come back as values, not
 * exceptions: PosConstants.UNKNOWN_ERR, REMOTE_EXCEPTION or AIDL_NULL_EXCEPTION for int results,
 * and null or false otherwise. Many overloads only fill in defaults and delegate. A few fields
 * carry state between calls: currentSlot and slotPowered follow setSlotPower and closeSlot,
 * deviceOpened gates the block-level calls until viccCardOpen succeeds, and lastMode lets later
 * calls without a mode reuse the last one.
 */
package app.card.reader;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.evsavex.administrator.generalprinter.IGcPayInterface;
import com.evsavex.smartpossdk.PosConstants;
import com.evsavex.smartpossdk.entity.ApduResult;
import com.evsavex.smartpossdk.entity.PosByteArray;
import com.evsavex.smartpossdk.entity.PosCardReaderInfo;
import com.evsavex.smartpossdk.listener.BankCardReaderListener;
import com.evsavex.smartpossdk.utils.LogUtil;
import com.evsavex.smartpossdk.utils.PosUtils;

import app.card.GcSmartPos;

/**
 * The methods in this class reach the service through SmartPosServiceHolder, not through the
 * GcSmartPos given to the constructor.
 */
public class SmartPosCardReader extends BaseCardModule {
    /**
     * Slot that powerOnDefaultSlot powers. It starts at 1, takes the slot number of each
     * setSlotPower call that returns 0, and goes back to 1 when closeSlot returns 0.
     */
    private int currentSlot = 1;
    /**
     * Card type sent by the memoryCardOpen overloads without a card type. Nothing changes it.
     */
    private int defaultCardType = 7;
    /**
     * Mode reused by selectCard and by the read and write overloads that take no mode. It is 0
     * until inventory, readBlockSecure, writeCardBlock or getSystemInfo stores one. Each of these
     * stores its mode after the deviceOpened check and before the service call, so the mode is
     * kept even when that call then fails.
     */
    private int lastMode;
    /**
     * True after setSlotPower gets a 0 reply and false after any other reply. closeSlot works the
     * other way round and sets it false only on 0. Exceptions and null replies leave it unchanged.
     */
    private boolean slotPowered = false;
    /**
     * Set only by viccCardOpen and closeReader. While false, inventory, readBlockSecure,
     * writeCardBlock, getSystemInfo and closeReader return -1 without calling the service.
     */
    private boolean deviceOpened;

    public SmartPosCardReader(GcSmartPos gcSmartPos) {
        super(gcSmartPos);
        // The reader starts out closed until viccCardOpen gets a 0 reply.
        this.deviceOpened = false;
    }

    /**
     * Starts detection for cardType under command 101, with timeout in the integer slot and the
     * listener's binder under "ibinder". The listener is cast to IInterface first, so one that is
     * not an IInterface throws ClassCastException, which is not caught here.
     */
    public int startCardDetect(int cardType, BankCardReaderListener callback, int timeout) {
        try {
            Bundle request = new Bundle();
            request.putBinder("ibinder", ((IInterface) callback).asBinder());
            Bundle result;
            // The reply's "int" is the result, and a null reply Bundle maps to UNKNOWN_ERR; most
            // int-returning methods below repeat this single-expression form.
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(101, cardType, null, timeout, null, null, null, request)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            // cardType is reused only to hold the error code being returned.
            cardType = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return cardType;
        } catch (NullPointerException e) {
            // A null listener makes asBinder throw NullPointerException, and so does a null
            // service reference. Both end here as AIDL_NULL_EXCEPTION.
            cardType = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return cardType;
        }
    }

    /**
     * Sends command 102 with every slot empty, so it needs no handle or listener from
     * startCardDetect.
     */
    public int cancelCardDetect() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(102, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Exchanges an APDU with the card of cardType under command 103. Every failure gives null,
     * never an error code.
     */
    public ApduResult transmitApdu(int cardType, byte[] apdu) {
        ApduResult apduResult = null;
        try {
            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(103, cardType, null, 0, null, apdu, null, null)) != null) {
                // Setting the class loader first lets getParcelable rebuild the ApduResult type;
                // the Bundle's default loader may fail to find this class.
                result.setClassLoader(ApduResult.class.getClassLoader());
                apduResult = result.getParcelable("parcel");
                if (apduResult != null) {
                    // the response bytes are copied back into the caller's apdu buffer
                    byte[] response;
                    // Only min(apdu.length, response.length) bytes are copied, so apdu never
                    // changes size. With a 5-byte apdu and a 12-byte response, only the first 5
                    // response bytes land in apdu. With a 12-byte apdu and a 2-byte response,
                    // bytes 2 to 11 still hold the command.
                    if ((response = result.getByteArray("byteArray")) != null && apdu != null) {
                        System.arraycopy(response, 0, apdu, 0, Math.min(apdu.length, response.length));
                    }

                    return apduResult;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Reached on a null reply, a missing parcel or a caught exception; in each of these cases
        // apduResult is still null.
        return apduResult;
    }

    /**
     * Closes the card of cardType through command 104, with the same reply and error mapping as
     * startCardDetect.
     */
    public int cardClose(int cardType) {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(104, cardType, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            cardType = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return cardType;
        } catch (NullPointerException e) {
            cardType = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return cardType;
        }
    }

    /**
     * Reads the "boolean" key of command 105. A null reply or a caught exception also gives false,
     * so false cannot tell an empty reader from a failed call.
     */
    public boolean isCardInserted(int cardType) {
        boolean inserted = false;

        try {
            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(105, cardType, null, 0, null, null, null, null)) != null) {
                inserted = result.getBoolean("boolean");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return inserted;
    }

    /**
     * Sends tag in the integer slot of command 106 and returns the reply's "byteArray". That is
     * null if the key is missing, and null is also returned on a null reply or an exception.
     */
    public byte[] readCardData(int cardType, int tag) {
        byte[] data;
        try {
            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(106, cardType, null, tag, null, null, null, null)) != null) {
                data = result.getByteArray("byteArray");
                return data;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        data = null;
        return data;
    }

    /**
     * The idCard methods send commands 107 to 112 in the order they are declared. No field here
     * records their progress, so any required order is left to the caller and the service.
     */
    public int idCardOpen() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(107, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    public int idCardDetect() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(108, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Returns the reply parcel of command 109 as a PosCardReaderInfo. The result is null on a null
     * reply, a missing parcel or an exception.
     */
    public PosCardReaderInfo idCardGetReaderInfo() {
        PosCardReaderInfo info;
        try {
            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(109, 0, null, 0, null, null, null, null)) != null) {
                info = result.getParcelable("parcel");
                return info;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        info = null;
        return info;
    }

    /**
     * Sends data under command 110 and also puts rspBuf in the request under "parcel". The reply
     * parcel's len and buffer then replace rspBuf's fields. The buffer reference is taken over
     * rather than copied into the old array, so any array the caller held before keeps its
     * contents.
     */
    public int idCardTransmitCmd(byte[] data, PosByteArray rspBuf) {
        try {
            Bundle request = new Bundle();
            request.putParcelable("parcel", rspBuf);
            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(110, 0, null, 0, null, data, null, request)) != null) {
                int code = result.getInt("int");
                PosByteArray response = result.getParcelable("parcel");
                // If rspBuf or the reply parcel is null, rspBuf is left untouched, but the integer
                // code is still returned.
                if (rspBuf != null && response != null) {
                    rspBuf.len = response.len;
                    rspBuf.buffer = response.buffer;
                }

                return code;
            }

            // The null-reply case is written out here because the reply is read twice above.
            return PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    public int idCardRemove() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(111, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    public int idCardClose() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(112, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    public int iccCardOpen() {
        // Writes a single zero byte through iccCardOpen(byte[]) and returns its code.
        return this.iccCardOpen(new byte[]{0});
    }

    /**
     * Forwards data unchanged in the byte-array slot of command 113, including a null array.
     */
    public int iccCardOpen(byte[] data) {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(113, 0, null, 0, null, data, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Returns command 114's integer unchanged, so the service's codes decide what counts as a
     * detected card.
     */
    public int iccCardDetect() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(114, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Command 115 returns only the integer code; no reset data comes back through this method.
     */
    public int iccCardReset() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(115, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Same form as idCardGetReaderInfo, under command 116.
     */
    public PosCardReaderInfo iccCardGetReaderInfo() {
        PosCardReaderInfo info;
        try {
            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(116, 0, null, 0, null, null, null, null)) != null) {
                info = result.getParcelable("parcel");
                return info;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        info = null;
        return info;
    }

    /**
     * Same exchange as idCardTransmitCmd under command 117, with a second buffer. rspBuf travels
     * as "parcel" and swBuf as "parcel2", and each is updated only from its own reply parcel. A
     * reply with a response but no status therefore fills rspBuf and leaves swBuf unchanged.
     */
    public int iccCardTransmitApdu(byte[] data, PosByteArray rspBuf, PosByteArray swBuf) {
        try {
            Bundle request = new Bundle();
            request.putParcelable("parcel", rspBuf);
            request.putParcelable("parcel2", swBuf);
            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(117, 0, null, 0, null, data, null, request)) != null) {
                int code = result.getInt("int");
                PosByteArray response = result.getParcelable("parcel");
                PosByteArray status = result.getParcelable("parcel2");
                if (rspBuf != null && response != null) {
                    rspBuf.len = response.len;
                    rspBuf.buffer = response.buffer;
                }

                if (swBuf != null && status != null) {
                    swBuf.len = status.len;
                    swBuf.buffer = status.buffer;
                }

                return code;
            }

            return PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Command 118, with the common integer reply and error mapping.
     */
    public int iccCardClose() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(118, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * The picc methods use commands 119 to 124, in declaration order except for the last two.
     */
    public int piccCardOpen() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(119, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Command 120, with no arguments.
     */
    public int piccCardDetect() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(120, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Same form as the other reader-info getters, under command 121.
     */
    public PosCardReaderInfo piccCardGetReaderInfo() {
        PosCardReaderInfo info;
        try {
            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(121, 0, null, 0, null, null, null, null)) != null) {
                info = result.getParcelable("parcel");
                return info;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        info = null;
        return info;
    }

    /**
     * Same shape as iccCardTransmitApdu, differing only in command 122. The same buffer handling
     * appears in the psam method too, so a change to one should be checked against the others.
     */
    public int piccCardTransmitApdu(byte[] data, PosByteArray rspBuf, PosByteArray swBuf) {
        try {
            Bundle request = new Bundle();
            request.putParcelable("parcel", rspBuf);
            request.putParcelable("parcel2", swBuf);
            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(122, 0, null, 0, null, data, null, request)) != null) {
                int code = result.getInt("int");
                PosByteArray response = result.getParcelable("parcel");
                PosByteArray status = result.getParcelable("parcel2");
                if (rspBuf != null && response != null) {
                    rspBuf.len = response.len;
                    rspBuf.buffer = response.buffer;
                }

                if (swBuf != null && status != null) {
                    swBuf.len = status.len;
                    swBuf.buffer = status.buffer;
                }

                return code;
            }

            return PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Sends 124, one above piccCardClose's 123, although it is declared first.
     */
    public int piccCardRemove() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(124, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Command 123, with no arguments.
     */
    public int piccCardClose() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(123, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Powers currentSlot again with no parameter buffer. Before any successful setSlotPower, or
     * after closeSlot returns 0, that is slot 1.
     */
    public int powerOnDefaultSlot() {
        return this.setSlotPower(this.currentSlot, null);
    }

    /**
     * A 0 reply makes slot the new currentSlot through setSlotPower.
     */
    public int powerOnSlot(int slot) {
        return this.setSlotPower(slot, null);
    }

    /**
     * Sends slotNum as the first argument and paramBuf in the byte-array slot of command 125.
     */
    public int setSlotPower(int slotNum, byte[] paramBuf) {
        try {
            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(125, slotNum, null, 0, null, paramBuf, null, null)) != null) {
                int code = result.getInt("int");
                // Any non-zero reply clears slotPowered but keeps the last good currentSlot.
                // Example: setSlotPower(2) returns 0, then setSlotPower(3) returns 5; slotPowered
                // is now false and currentSlot is still 2.
                this.slotPowered = code == 0;
                if (this.slotPowered) {
                    this.currentSlot = slotNum;
                }

                return code;
            }

            return PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            // The exception paths and the null-reply path leave slotPowered and currentSlot
            // unchanged.
            slotNum = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return slotNum;
        } catch (NullPointerException e) {
            slotNum = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return slotNum;
        }
    }

    /**
     * Sends 0 rather than currentSlot, and the answer does not update slotPowered.
     */
    public int getSlotStatus() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(126, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Command 127 takes no slot number, so this method does not choose which slot is reset.
     */
    public int psamCardReset() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(127, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Same form as the other reader-info getters, under command 128.
     */
    public PosCardReaderInfo psamCardGetReaderInfo() {
        PosCardReaderInfo info;
        try {
            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(128, 0, null, 0, null, null, null, null)) != null) {
                info = result.getParcelable("parcel");
                return info;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        info = null;
        return info;
    }

    /**
     * Two-buffer exchange like iccCardTransmitApdu, under command 129.
     */
    public int psamCardTransmitApdu(byte[] data, PosByteArray rspBuf, PosByteArray swBuf) {
        try {
            Bundle request = new Bundle();
            request.putParcelable("parcel", rspBuf);
            request.putParcelable("parcel2", swBuf);
            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(129, 0, null, 0, null, data, null, request)) != null) {
                int code = result.getInt("int");
                PosByteArray response = result.getParcelable("parcel");
                PosByteArray status = result.getParcelable("parcel2");
                if (rspBuf != null && response != null) {
                    rspBuf.len = response.len;
                    rspBuf.buffer = response.buffer;
                }

                if (swBuf != null && status != null) {
                    swBuf.len = status.len;
                    swBuf.buffer = status.buffer;
                }

                return code;
            }

            return PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Closes through command 130 without naming a slot.
     */
    public int closeSlot() {
        try {
            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(130, 0, null, 0, null, null, null, null)) != null) {
                int code = result.getInt("int");
                // The reverse of setSlotPower: a 0 reply means closed, so slotPowered becomes
                // false and currentSlot falls back to 1. Any other code sets slotPowered true,
                // even if no slot had been powered.
                this.slotPowered = code != 0;
                if (!this.slotPowered) {
                    this.currentSlot = 1;
                }

                return code;
            }

            return PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Uses data type 1 with -1 for both ttkIdx and mode.
     */
    public int magneticCardOpen() {
        return this.magneticCardOpen(1, -1, -1);
    }

    /**
     * Fixes data type 2 and passes the caller's ttkIdx and mode.
     */
    public int magneticCardOpen(int ttkIdx, int mode) {
        return this.magneticCardOpen(2, ttkIdx, mode);
    }

    /**
     * ttkIdx goes in the integer slot of command 131, while mode travels separately under "int" in
     * the request Bundle.
     */
    public int magneticCardOpen(int dataType, int ttkIdx, int mode) {
        try {
            Bundle request = new Bundle();
            request.putInt("int", mode);
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(131, dataType, null, ttkIdx, null, null, null, request)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            dataType = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return dataType;
        } catch (NullPointerException e) {
            dataType = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return dataType;
        }
    }

    /**
     * Command 132, with no arguments.
     */
    public int magneticCardDetect() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(132, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Sends index as the first argument of command 133, where other methods put a card type. The
     * reply's "byteArray" comes back unchanged, and the result is null on any failure.
     */
    public byte[] magneticCardGetTraceData(int index) {
        byte[] data;
        try {
            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(133, index, null, 0, null, null, null, null)) != null) {
                data = result.getByteArray("byteArray");
                return data;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        data = null;
        return data;
    }

    /**
     * Command 134 returns only the integer status.
     */
    public int memoryCardStatus() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(134, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    public int mifareCardOpen() {
        // Sends card type 2 through mifareCardOpen(int) and returns that call's code. It does not
        // read or change defaultCardType.
        return this.mifareCardOpen(2);
    }

    /**
     * Sends cardType as the first argument of command 135.
     */
    public int mifareCardOpen(int cardType) {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(135, cardType, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            cardType = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return cardType;
        } catch (NullPointerException e) {
            cardType = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return cardType;
        }
    }

    /**
     * Command 136, with no arguments.
     */
    public int mifareCardDetect() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(136, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Same form as the other reader-info getters, under command 137.
     */
    public PosCardReaderInfo mifareCardGetReaderInfo() {
        PosCardReaderInfo info;
        try {
            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(137, 0, null, 0, null, null, null, null)) != null) {
                info = result.getParcelable("parcel");
                return info;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        info = null;
        return info;
    }

    /**
     * Authenticates without a serial number, which leaves the request Bundle null.
     */
    public int authenticateBlock(int keyType, int blkNo, byte[] keyBuf) {
        return this.authenticateBlockWithSerial(keyType, blkNo, keyBuf, null);
    }

    /**
     * Command 138 carries keyType first, blkNo in the integer slot and keyBuf in the byte-array
     * slot.
     */
    public int authenticateBlockWithSerial(int keyType, int blkNo, byte[] keyBuf, byte[] serialNum) {
        Bundle request = null;

        try {
            // The request is built only for a non-null serialNum; otherwise null is passed rather
            // than an empty Bundle.
            if (serialNum != null) {
                request = new Bundle();
                request.putByteArray("byteArray", serialNum);
            }

            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(138, keyType, null, blkNo, null, keyBuf, null, request)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            // blkNo is reused only to hold the returned error code.
            blkNo = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return blkNo;
        } catch (NullPointerException e) {
            blkNo = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return blkNo;
        }
    }

    /**
     * Passes len 16 and index 0 to readBlocks.
     */
    public PosByteArray readBlock(int blkNo, PosByteArray rspBuf) {
        return this.readBlocks(0, blkNo, 16, rspBuf);
    }

    /**
     * Same as readBlock but with the caller's len; index stays 0.
     */
    public PosByteArray readBlockRange(int blkNo, int len, PosByteArray rspBuf) {
        return this.readBlocks(0, blkNo, len, rspBuf);
    }

    /**
     * Reads under command 139, with blkNo and len in the two integer arguments and index under
     * "int". The result is the reply's own parcel. rspBuf is only forwarded, and only when
     * non-null, and is never filled in here, so callers must use the return value.
     */
    public PosByteArray readBlocks(int index, int blkNo, int len, PosByteArray rspBuf) {
        PosByteArray response;
        try {
            Bundle request = new Bundle();
            request.putInt("int", index);
            if (rspBuf != null) {
                request.putParcelable("parcel", rspBuf);
            }

            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(139, blkNo, null, len, null, null, null, request)) != null) {
                response = result.getParcelable("parcel");
                return response;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Null stands for a null reply, a missing parcel and an exception alike, so no error code
        // reaches the caller.
        response = null;
        return response;
    }

    /**
     * Writes at index 0.
     */
    public int writeBlock(int blkNo, byte[] buffer) {
        return this.writeBlockAt(0, blkNo, buffer);
    }

    /**
     * Command 140 carries index first and blkNo in the integer slot, the reverse of readBlocks,
     * where blkNo comes first.
     */
    public int writeBlockAt(int index, int blkNo, byte[] buffer) {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(140, index, null, blkNo, null, buffer, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            index = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return index;
        } catch (NullPointerException e) {
            index = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return index;
        }
    }

    /**
     * Converts money with PosUtils.intToBytesLe and uses index 0. This overload differs from the
     * byte[] one only in that conversion.
     */
    public int valueOperation(int opType, int srcBlkNo, int dstBlkNo, int money) {
        return this.valueOperation(opType, 0, srcBlkNo, dstBlkNo, PosUtils.intToBytesLe(money));
    }

    public int valueOperation(int opType, int srcBlkNo, int dstBlkNo, byte[] buffer) {
        return this.valueOperation(opType, 0, srcBlkNo, dstBlkNo, buffer);
    }

    /**
     * Command 141 carries opType first, index in the integer slot and buffer in the byte-array
     * slot. srcBlkNo and dstBlkNo go under "int" and "int2" in the request.
     */
    public int valueOperation(int opType, int index, int srcBlkNo, int dstBlkNo, byte[] buffer) {
        try {
            Bundle request = new Bundle();
            request.putInt("int", srcBlkNo);
            request.putInt("int2", dstBlkNo);
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(141, opType, null, index, null, buffer, null, request)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            opType = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return opType;
        } catch (NullPointerException e) {
            opType = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return opType;
        }
    }

    /**
     * psamCardTransmitApdu fills two buffers under command 129. This one uses 142 and fills only
     * the response buffer.
     */
    public int mifareCardTransmitApdu(byte[] data, PosByteArray rspBuf) {
        // A null rspBuf is still put in the request; the reply parcel is then read but not copied
        // anywhere.
        try {
            Bundle request = new Bundle();
            request.putParcelable("parcel", rspBuf);
            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(142, 0, null, 0, null, data, null, request)) != null) {
                int code = result.getInt("int");
                PosByteArray response = result.getParcelable("parcel");
                if (rspBuf != null && response != null) {
                    rspBuf.len = response.len;
                    rspBuf.buffer = response.buffer;
                }

                return code;
            }

            return PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Command 143, with no arguments.
     */
    public int mifareCardRemove() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(143, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Command 144, with no arguments.
     */
    public int mifareCardClose() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(144, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Command 145. No field records whether a memory card is open, so close and open keep no state
     * between them.
     */
    public int memoryCardClose() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(145, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Opens with defaultCardType and no buffer, so any reply parcel is discarded.
     */
    public int memoryCardOpen() {
        return this.memoryCardOpen(this.defaultCardType, null);
    }

    public int memoryCardOpen(PosByteArray rspBuf) {
        return this.memoryCardOpen(this.defaultCardType, rspBuf);
    }

    /**
     * Command 146. cardType is overwritten with the reply code before the buffer update, so the
     * method returns the service's code, not the type sent.
     */
    public int memoryCardOpen(int cardType, PosByteArray rspBuf) {
        try {
            Bundle request = new Bundle();
            request.putParcelable("parcel", rspBuf);
            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(146, cardType, null, 0, null, null, null, request)) != null) {
                cardType = result.getInt("int");
                PosByteArray response = result.getParcelable("parcel");
                if (rspBuf != null && response != null) {
                    rspBuf.len = response.len;
                    rspBuf.buffer = response.buffer;
                }

                return cardType;
            }

            return PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            cardType = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return cardType;
        } catch (NullPointerException e) {
            cardType = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return cardType;
        }
    }

    /**
     * zone goes in the integer slot beside cardType, and the other four numbers travel as "int" to
     * "int4" in the order address, len, opFlag, specFlag. The bytes read reach the caller only
     * through rspBuf.
     */
    public int memoryCardRead(int cardType, int zone, int address, int len, int opFlag, int specFlag, PosByteArray rspBuf) {
        try {
            Bundle request = new Bundle();
            request.putInt("int", address);
            request.putInt("int2", len);
            request.putInt("int3", opFlag);
            request.putInt("int4", specFlag);
            request.putParcelable("parcel", rspBuf);
            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(147, cardType, null, zone, null, null, null, request)) != null) {
                cardType = result.getInt("int");
                PosByteArray response = result.getParcelable("parcel");
                if (rspBuf != null && response != null) {
                    rspBuf.len = response.len;
                    rspBuf.buffer = response.buffer;
                }

                return cardType;
            }

            return PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            cardType = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return cardType;
        } catch (NullPointerException e) {
            cardType = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return cardType;
        }
    }

    /**
     * Command 148 is not gated by deviceOpened, so it reaches the service even before
     * viccCardOpen.
     */
    public int viccCardReset() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(148, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    public int viccCardOpen() {
        try {
            Bundle result;
            if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(149, 0, null, 0, null, null, null, null)) != null) {
                int code = result.getInt("int");
                // deviceOpened follows the latest reply: 0 opens and any other code closes, so a
                // failed reopen after a good open also blocks the gated calls. A null reply or an
                // exception leaves the flag unchanged.
                this.deviceOpened = code == 0;
                return code;
            }

            return PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Uses mode 5 and afi -1, and mode 5 then becomes lastMode.
     */
    public int inventoryCards(PosByteArray rspBuf) {
        return this.inventory(5, -1, rspBuf);
    }

    /**
     * Same mode 5, but with the caller's afi in the integer slot.
     */
    public int inventoryCardsByAfi(int afi, PosByteArray rspBuf) {
        return this.inventory(5, afi, rspBuf);
    }

    public int inventory(int mode, int afi, PosByteArray rspBuf) {
        if (!this.deviceOpened) {
            LogUtil.se(this.getClass(), "inventory:: device is not opened!");
            // This -1 is a literal, separate from the PosConstants codes returned when the service
            // call itself fails.
            return -1;
        } else {
            // Stored before the call, so selectCard and the read and write overloads without a
            // mode reuse it even if this inventory then fails.
            this.lastMode = mode;

            try {
                Bundle request = new Bundle();
                request.putParcelable("parcel", rspBuf);
                Bundle result;
                if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(150, mode, null, afi, null, null, null, request)) != null) {
                    // mode is reused to hold the reply code that is returned.
                    mode = result.getInt("int");
                    PosByteArray response = result.getParcelable("parcel");
                    if (rspBuf != null && response != null) {
                        rspBuf.len = response.len;
                        rspBuf.buffer = response.buffer;
                    }

                    return mode;
                }

                return PosConstants.UNKNOWN_ERR;
            } catch (RemoteException e) {
                mode = PosConstants.REMOTE_EXCEPTION;
                e.printStackTrace();
                return mode;
            } catch (NullPointerException e) {
                mode = PosConstants.AIDL_NULL_EXCEPTION;
                e.printStackTrace();
                return mode;
            }
        }
    }

    /**
     * Selects with lastMode, which is 0 until a gated call has passed its deviceOpened check.
     */
    public int selectCard(byte[] uidBytes) {
        return this.selectCardWithMode(this.lastMode, uidBytes);
    }

    /**
     * Does not check deviceOpened or update lastMode, so a mode chosen here is not remembered for
     * later block reads or writes.
     */
    public int selectCardWithMode(int mode, byte[] uidBytes) {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(151, mode, null, 0, null, uidBytes, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            mode = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return mode;
        } catch (NullPointerException e) {
            mode = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return mode;
        }
    }

    /**
     * Sends command 152 and changes no field.
     */
    public int magneticCardClose() {
        try {
            Bundle result;
            return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(152, 0, null, 0, null, null, null, null)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            int code = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
            return code;
        } catch (NullPointerException e) {
            int code = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Reads with lastMode, no uid and no security-status flag.
     */
    public int readBlockDefault(int blockNo, PosByteArray rspBuf) {
        return this.readBlockSecure(this.lastMode, null, blockNo, false, rspBuf);
    }

    /**
     * Same as readBlockDefault but names the card by uidBytes.
     */
    public int readBlockWithUid(byte[] uidBytes, int blockNo, PosByteArray rspBuf) {
        return this.readBlockSecure(this.lastMode, uidBytes, blockNo, false, rspBuf);
    }

    /**
     * With three arguments this overload is chosen; it adds lastMode and a null uid to reach the
     * five-argument form.
     */
    public int readBlockSecure(int blockNo, boolean rspSecStatus, PosByteArray rspBuf) {
        return this.readBlockSecure(this.lastMode, null, blockNo, rspSecStatus, rspBuf);
    }

    /**
     * Adds only lastMode to the caller's uid, block and flag.
     */
    public int readBlockSecureWithUid(byte[] uidBytes, int blockNo, boolean rspSecStatus, PosByteArray rspBuf) {
        return this.readBlockSecure(this.lastMode, uidBytes, blockNo, rspSecStatus, rspBuf);
    }

    public int readBlockSecure(int mode, byte[] uidBytes, int blockNo, boolean rspSecStatus, PosByteArray rspBuf) {
        if (!this.deviceOpened) {
            LogUtil.se(this.getClass(), "viccCardReadBlock:: device is not opened!");
            return -1;
        } else {
            // The delegating overloads pass lastMode back in, so it stays the same; only a
            // caller-supplied mode replaces it.
            this.lastMode = mode;

            try {
                Bundle request = new Bundle();
                request.putParcelable("parcel", rspBuf);
                IGcPayInterface service = SmartPosServiceHolder.getService();

                String secStatusFlag;
                // The flag travels in the String slot of command 153 as "1" when rspSecStatus is
                // true and null otherwise; no other string is ever sent.
                if (rspSecStatus) {
                    secStatusFlag = "1";
                } else {
                    secStatusFlag = null;
                }

                Bundle result;
                // uidBytes goes in the byte-array slot and may be null, as the overloads without a
                // uid pass.
                if ((result = service.GcSetExtendCtrlI(153, mode, secStatusFlag, blockNo, null, uidBytes, null, request)) != null) {
                    mode = result.getInt("int");
                    PosByteArray response = result.getParcelable("parcel");
                    if (rspBuf != null && response != null) {
                        rspBuf.len = response.len;
                        rspBuf.buffer = response.buffer;
                    }

                    return mode;
                } else {
                    return PosConstants.UNKNOWN_ERR;
                }
            } catch (RemoteException e) {
                mode = PosConstants.REMOTE_EXCEPTION;
                e.printStackTrace();
                return mode;
            } catch (NullPointerException e) {
                mode = PosConstants.AIDL_NULL_EXCEPTION;
                e.printStackTrace();
                return mode;
            }
        }
    }

    /**
     * Writes with lastMode and no uid.
     */
    public int writeBlockDefault(int blockNo, byte[] reqBuf) {
        return this.writeCardBlock(this.lastMode, null, blockNo, reqBuf);
    }

    /**
     * Same as writeBlockDefault but names the card by uidBytes.
     */
    public int writeBlockWithUid(byte[] uidBytes, int blockNo, byte[] reqBuf) {
        return this.writeCardBlock(this.lastMode, uidBytes, blockNo, reqBuf);
    }

    public int writeCardBlock(int mode, byte[] uidBytes, int blockNo, byte[] reqBuf) {
        if (!this.deviceOpened) {
            LogUtil.se(this.getClass(), "viccCardWriteBlock:: device is not opened!");
            return -1;
        } else {
            this.lastMode = mode;

            try {
                Bundle request = new Bundle();
                // Unlike in readBlockSecure, the data goes in the request under "byteArray",
                // because command 154's byte-array argument already carries uidBytes.
                request.putByteArray("byteArray", reqBuf);
                Bundle result;
                return (result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(154, mode, null, blockNo, null, uidBytes, null, request)) != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
            } catch (RemoteException e) {
                mode = PosConstants.REMOTE_EXCEPTION;
                e.printStackTrace();
                return mode;
            } catch (NullPointerException e) {
                mode = PosConstants.AIDL_NULL_EXCEPTION;
                e.printStackTrace();
                return mode;
            }
        }
    }

    /**
     * Command 155 with 0 in the integer slot; the information reaches the caller only through
     * rspBuf.
     */
    public int getSystemInfo(int mode, byte[] uidBytes, PosByteArray rspBuf) {
        if (!this.deviceOpened) {
            LogUtil.se(this.getClass(), "getSystemInfo:: device is not opened!");
            return -1;
        } else {
            // Stored like the mode in the read and write calls, so a later selectCard reuses it.
            this.lastMode = mode;

            try {
                Bundle request = new Bundle();
                request.putParcelable("parcel", rspBuf);
                Bundle result;
                if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(155, mode, null, 0, null, uidBytes, null, request)) != null) {
                    mode = result.getInt("int");
                    PosByteArray response = result.getParcelable("parcel");
                    if (rspBuf != null && response != null) {
                        rspBuf.len = response.len;
                        rspBuf.buffer = response.buffer;
                    }

                    return mode;
                } else {
                    return PosConstants.UNKNOWN_ERR;
                }
            } catch (RemoteException e) {
                mode = PosConstants.REMOTE_EXCEPTION;
                e.printStackTrace();
                return mode;
            } catch (NullPointerException e) {
                mode = PosConstants.AIDL_NULL_EXCEPTION;
                e.printStackTrace();
                return mode;
            }
        }
    }

    /**
     * Returns -1 when deviceOpened is false, so a second close makes no second service call.
     */
    public int closeReader() {
        if (!this.deviceOpened) {
            LogUtil.se(this.getClass(), "close:: device is not opened!");
            return -1;
        } else {
            try {
                Bundle result;
                if ((result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(156, 0, null, 0, null, null, null, null)) != null) {
                    int code = result.getInt("int");
                    // Only a 0 reply clears deviceOpened. A non-zero reply keeps it true, so the
                    // gated calls stay open and closeReader can be tried again.
                    this.deviceOpened = code != 0;
                    return code;
                } else {
                    return PosConstants.UNKNOWN_ERR;
                }
            } catch (RemoteException e) {
                int code = PosConstants.REMOTE_EXCEPTION;
                e.printStackTrace();
                return code;
            } catch (NullPointerException e) {
                int code = PosConstants.AIDL_NULL_EXCEPTION;
                e.printStackTrace();
                return code;
            }
        }
    }
}
