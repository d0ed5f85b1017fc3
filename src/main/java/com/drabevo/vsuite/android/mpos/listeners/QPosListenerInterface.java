/*
 * Receives the card reader's results, which MPosManager forwards here from the SDK on the main
 * thread because its handler runs on the main looper. For scanning, connection, the reader's
 * display, the card number, trades, transaction results and errors, MPosManager calls the method
 * here and, for some of them, one of its own hooks, in the orders noted below. The listener can be
 * replaced at any time through setQposListenerInterface.
 */
package com.drabevo.vsuite.android.mpos.listeners;

import android.bluetooth.BluetoothDevice;

import com.dspread.xpos.QPOSService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * The card reader's results as the app receives them from MPosManager, one method per reader
 * callback. onDoTradeResult also carries the order id MPosManager gives each trade result.
 */
public interface QPosListenerInterface {

    /**
     * MPosManager calls this first, then its onRequestCardSwipe hook.
     */
    void onRequestWaitingUser();

    void onQposIsCardExist(boolean b);

    /**
     * Comes when a scan started by scanBluetooth ends, either after its timeout or when the scan
     * is stopped.
     */
    void onRequestDeviceScanFinished();

    void onQposInfoResult(Hashtable<String, String> hashtable, String s);

    /**
     * Called for every trade result. orderId is a new random UUID string on each call, so no two
     * results share one; only an MCR result also reaches onTradeCompleted, after this.
     */
    void onDoTradeResult(QPOSService.DoTradeResult result, Hashtable<String, String> decodeData, String orderId);

    void onAddKey(boolean arg0);

    void onBluetoothBoardStateResult(boolean arg0);

    void onBluetoothBondFailed();

    void onBluetoothBondTimeout();

    void onBluetoothBonded();

    void onBluetoothBonding();

    void onCbcMacResult(String arg0);

    void onConfirmAmountResult(boolean arg0);

    void onEmvICCExceptionData(String arg0);

    void onEncryptData(String arg0);

    /**
     * The SDK's error is passed on unchanged, with no hook in MPosManager.
     */
    void onError(QPOSService.Error arg0);

    void onGetInputAmountResult(boolean arg0, String arg1);

    void onGetPosComm(int arg0, String arg1, String arg2);

    /**
     * The reader's answer to displayText.
     */
    void onLcdShowCustomDisplay(boolean arg0);

    void onPinKey_TDES_Result(String arg0);

    void onQposDoGetTradeLog(String arg0, String arg1);

    void onQposDoGetTradeLogNum(String arg0);

    void onQposDoTradeLog(boolean arg0);

    void onQposIdResult(Hashtable<String, String> arg0);

    void onQposKsnResult(Hashtable<String, String> arg0);

    void onReadBusinessCardResult(boolean arg0, String arg1);

    void onRequestBatchData(String arg0);

    void onRequestCalculateMac(String arg0);

    void onRequestDisplay(QPOSService.Display arg0);

    void onRequestFinalConfirm();

    void onRequestIsServerConnected();

    /**
     * Passed on from the SDK with no MPosManager hook.
     */
    void onRequestNoQposDetected();

    void onRequestOnlineProcess(String arg0);

    /**
     * MPosManager runs onBluetoothConnected before this.
     */
    void onRequestQposConnected();

    /**
     * MPosManager runs onBluetoothDisconnected before this.
     */
    void onRequestQposDisconnected();

    void onRequestSelectEmvApp(ArrayList<String> arg0);

    void onRequestSetAmount();

    void onRequestSetPin();

    void onRequestSignatureResult(byte[] arg0);

    void onRequestTime();

    void onRequestTransactionLog(String arg0);

    /**
     * Called before MPosManager's onTransactionFinished hook.
     */
    void onRequestTransactionResult(QPOSService.TransactionResult arg0);

    void onRequestUpdateKey(String arg0);

    void onRequestUpdateWorkKeyResult(QPOSService.UpdateInformationResult arg0);

    void onReturnApduResult(boolean arg0, String arg1, int arg2);

    void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> arg0);

    void onReturnCustomConfigResult(boolean arg0, String arg1);

    void onReturnDownloadRsaPublicKey(HashMap<String, String> arg0);

    void onReturnGetEMVListResult(String arg0);

    void onReturnGetPinResult(Hashtable<String, String> arg0);

    void onReturnGetQuickEmvResult(boolean arg0);

    void onReturnNFCApduResult(boolean arg0, String arg1, int arg2);

    void onReturnPowerOffIccResult(boolean arg0);

    void onReturnPowerOffNFCResult(boolean arg0);

    void onReturnPowerOnIccResult(boolean arg0, String arg1, String arg2, int arg3);

    void onReturnPowerOnNFCResult(boolean arg0, String arg1, String arg2, int arg3);

    void onReturnReversalData(String arg0);

    void onReturnSetMasterKeyResult(boolean arg0);

    void onReturnSetSleepTimeResult(boolean arg0);

    void onReturnUpdateEMVRIDResult(boolean arg0);

    void onReturnUpdateEMVResult(boolean arg0);

    void onReturnUpdateIPEKResult(boolean arg0);

    void onReturniccCashBack(Hashtable<String, String> arg0);

    void onSearchMifareCardResult(Hashtable<String, String> arg0);

    void onSetBuzzerResult(boolean arg0);

    void onSetManagementKey(boolean arg0);

    void onSetParamsResult(boolean arg0, Hashtable<String, Object> arg1);

    void onSetSleepModeTime(boolean arg0);

    void onUpdateMasterKeyResult(boolean arg0, Hashtable<String, String> arg1);

    void onUpdatePosFirmwareResult(QPOSService.UpdateInformationResult arg0);

    void onWaitingforData(String arg0);

    void onWriteBusinessCardResult(boolean arg0);

    /**
     * The answer to MPosManager.onGetCardNo, called before the onReturnCardNo hook.
     */
    void onGetCardNoResult(String cardNo);

    /**
     * Called for each reader the SDK reports during a scan, before newBluetoothDeviceFound.
     */
    void onDeviceFound(BluetoothDevice device);
}
