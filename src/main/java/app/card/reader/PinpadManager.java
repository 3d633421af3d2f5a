/*
 * Forwards pinpad and key operations to the POS service, each as one call to GcSetExtendCtrlI,
 * looked up through SmartPosServiceHolder every time it runs. Each method chooses a command code
 * from 301 to 340 and spreads its inputs over the same fixed argument slots: two ints, two
 * strings, a byte array and an optional request Bundle, with the seventh argument always null. The
 * method then reads the reply Bundle, either as an int status under "int" or as a PinpadResult or
 * DukptInfo parcel under "parcel". Every method catches RemoteException and NullPointerException
 * and prints them. Methods that return an int turn these into PosConstants codes, and methods that
 * return a PinpadResult return null. The class keeps no fields of its own, and calls depend on one
 * another only through what the service itself keeps.
 */
package app.card.reader;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import app.card.GcSmartPos;
import com.evsavex.smartpossdk.PosConstants;
import com.evsavex.smartpossdk.entity.DukptInfo;
import com.evsavex.smartpossdk.entity.PinpadResult;
import com.evsavex.smartpossdk.listener.PinpadListener;

// Pinpad operations, each forwarded to the POS service as an extended control command.
public class PinpadManager extends BaseCardModule {

    /**
     * None of the methods below reads a service reference from this object. Each one fetches the
     * service from SmartPosServiceHolder when it runs, so this class caches nothing between calls.
     */
    public PinpadManager(GcSmartPos service) {
        super(service);
    }

    /**
     * The listener must be an IInterface, because only its binder is sent to the service. A
     * listener of another type fails the cast with a ClassCastException, which nothing here
     * catches. A null listener raises a NullPointerException, which is only printed, and the
     * caller gets no sign either way of whether registration worked.
     */
    public void registerListener(PinpadListener listener) {
        try {
            Bundle bundle = new Bundle();
            // For command 301 only the bundle carries data: the binder is stored under "ibinder",
            // and every int slot is zero and every other slot null.
            bundle.putBinder("ibinder", ((IInterface) listener).asBinder());
            // The reply bundle is ignored, so any status the service returns for registration is
            // lost.
            SmartPosServiceHolder.getService().GcSetExtendCtrlI(301, 0, null, 0, null, null, null, bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value the service puts under "int" in its reply. UNKNOWN_ERR survives only when
     * the service returns a null bundle. A reply that lacks the key yields 0, because
     * Bundle.getInt defaults to 0, so a missing status looks the same as a status of 0. Every
     * int-returning method here reads its status this way.
     */
    public int setPinpadMode(int nMode) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            // nMode is the only value sent, placed in the first int slot.
            Bundle bundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(302, nMode, null, 0, null, null, null, null);
            if (bundle != null) {
                nResult = bundle.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Any NullPointerException in the try block ends here, including one from a null
            // service reference. The same mapping of RemoteException to REMOTE_EXCEPTION and
            // NullPointerException to AIDL_NULL_EXCEPTION is repeated in every int-returning
            // method.
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    public int setLayout(byte[] layout) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            // The layout bytes go into the byte array slot as given. Nothing here checks for null
            // or length, so a null array travels as null.
            Bundle bundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(303, 0, null, 0, null, layout, null, null);
            if (bundle != null) {
                nResult = bundle.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * The five inputs use three carriers. iKeyId goes in the first int slot, wKey in the first
     * string slot and format in the second int slot. param fills the byte array slot, and type
     * goes in the request bundle under "int". The status comes back under the same key name, but
     * in the reply bundle, so the two never collide.
     */
    public int inputOnlinePin(int iKeyId, int format, int type, String wKey, byte[] param) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("int", type);
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(304, iKeyId, wKey, format, null, param, null, bundle);
            if (reply != null) {
                nResult = reply.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * This uses the same argument layout as inputOnlinePin and differs only in command code 305.
     */
    public int inputOnlinePinDukpt(int iKeyId, int format, int type, String wKey, byte[] param) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("int", type);
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(305, iKeyId, wKey, format, null, param, null, bundle);
            if (reply != null) {
                nResult = reply.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * The PIN block parameters go in pParam, and no string is sent. No key data is involved
     * either, only iKeyId in the first int slot.
     */
    public int inputOfflinePin(int iKeyId, byte[] pParam, int iTimeout) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("int", iTimeout);
            // iTimeout is sent twice, once in the second int slot and once in the bundle under
            // "int". For example, iTimeout 30 puts 30 in both places, so a change to how the
            // timeout is passed has to update both.
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(306, iKeyId, null, iTimeout, null, pParam, null, bundle);
            if (reply != null) {
                nResult = reply.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Only the command code carries meaning here. Every slot is zero or null, so the call cannot
     * be narrowed to a single key id.
     */
    public int clearAllKeys() {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle bundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(307, 0, null, 0, null, null, null, null);
            if (bundle != null) {
                nResult = bundle.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * The key data is a String in the first string slot, not a byte array. The second int slot
     * stays 0 because no master key id is sent with this command.
     */
    public int loadMasterKey(int iKeyId, String sKeyData) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle bundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(308, iKeyId, sKeyData, 0, null, null, null, null);
            if (bundle != null) {
                nResult = bundle.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Loading a main key by encryption, or a PIN, track or MAC key, uses one layout: key id, key
     * data, master key id, then check value in the second string slot. Only the command code (309,
     * 311, 312, 313) tells the service which kind of key it is.
     */
    public int loadMainKeyByEnc(int iKeyId, int iMKeyId, String sKeyData, String sCheckValue) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            // Slot order decides which id is which: iKeyId is the first int and iMKeyId the
            // second. Swapping the two arguments at a call site would load the key under the wrong
            // id without any error here.
            Bundle bundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(309, iKeyId, sKeyData, iMKeyId, sCheckValue, null, null, null);
            if (bundle != null) {
                nResult = bundle.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Unlike the other load commands, no check value is sent: the second string slot stays null.
     */
    public int loadMainKeyByPlaintext(int iKeyId, int iMKeyId, String sKeyData) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle bundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(310, iKeyId, sKeyData, iMKeyId, null, null, null, null);
            if (bundle != null) {
                nResult = bundle.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    public int loadPinKey(int iKeyId, int iMKeyId, String sKeyData, String sCheckValue) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle bundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(311, iKeyId, sKeyData, iMKeyId, sCheckValue, null, null, null);
            if (bundle != null) {
                nResult = bundle.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    public int loadTrackKey(int iKeyId, int iMKeyId, String sKeyData, String sCheckValue) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle bundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(312, iKeyId, sKeyData, iMKeyId, sCheckValue, null, null, null);
            if (bundle != null) {
                nResult = bundle.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    public int loadMacKey(int iKeyId, int iMKeyId, String sKeyData, String sCheckValue) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle bundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(313, iKeyId, sKeyData, iMKeyId, sCheckValue, null, null, null);
            if (bundle != null) {
                nResult = bundle.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Uses the same slots as loadMainKeyByPlaintext, with key id, key data, master key id and no
     * check value, and differs only in command code 314.
     */
    public int loadTdesKeyByPlaintext(int iKeyId, int iMKeyId, String sKeyData) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle bundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(314, iKeyId, sKeyData, iMKeyId, null, null, null, null);
            if (bundle != null) {
                nResult = bundle.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * iDK fills the first int slot, iSK the second, and iMKeyId goes in the request bundle under
     * "int". The result is null when the reply is null, when it has no "parcel" entry, or when
     * either caught exception occurs, so a null result alone does not tell the caller which
     * failure happened.
     */
    public PinpadResult getTdesKeyKcv(int iDK, int iSK, int iMKeyId) {
        PinpadResult result = null;
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("int", iMKeyId);
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(315, iDK, null, iSK, null, null, null, bundle);
            if (reply != null) {
                // The reply gets PinpadResult's class loader before getParcelable, so the parcel
                // can be rebuilt as that class. Without it, unmarshalling may fall back to a
                // loader that cannot find the app's classes. The int-status methods skip this step
                // because they read only a primitive.
                reply.setClassLoader(PinpadResult.class.getClassLoader());
                result = reply.getParcelable("parcel");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only the key id is sent. The reply is read, and null returned, exactly as in getTdesKeyKcv.
     */
    public PinpadResult getDukptKeyKcv(int iKeyId) {
        PinpadResult result = null;
        try {
            Bundle bundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(316, iKeyId, null, 0, null, null, null, null);
            if (bundle != null) {
                bundle.setClassLoader(PinpadResult.class.getClassLoader());
                result = bundle.getParcelable("parcel");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The algorithm goes in the bundle. The two key ids take the two int slots, and the data and
     * IV take the two string slots.
     */
    public PinpadResult encryptData(int iKeyId, int iMKeyId, int iAlgorithm, String sData, String sIv) {
        PinpadResult result = null;
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("int", iAlgorithm);
            // The request's "int" entry carries the algorithm only. The outcome of the encryption
            // is read solely from the returned PinpadResult, never from an int status.
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(317, iKeyId, sData, iMKeyId, sIv, null, null, bundle);
            if (reply != null) {
                reply.setClassLoader(PinpadResult.class.getClassLoader());
                result = reply.getParcelable("parcel");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * This mirrors encryptData and differs only in command code 318.
     */
    public PinpadResult decryptData(int iKeyId, int iMKeyId, int iAlgorithm, String sData, String sIv) {
        PinpadResult result = null;
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("int", iAlgorithm);
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(318, iKeyId, sData, iMKeyId, sIv, null, null, bundle);
            if (reply != null) {
                reply.setClassLoader(PinpadResult.class.getClassLoader());
                result = reply.getParcelable("parcel");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The data mode goes in the bundle under "int". The other values use the same slots as
     * encryptMagTrack.
     */
    public PinpadResult calculateMac(int iKeyId, int iMKeyId, String sData, int iDataMode) {
        PinpadResult result = null;
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("int", iDataMode);
            // The data goes as a String in the first string slot, and this side does no conversion
            // to bytes.
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(319, iKeyId, sData, iMKeyId, null, null, null, bundle);
            if (reply != null) {
                reply.setClassLoader(PinpadResult.class.getClassLoader());
                result = reply.getParcelable("parcel");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends only the two key ids and the track data, with no algorithm or mode in a bundle. The
     * reply is handled as in getTdesKeyKcv.
     */
    public PinpadResult encryptMagTrack(int iKeyId, int iMKeyId, String sData) {
        PinpadResult result = null;
        try {
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(320, iKeyId, sData, iMKeyId, null, null, null, null);
            if (reply != null) {
                reply.setClassLoader(PinpadResult.class.getClassLoader());
                result = reply.getParcelable("parcel");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * iGrpIdx goes in the first int slot and bytIPEK in the byte array slot. The KSN and KCV ride
     * in the request bundle under "byteArray" and "byteArray2". Null arrays are stored as null
     * entries rather than rejected.
     */
    public int loadDukptByIpek(int iGrpIdx, byte[] bytIPEK, byte[] bytDukptKsn, byte[] bytKCV) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle bundle = new Bundle();
            bundle.putByteArray("byteArray", bytDukptKsn);
            bundle.putByteArray("byteArray2", bytKCV);
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(321, iGrpIdx, null, 0, null, bytIPEK, null, bundle);
            if (reply != null) {
                nResult = reply.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * This is identical to loadDukptByIpek except for command code 322.
     */
    public int loadDukptByBdk(int iGrpIdx, byte[] bytIPEK, byte[] bytDukptKsn, byte[] bytKCV) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle bundle = new Bundle();
            bundle.putByteArray("byteArray", bytDukptKsn);
            bundle.putByteArray("byteArray2", bytKCV);
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(322, iGrpIdx, null, 0, null, bytIPEK, null, bundle);
            if (reply != null) {
                nResult = reply.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * The output arrives through pDukptInfo as well as the status. The caller's object goes out in
     * the bundle under "parcel", and after the call its KSN and data are overwritten in place with
     * those from the reply's "parcel". A caller must therefore read the MAC from the object it
     * passed in. With a null pDukptInfo the status still comes back, but nothing is written back.
     */
    public int calculateMacForDukpt(int iGrpIdx, int iAlgMode, byte[] bytOriData, DukptInfo pDukptInfo) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable("parcel", pDukptInfo);
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(323, iGrpIdx, null, iAlgMode, null, bytOriData, null, bundle);
            if (reply != null) {
                // The class loader is set before the first read from the reply, so DukptInfo can
                // be rebuilt when getParcelable runs after getInt.
                reply.setClassLoader(DukptInfo.class.getClassLoader());
                nResult = reply.getInt("int");
                DukptInfo newDI = reply.getParcelable("parcel");
                // Only the KSN and data are copied. Any other fields of the caller's object keep
                // the values they had when the request was sent.
                if (!(pDukptInfo == null || newDI == null)) {
                    pDukptInfo.setKsn(newDI.getKsn());
                    pDukptInfo.setData(newDI.getData());
                }
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Here the byte[] slot carries bytIv, while the data to encrypt and iAlgMode move into the
     * bundle. This differs from calculateMacForDukpt, where the data itself takes the byte[] slot.
     */
    public int calculateDesForDukpt(int iGrpIdx, int iMode, byte[] bytIv, int iAlgMode, byte[] bytOriData, DukptInfo pDukptInfo) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle bundle = new Bundle();
            // The two modes travel by different carriers: iMode takes the second int slot, while
            // iAlgMode sits in the bundle under "int", next to the data and the caller's
            // DukptInfo.
            bundle.putInt("int", iAlgMode);
            bundle.putByteArray("byteArray", bytOriData);
            bundle.putParcelable("parcel", pDukptInfo);
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(324, iGrpIdx, null, iMode, null, bytIv, null, bundle);
            if (reply != null) {
                reply.setClassLoader(DukptInfo.class.getClassLoader());
                nResult = reply.getInt("int");
                // The same write-back rule applies as in calculateMacForDukpt: the KSN and data are
                // copied only when both objects are non-null.
                DukptInfo newDI = reply.getParcelable("parcel");
                if (!(pDukptInfo == null || newDI == null)) {
                    pDukptInfo.setKsn(newDI.getKsn());
                    pDukptInfo.setData(newDI.getData());
                }
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Only the group index is sent. The KSN comes back inside a PinpadResult, unlike
     * getKsnForNextTime, which writes into an object the caller passes in.
     */
    public PinpadResult getDukptKsn(int iGrpIdx) {
        PinpadResult result = null;
        try {
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(325, iGrpIdx, null, 0, null, null, null, null);
            if (reply != null) {
                reply.setClassLoader(PinpadResult.class.getClassLoader());
                result = reply.getParcelable("parcel");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The group index is the only meaningful input, and the reply carries just a status, with no
     * KSN value.
     */
    public int increaseKsn(int iGrpIdx) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(326, iGrpIdx, "", 0, null, null, null, null);
            if (reply != null) {
                nResult = reply.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * The caller's DukptInfo is sent and then refreshed from the reply in the same way as
     * calculateMacForDukpt. This happens only when both sides are non-null.
     */
    public int getKsnForNextTime(int iGrpIdx, DukptInfo pDukptInfo) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable("parcel", pDukptInfo);
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(327, iGrpIdx, null, 0, null, null, null, bundle);
            if (reply != null) {
                reply.setClassLoader(DukptInfo.class.getClassLoader());
                nResult = reply.getInt("int");
                DukptInfo newDI = reply.getParcelable("parcel");
                if (!(pDukptInfo == null || newDI == null)) {
                    pDukptInfo.setKsn(newDI.getKsn());
                    pDukptInfo.setData(newDI.getData());
                }
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Every argument slot is zero or null, so command 328 alone selects the action, and the status
     * is read as in setPinpadMode.
     */
    public int closePinpad() {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(328, 0, null, 0, null, null, null, null);
            if (reply != null) {
                nResult = reply.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * The key length takes the first int slot, where other commands here put a key id or group
     * index. No id is passed, and only a status comes back.
     */
    public int generateRsaKeyPair(int iKeyLen) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(329, iKeyLen, null, 0, null, null, null, null);
            if (reply != null) {
                nResult = reply.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * The key id takes the first int slot, and all other slots are empty.
     */
    public int removeRsaKey(int iKeyId) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(330, iKeyId, null, 0, null, null, null, null);
            if (reply != null) {
                nResult = reply.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * The public key is returned only inside the PinpadResult. A null result covers a null reply,
     * a missing "parcel" entry and both caught exceptions.
     */
    public PinpadResult getRsaPublicKey(int iKeyId) {
        PinpadResult result = null;
        try {
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(331, iKeyId, null, 0, null, null, null, null);
            if (reply != null) {
                reply.setClassLoader(PinpadResult.class.getClassLoader());
                result = reply.getParcelable("parcel");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * No reply is read, and failures are only printed, so the caller gets no status for the
     * padding mode change.
     */
    public void setRsaAlgPaddingMode(String sPaddingMode) {
        try {
            SmartPosServiceHolder.getService().GcSetExtendCtrlI(332, 0, sPaddingMode, 0, null, null, null, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The RSA operations under codes 333 to 337 share one shape: key index in the first int slot,
     * the input block in the byte array slot, and a PinpadResult read from "parcel".
     */
    public PinpadResult encryptByRsaPub(int key_id, byte[] bytData) {
        PinpadResult result = null;
        try {
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(333, key_id, null, 0, null, bytData, null, null);
            if (reply != null) {
                reply.setClassLoader(PinpadResult.class.getClassLoader());
                result = reply.getParcelable("parcel");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    public PinpadResult encryptByRsaPri(int iKeyId, byte[] bytPlainBlock) {
        PinpadResult result = null;
        try {
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(334, iKeyId, null, 0, null, bytPlainBlock, null, null);
            if (reply != null) {
                reply.setClassLoader(PinpadResult.class.getClassLoader());
                result = reply.getParcelable("parcel");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * nIndex fills the same first int slot that the other RSA operations use for their key id.
     */
    public PinpadResult decryptByRsaPub(int nIndex, byte[] bytEncryptedData) {
        PinpadResult result = null;
        try {
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(335, nIndex, null, 0, null, bytEncryptedData, null, null);
            if (reply != null) {
                reply.setClassLoader(PinpadResult.class.getClassLoader());
                result = reply.getParcelable("parcel");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    public PinpadResult decryptByRsaPri(int iKeyId, byte[] bytEncryptedBlock) {
        PinpadResult result = null;
        try {
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(336, iKeyId, null, 0, null, bytEncryptedBlock, null, null);
            if (reply != null) {
                reply.setClassLoader(PinpadResult.class.getClassLoader());
                result = reply.getParcelable("parcel");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    public PinpadResult signData(int iKeyId, byte[] bytData) {
        PinpadResult result = null;
        try {
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(337, iKeyId, null, 0, null, bytData, null, null);
            if (reply != null) {
                reply.setClassLoader(PinpadResult.class.getClassLoader());
                result = reply.getParcelable("parcel");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The signature fills the byte array slot, and the signed data goes in the bundle under
     * "byteArray". This is the reverse of signData, where the data itself takes the byte array
     * slot. The verdict is only the int status read from the reply.
     */
    public int verifySignature(int iKeyId, byte[] bytSignature, byte[] bytData) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle bundle = new Bundle();
            bundle.putByteArray("byteArray", bytData);
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(338, iKeyId, null, 0, null, bytSignature, null, bundle);
            if (reply != null) {
                nResult = reply.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * bytPK is sent as given in the byte array slot. No format or length check happens on this
     * side.
     */
    public int loadRsaKey(int iKeyId, byte[] bytPK) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(339, iKeyId, null, 0, null, bytPK, null, null);
            if (reply != null) {
                nResult = reply.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * The caller's Bundle itself becomes the request bundle, with nothing added, so the caller
     * supplies every key and value sent with command 340. A null config sends no bundle at all.
     */
    public int loadRklKey(Bundle config) {
        int nResult = PosConstants.UNKNOWN_ERR;
        try {
            Bundle reply = SmartPosServiceHolder.getService().GcSetExtendCtrlI(340, 0, null, 0, null, null, null, config);
            if (reply != null) {
                nResult = reply.getInt("int");
            }
        } catch (RemoteException e) {
            nResult = PosConstants.REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (NullPointerException e) {
            nResult = PosConstants.AIDL_NULL_EXCEPTION;
            e.printStackTrace();
        }
        return nResult;
    }

}
