package app.card.reader;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.evsavex.smartpossdk.PosConstants;
import com.evsavex.smartpossdk.entity.PosEmvAid;
import com.evsavex.smartpossdk.entity.PosEmvCapk;
import com.evsavex.smartpossdk.entity.PosEmvExceptionFile;
import com.evsavex.smartpossdk.entity.PosEmvRevocationIPK;
import com.evsavex.smartpossdk.listener.PosEmvCoreListener;

import app.card.GcSmartPos;

import java.util.ArrayList;
import java.util.List;

/**
 * EmvConfigProxy - wrapper around the service's extended control call for EMV
 * configuration and processing.
 *
 * <p>Each method sends one numbered command through {@code GcSetExtendCtrlI}. Methods
 * returning an int give the service's result, {@link PosConstants#UNKNOWN_ERR} when the
 * service returns no bundle, {@link PosConstants#REMOTE_EXCEPTION} on a remote failure and
 * {@link PosConstants#AIDL_NULL_EXCEPTION} when the service is not available.</p>
 */
public class EmvConfigProxy extends BaseCardModule {

    /**
     * Constructs a new EmvConfigProxy instance.
     *
     * @param smartPos the main GcSmartPos instance
     */
    public EmvConfigProxy(GcSmartPos smartPos) {
        super(smartPos);
    }

    /**
     * Initialises the EMV kernel.
     */
    public int init() {
        try {
            // getService() is looked up again for every command. When it returns null, this call
            // throws NullPointerException and the second catch maps it to AIDL_NULL_EXCEPTION.
            // Every method in this class follows the same pattern. A NullPointerException raised
            // anywhere else in the call ends in the same branch, so that code alone does not prove
            // the service was absent.
            Bundle bundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(201, 0, null, 0, null, null, null, null);

            // Bundle.getInt returns 0 when the "int" key is missing. A reply bundle without a
            // result therefore reads the same as a service result of 0. UNKNOWN_ERR comes back
            // only when the reply itself is null.
            return null != bundle ? bundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Adds a single AID entry.
     *
     * @param aid the AID configuration object
     */
    public int addAid(PosEmvAid aid) {
        try {
            Bundle bundle = new Bundle();
            // A single entity is sent under "parcel", lists under "parcel_list" and identifier
            // lists under "string_list". These names must match the keys the service looks up.
            bundle.putParcelable("parcel", aid);

            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(202, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Adds multiple AID entries in a single call.
     *
     * @param aidList the list of AID configurations to add
     */
    public int addAids(ArrayList<PosEmvAid> aidList) {
        try {
            Bundle bundle = new Bundle();
            // A null list is stored under the key as null and still sent. Only the service decides
            // what a null or empty list means.
            bundle.putParcelableArrayList("parcel_list", aidList);

            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(203, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Adds multiple AID entries given as strings.
     *
     * @param aidList list of AIDs to add
     */
    public int addAidStrings(ArrayList<String> aidList) {
        try {
            Bundle bundle = new Bundle();
            // The entries are sent as strings under "string_list", not as PosEmvAid
            // objects.
            bundle.putStringArrayList("string_list", aidList);

            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(204, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Clears all AID entries.
     */
    public int clearAids() {
        try {
            // No arguments or bundle are passed, so the command number alone selects the action.
            Bundle bundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(205, 0, null, 0, null, null, null, null);

            return null != bundle ? bundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Removes a specific AID entry.
     *
     * @param aid the AID to remove
     */
    public int removeAid(String aid) {
        try {
            // The AID travels in the first string slot rather than in a bundle, unlike
            // addAidStrings, which sends a "string_list".
            Bundle bundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(206, 0, aid, 0, "", null, null, null);

            return null != bundle ? bundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Retrieves AID entries.
     *
     * @param bundle query parameters
     * @return list of AID entries, or null on error
     */
    public List<PosEmvAid> getAids(Bundle bundle) {
        // The list starts as null so that both caught exceptions and a null reply fall through to
        // a null return. Failures are only printed.
        List<PosEmvAid> aidList = null;

        try {
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(207, 0, null, 0, null, null, null, bundle);

            if (null != resultBundle) {
                // The class loader has to be set before the first read from the reply. The parcels
                // are written in another process, and without the loader of the SDK entity classes
                // the platform cannot find PosEmvAid to rebuild them.
                resultBundle.setClassLoader(PosEmvAid.class.getClassLoader());
                // The list is also null when the reply has no "parcel_list" key. A null return
                // therefore covers a failed call, a missing reply and a missing key alike. An
                // empty list comes back only when the service sends one.
                aidList = resultBundle.getParcelableArrayList("parcel_list");
            }
        } catch (RemoteException e) {
            // Only the stack trace is printed, and the caller sees the failure as a null list.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return aidList;
    }

    /**
     * Adds a single CAPK.
     *
     * @param capk the CAPK configuration object
     */
    public int addCapk(PosEmvCapk capk) {
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable("parcel", capk);

            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(208, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Adds multiple CAPK entries in a single call.
     *
     * @param capkList the list of CAPK configurations to add
     */
    public int addCapks(ArrayList<PosEmvCapk> capkList) {
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("parcel_list", capkList);

            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(209, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Adds multiple CAPK entries given as strings.
     *
     * @param capkList list of CAPKs to add
     */
    public int addCapkStrings(ArrayList<String> capkList) {
        try {
            Bundle bundle = new Bundle();
            // The entries are sent as strings under "string_list", not as PosEmvCapk
            // objects.
            bundle.putStringArrayList("string_list", capkList);

            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(210, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Clears all CAPK entries.
     */
    public int clearCapks() {
        try {
            Bundle bundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(211, 0, null, 0, null, null, null, null);

            return null != bundle ? bundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Removes a specific CAPK.
     *
     * @param rid the RID
     * @param capkIndex the CAPK index
     */
    public int removeCapk(String rid, String capkIndex) {
        try {
            // The RID goes in the first string slot and the CAPK index in the second. Swapping the
            // two arguments sends a different key pair to the service.
            Bundle bundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(212, 0, rid, 0, capkIndex, null, null, null);

            return null != bundle ? bundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Removes the CAPK entries of a RID.
     *
     * @param rid the RID
     */
    public int removeCapkByRid(String rid) {
        try {
            // This uses the same slots as removeCapk, with the index slot set to an empty string
            // rather than null. removeAid sends the same shape for its AID.
            Bundle bundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(213, 0, rid, 0, "", null, null, null);

            return null != bundle ? bundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Retrieves CAPK entries.
     *
     * @param bundle query parameters
     * @return list of CAPK entries, or null on error
     */
    public List<PosEmvCapk> getCapks(Bundle bundle) {
        List<PosEmvCapk> capkList = null;

        try {
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(214, 0, null, 0, null, null, null, bundle);

            if (null != resultBundle) {
                // The loader is set before reading for the same reason as in getAids. Without it
                // the PosEmvCapk parcels from the service cannot be rebuilt.
                resultBundle.setClassLoader(PosEmvCapk.class.getClassLoader());
                capkList = resultBundle.getParcelableArrayList("parcel_list");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return capkList;
    }

    /**
     * Adds a single exception file entry.
     *
     * @param exceptionFile the exception file configuration object
     */
    public int addExceptionFile(PosEmvExceptionFile exceptionFile) {
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable("parcel", exceptionFile);

            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(215, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Deletes the exception file entries that the bundle names.
     *
     * @param bundle the bundle naming the exception files to delete
     */
    public int deleteExceptionFiles(Bundle bundle) {
        try {
            // The caller's bundle is passed through unchanged, so it must already hold the keys
            // that command 216 reads. addAids and addCapks instead build their own bundles under
            // "parcel_list".
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(216, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Retrieves exception file entries.
     *
     * @param bundle query parameters
     * @return list of exception file entries, or null on error
     */
    public List<PosEmvExceptionFile> getExceptionFiles(Bundle bundle) {
        List<PosEmvExceptionFile> exceptionFileList = null;

        try {
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(217, 0, null, 0, null, null, null, bundle);

            if (null != resultBundle) {
                // The loader is set first so that the PosEmvExceptionFile parcels can be rebuilt
                // when the list is read.
                resultBundle.setClassLoader(PosEmvExceptionFile.class.getClassLoader());
                exceptionFileList = resultBundle.getParcelableArrayList("parcel_list");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return exceptionFileList;
    }

    /**
     * Adds a single revocation key.
     *
     * @param revocationKey the revocation key configuration object
     */
    public int addRevocationKey(PosEmvRevocationIPK revocationKey) {
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable("parcel", revocationKey);

            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(218, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Deletes the revocation keys that the bundle names.
     *
     * @param bundle the bundle naming the revocation keys to delete
     */
    public int deleteRevocationKeys(Bundle bundle) {
        try {
            // As in deleteExceptionFiles, the bundle is sent as given, and the caller decides its
            // keys and contents.
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(219, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Retrieves revocation key entries.
     *
     * @param bundle query parameters
     * @return list of revocation key entries, or null on error
     */
    public List<PosEmvRevocationIPK> getRevocationKeys(Bundle bundle) {
        List<PosEmvRevocationIPK> revocationKeyList = null;

        try {
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(220, 0, null, 0, null, null, null, bundle);

            if (null != resultBundle) {
                // The loader is set first so that the PosEmvRevocationIPK parcels can be rebuilt
                // when the list is read.
                resultBundle.setClassLoader(PosEmvRevocationIPK.class.getClassLoader());
                revocationKeyList = resultBundle.getParcelableArrayList("parcel_list");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return revocationKeyList;
    }

    /**
     * Sets the terminal parameters of a type.
     *
     * @param type the parameter type identifier
     * @param bundle bundle containing the values
     */
    public int setTerminal(int type, Bundle bundle) {
        try {
            // The type travels in the integer slot next to the command number. getTerminal,
            // setDrl, deleteDrl and getDrl send the same shape under commands 222 to
            // 225 and differ only in that number.
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(221, type, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Reads the terminal parameters of a type into the bundle.
     *
     * @param type the parameter type identifier
     * @param bundle bundle containing the values
     */
    public int getTerminal(int type, Bundle bundle) {
        try {
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(222, type, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Sets the DRL parameters of a type.
     *
     * @param type the parameter type identifier
     * @param bundle bundle containing the values
     */
    public int setDrl(int type, Bundle bundle) {
        try {
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(223, type, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Deletes the DRL parameters of a type.
     *
     * @param type the parameter type identifier
     * @param bundle bundle containing the values
     */
    public int deleteDrl(int type, Bundle bundle) {
        try {
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(224, type, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Reads the DRL parameters of a type into the bundle.
     *
     * @param type the parameter type identifier
     * @param bundle bundle containing the values
     */
    public int getDrl(int type, Bundle bundle) {
        try {
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(225, type, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Sets service parameters.
     *
     * @param bundle bundle containing the values
     */
    public int setService(Bundle bundle) {
        try {
            // Commands 226 to 234 all pass 0 in the integer slot and differ only in command number
            // and bundle contents. Sending a bundle to the wrong method therefore reaches a
            // different command without any local check.
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(226, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Deletes service parameters.
     *
     * @param bundle bundle containing the values
     */
    public int deleteService(Bundle bundle) {
        try {
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(227, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Reads service parameters into the bundle.
     *
     * @param bundle bundle containing the values
     */
    public int getService(Bundle bundle) {
        try {
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(228, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Sets dynamic transaction parameters.
     *
     * @param bundle bundle containing the values
     */
    public int setDynamicTransParam(Bundle bundle) {
        try {
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(229, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Deletes dynamic transaction parameters.
     *
     * @param bundle bundle containing the values
     */
    public int deleteDynamicTransParam(Bundle bundle) {
        try {
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(230, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Reads dynamic transaction parameters into the bundle.
     *
     * @param bundle bundle containing the values
     */
    public int getDynamicTransParam(Bundle bundle) {
        try {
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(231, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Sets store data.
     *
     * @param bundle bundle containing the values
     */
    public int setStoreData(Bundle bundle) {
        try {
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(232, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Deletes store data.
     *
     * @param bundle bundle containing the values
     */
    public int deleteStoreData(Bundle bundle) {
        try {
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(233, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Reads store data into the bundle.
     *
     * @param bundle bundle containing the values
     */
    public int getStoreData(Bundle bundle) {
        try {
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(234, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Retrieves the checksum of the EMV configuration.
     *
     * @param type the parameter type identifier
     * @return the parameter value, or null on error
     */
    public String getCheckSum(int type) {
        String result = null;

        try {
            // The value is read under "string". Bundle.getString returns null when that key is
            // missing, so null covers a missing value as well as a failed call.
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(235, type, null, 0, null, null, null, null);

            if (null != resultBundle) {
                result = resultBundle.getString("string");
            }
        } catch (RemoteException e) {
            // The failure is printed and the method falls through to return null.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Retrieves the EMV kernel version.
     *
     * @param type the parameter type identifier
     * @return the parameter value, or null on error
     */
    public String getVersion(int type) {
        String result = null;

        try {
            // This has the same shape as getCheckSum but uses command 236. Both return null on
            // any failure.
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(236, type, null, 0, null, null, null, null);

            if (null != resultBundle) {
                result = resultBundle.getString("string");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sets TLV (Tag-Length-Value) data.
     *
     * @param tlvData the TLV-formatted data bytes
     */
    public int setTlvData(byte[] tlvData) {
        try {
            // The TLV bytes travel in the byte-array slot, not in a bundle. Nothing here checks
            // their format before sending.
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(237, 0, null, 0, null, tlvData, null, null);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Retrieves a single EMV tag value.
     *
     * @param tag the tag identifier
     * @return the tag value, or null on error
     */
    public String getTagValue(String tag) {
        String result = null;

        try {
            // A single tag travels in the first string slot, whereas getTagValues uses the
            // string-array slot.
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(238, 0, tag, 0, null, null, null, null);

            if (null != resultBundle) {
                result = resultBundle.getString("string");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Retrieves multiple EMV tag values.
     *
     * @param tags array of tag identifiers to query
     * @return the tag values, or null on error
     */
    public String getTagValues(String[] tags) {
        String result = null;

        try {
            // All requested tags come back together as one string under "string", not as one entry
            // per tag. Splitting that string is left to the caller.
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(239, 0, null, 0, null, null, tags, null);

            if (null != resultBundle) {
                result = resultBundle.getString("string");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Starts an EMV transaction.
     *
     * <p>When a listener is given, its binder is put into the bundle under "ibinder";
     * a new bundle is created if none was passed.</p>
     *
     * @param bundle bundle containing transaction parameters
     * @param listener callback for EMV events
     */
    public int startTransaction(Bundle bundle, PosEmvCoreListener listener) {
        if (listener != null) {
            if (null == bundle) {
                // A bundle is created only when there is a listener to carry. Without a listener,
                // the given bundle is sent as it is, even when it is null.
                bundle = new Bundle();
            }

            try {
                // The listener must also be an IInterface, as an AIDL stub is, because only its
                // binder is sent to the service. Any other implementation throws
                // ClassCastException, which is not caught here and reaches the caller. The binder
                // is written into the caller's own bundle. It stays there under "ibinder" after
                // this method returns, and it replaces any earlier "ibinder" entry.
                bundle.putBinder("ibinder", ((IInterface) listener).asBinder());
            } catch (NullPointerException e) {
                e.printStackTrace();
                // This return happens before command 240 is sent, so no processing starts when the
                // binder cannot be obtained.
                return PosConstants.AIDL_NULL_EXCEPTION;
            }
        }

        try {
            // Command 240 is sent once the optional listener binder is in place. Its result is
            // mapped the same way as in the other int-returning methods.
            Bundle resultBundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(240, 0, null, 0, null, null, null, bundle);

            return null != resultBundle ? resultBundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Stops the running EMV transaction.
     */
    public int stopTransaction() {
        try {
            // The result is read under "int" like the other results, so a reply without that key
            // reads as 0.
            Bundle bundle = SmartPosServiceHolder.getService().GcSetExtendCtrlI(241, 0, null, 0, null, null, null, null);

            return null != bundle ? bundle.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }

    /**
     * Sends a selection to the EMV process.
     *
     * @param index the selected option index
     */
    public void setSelectResponse(int index) {
        try {
            // The index travels in the integer slot that the setTyped methods use for the type.
            // The reply is discarded and failures are only printed, so the caller gets no sign of
            // whether the selection arrived.
            SmartPosServiceHolder.getService().GcSetExtendCtrlI(242, index, null, 0, null, null, null, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the card information response to the EMV process (command 243).
     *
     * @param bundle the card information
     */
    public void setCardInfoResponse(Bundle bundle) {
        try {
            // As with setSelectResponse, the reply to command 243 is discarded and errors appear
            // only in the log. Commands 244 and 245 below behave the same way.
            SmartPosServiceHolder.getService().GcSetExtendCtrlI(243, 0, null, 0, null, null, null, bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the PIN response to the EMV process (command 244).
     *
     * @param bundle the PIN response
     */
    public void setPinResponse(Bundle bundle) {
        try {
            SmartPosServiceHolder.getService().GcSetExtendCtrlI(244, 0, null, 0, null, null, null, bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the online response to the EMV process (command 245).
     *
     * @param bundle the online response
     */
    public void setOnlineResponse(Bundle bundle) {
        try {
            SmartPosServiceHolder.getService().GcSetExtendCtrlI(245, 0, null, 0, null, null, null, bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
