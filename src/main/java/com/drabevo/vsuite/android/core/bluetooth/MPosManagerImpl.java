/*
 * Drives a QPOS card reader for a FlowActivity. It lists discovered Bluetooth readers in a dialog,
 * connects to the one the user picks, reads the card and hands the result to the activity's view
 * model. The base MPosManager calls the protected overrides, and the QPosListenerInterface
 * callbacks reach this object once it is registered as the listener. The flow is
 * showConnectableDevices, then onRequestQposConnected, which resets the reader and asks for the
 * card number, then onReturnCardNo or onDoTradeResult, which pass data on and call closeService.
 * Hand-offs and wait dialogs happen only when the Context is a FlowActivity.
 */
package com.drabevo.vsuite.android.core.bluetooth;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.view.activity.FlowActivity;
import com.drabevo.vsuite.android.mpos.listeners.QPosListenerInterface;
import com.drabevo.vsuite.android.mpos.managers.DeviceManager;
import com.drabevo.vsuite.android.mpos.managers.MPosManager;
import com.drabevo.vsuite.android.mpos.utils.TRACE;
import com.dspread.xpos.QPOSService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MPosManagerImpl extends MPosManager implements QPosListenerInterface {

    /**
     * Used to build dialogs and read strings. Every hand-off to the activity first checks whether
     * this is a FlowActivity.
     */
    private Context context;
    private ListView appListView;
    /**
     * The EMV application picker. dismissDialog closes it and sets it to null, so repeated dismiss
     * calls do nothing.
     */
    private Dialog dialog;
    /**
     * One builder is reused by every showConnectableDevices call, and each call sets its icon,
     * title, buttons, adapter and cancel listener again.
     */
    AlertDialog.Builder builderSingle;
    /**
     * The device list shared by the picker dialog and refreshAdapter. Whether it exists yet
     * decides whether refreshAdapter opens the picker or only adds rows to it.
     */
    private CustomListViewAdapter m_Adapter;
    /**
     * Starts as an empty dialog built in the constructor, so isShowing and dismiss can be called
     * before any picker exists. showConnectableDevices replaces it with the dialog it shows.
     */
    private AlertDialog alert;
    /**
     * Registers this instance as the reader listener, so the interface callbacks below receive
     * reader events.
     */
    public MPosManagerImpl(Context context, DeviceManager.ConnectionType connectionType) {
        super(context, connectionType);
        this.context = context;
        builderSingle = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        alert = builderSingle.create();
        setQposListenerInterface(this);
    }

    /**
     * The given listener goes to the base class, and this constructor does not register this
     * instance, so its interface callbacks are not set up here.
     */
    public MPosManagerImpl(Context context, DeviceManager.ConnectionType connectionType, QPosListenerInterface qPosListenerInterface) {
        super(context, connectionType, qPosListenerInterface);
        builderSingle = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        alert = builderSingle.create();
        this.context = context;
    }

    @Override
    protected void onGetCardNo() {
        super.onGetCardNo();
    }

    /**
     * Closes any open picker and the device list, then shows the card's application names in list
     * order. Tapping row i calls selectEmvApp(i), so the array must keep appList's order. Cancel
     * calls cancelSelectEmvApp instead.
     */
    @Override
    protected void onSelectEmvApp(ArrayList<String> appList) {
        dismissDialog();
        alert.dismiss();
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.emv_app_dialog);
        dialog.setTitle(R.string.please_select_app);
        final String appNames[];
        int appCount = appList.size();
        appNames = new String[appCount];
        for (int i = 0; i < appCount; i++) {
            TRACE.d("i=" + i + "," + appList.get(i));
            appNames[i] = appList.get(i);
        }

        appListView = dialog.findViewById(R.id.appList);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, appNames);
        appListView.setAdapter(adapter);
        appListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {
                pos.selectEmvApp(position);
                TRACE.d("position = " + position);
                dismissDialog();
            }
        });

        // The cancel button id comes from the mpos module's R class, while the layout id comes
        // from core's R.
        View cancelButton = dialog
                .findViewById(com.drabevo.vsuite.android.mpos.R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pos.cancelSelectEmvApp();
                dismissDialog();
            }
        });
        dialog.show();
    }


    @Override
    protected void onRequestCardSwipe() {
        TRACE.i("OnRequestCardSwipe");
    }


    /**
     * Each discovery event rebuilds the row data through generateAdapterData; the device argument
     * itself is not read.
     */
    @Override
    protected void newBluetoothDeviceFound(BluetoothDevice device) {
        refreshAdapter();
    }

    @Override
    protected void onBluetoothConnected() {
        TRACE.i("OnBluetoothDeviceConnected");
    }

    /**
     * The base class handles the result first, then any open EMV picker is closed.
     */
    @Override
    protected void onTransactionFinished(QPOSService.TransactionResult transactionResult) {
        super.onTransactionFinished(transactionResult);
        dismissDialog();
    }

    @Override
    protected void onTradeCompleted(QPOSService.DoTradeResult result, Hashtable<String, String> decodeData) {
        // The base class handles the result first, then any open EMV picker is closed.
        super.onTradeCompleted(result, decodeData);
        dismissDialog();
    }

    @Override
    protected void onEMVCompleted(String tlv) {
        super.onEMVCompleted(tlv);
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * An empty number asks for the card number again through onGetCardNo instead of finishing.
     * Otherwise the number is stored under both panMask and maskedPAN, with an empty pinBlock and
     * a fixed expiry, in a table that goes to captureFromExternalDevice. onCaptureExternalComplete
     * then runs with an empty pin block, and the reader connection is torn down whether or not the
     * context was a FlowActivity.
     */
    @Override
    protected void onReturnCardNo(String cardNo) {
        if (cardNo.isEmpty()) {
            onGetCardNo();
            return;
        }
        dismissDialog();
        TRACE.d("Card number received");
        if(context instanceof FlowActivity){
            Hashtable<String, String> decodeData = new Hashtable<>();
            decodeData.put("panMask",cardNo);
            decodeData.put("maskedPAN",cardNo);
            decodeData.put("pinBlock", "");
            decodeData.put("expiryDate","9912");

            FlowActivity flowActivity = (FlowActivity) context;
            // The capture must come before onCaptureExternalComplete so the view model already
            // holds the card data when the step completes.
            flowActivity.getViewModel().captureFromExternalDevice(decodeData);
            flowActivity.onCaptureExternalComplete("");
        }
        closeService();
    }

    /**
     * Shows the reader picker. Choosing a row connects to that row's ADDRESS, sends MSG_CONNECT,
     * shows a wait dialog and stops scanning. The connection outcome then arrives in
     * onRequestQposConnected. Cancelling, by button or back press, calls decStepPointer on the
     * activity's view model.
     */
    public void showConnectableDevices(){
        builderSingle.setIcon(R.drawable.ic_launcher);
        builderSingle.setTitle("Select One Name:-");
        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        // An empty adapter lets the picker open before any reader has been found, and
        // refreshAdapter fills it as devices appear.
        if (m_Adapter == null) {
            m_Adapter = new CustomListViewAdapter(context, new ArrayList<Map<String, ?>>());
        }
        builderSingle.setAdapter(m_Adapter,  new DialogInterface.OnClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Rows are maps. ADDRESS is what connectToAddress receives, and getView reads ICON
                // and TITLE.
                Map<String, String> selectedRow = (Map<String, String>) m_Adapter.getItem(which);
                connectToAddress(selectedRow.get("ADDRESS"));
                sendMsg(MSG_CONNECT);
                if(context instanceof FlowActivity) {
                    FlowActivity activity = (FlowActivity) context;
                    activity.showWaitDialog("Setting up device", "Preparing device for card swipe...");
                }
                pos.stopScanQPos2Mode();
            }
        });
        builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(context instanceof FlowActivity){
                    FlowActivity activity = (FlowActivity) context;
                    activity.getViewModel().decStepPointer();
                }
            }
        });

         // show() returns the new dialog, which is kept in alert. Outside taps are ignored, but
         // back still cancels and so runs the cancel listener above.
         alert = builderSingle.show();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(true);
    }

    /**
     * On the first call there is no adapter, so it is built straight from the generated list
     * without addItem's filtering, the placeholder alert is dismissed if showing, and the picker
     * opens. Later calls pass each row through addItem. For example, if three rows are generated
     * and two of their addresses are already listed, at most the third is added, and only if its
     * title passes the filter.
     */
    private void refreshAdapter(){
        List<Map<String, ?>> list = generateAdapterData();
        if(m_Adapter == null){
            m_Adapter = new CustomListViewAdapter(context, list);
            if(alert.isShowing()){
                alert.dismiss();
            }
            showConnectableDevices();
        }
        else{
            for (Map<String, ?> aData : list) {
                m_Adapter.addItem(aData);
            }
        }
    }

    @Override
    public void onRequestWaitingUser() {
        TRACE.d("Card Swipe: Waiting for a user action");
    }

    @Override
    public void onQposIsCardExist(boolean cardExists) {
        TRACE.d("Does QPOS card Exist? " + cardExists);
    }

    @Override
    public void onRequestDeviceScanFinished() {
        TRACE.d("onRequestDeviceScanFinished: Device scan finished");
    }

    @Override
    public void onQposInfoResult(Hashtable<String, String> hashtable, String s) {
        TRACE.d("onQPOSInfoResult: " + s);
    }

    /**
     * Routes each trade result. NONE and BAD_SWIPE poll again with doCheckCard, ICC starts EMV
     * processing, and MCR passes the swipe data with its pinBlock to the activity and then tears
     * down the connection. NOT_ICC, NFC_DECLINED and NO_RESPONSE are only logged, and any other
     * result is ignored.
     */
    @Override
    public void onDoTradeResult(QPOSService.DoTradeResult result, Hashtable<String, String> decodeData, String orderId) {
        if (result == QPOSService.DoTradeResult.NONE) {
            TRACE.d(context.getString(R.string.no_card_detected));
            pos.doCheckCard();
        } else if (result == QPOSService.DoTradeResult.ICC) {
            TRACE.d("Icc card inserted");
            TRACE.d("EMV ICC Start");
            pos.doEmvApp(QPOSService.EmvOption.START);
        } else if (result == QPOSService.DoTradeResult.NOT_ICC) {
            TRACE.d(context.getString(R.string.card_inserted));
        } else if (result == QPOSService.DoTradeResult.BAD_SWIPE) {
            TRACE.d(context.getString(R.string.bad_swipe));
            pos.doCheckCard();
        }
        else if (result == QPOSService.DoTradeResult.MCR) {
            TRACE.d(String.format(Locale.getDefault(), "Result: %s", result));
            if(context instanceof FlowActivity){
                FlowActivity flowActivity = (FlowActivity) context;
                flowActivity.getViewModel().captureFromExternalDevice(decodeData);
                // The capture runs before completion so the view model holds the swipe data when
                // the step finishes.
                flowActivity.onCaptureExternalComplete(decodeData.get("pinBlock"));
            }
            // Called even when the context is not a FlowActivity, so a swipe always ends the
            // session.
            closeService();
        } else if (result == QPOSService.DoTradeResult.NFC_DECLINED) {
            TRACE.d(context.getString(R.string.transaction_declined));
        } else if (result == QPOSService.DoTradeResult.NO_RESPONSE) {
            TRACE.d(context.getString(R.string.card_no_response));
        }
    }

    @Override
    public void onAddKey(boolean arg0) {

    }

    @Override
    public void onBluetoothBoardStateResult(boolean arg0) {

    }

    @Override
    public void onBluetoothBondFailed() {

    }

    @Override
    public void onBluetoothBondTimeout() {

    }

    @Override
    public void onBluetoothBonded() {

    }

    @Override
    public void onBluetoothBonding() {

    }

    @Override
    protected void onBluetoothDisconnected() {

    }

    @Override
    public void onCbcMacResult(String arg0) {

    }

    @Override
    public void onConfirmAmountResult(boolean arg0) {

    }

    @Override
    public void onEmvICCExceptionData(String arg0) {

    }

    @Override
    public void onEncryptData(String arg0) {

    }

    @Override
    public void onError(QPOSService.Error arg0) {

    }

    @Override
    public void onGetInputAmountResult(boolean arg0, String arg1) {

    }

    @Override
    public void onGetPosComm(int arg0, String arg1, String arg2) {

    }

    @Override
    public void onLcdShowCustomDisplay(boolean arg0) {

    }

    @Override
    public void onPinKey_TDES_Result(String arg0) {

    }

    @Override
    public void onQposDoGetTradeLog(String arg0, String arg1) {

    }

    @Override
    public void onQposDoGetTradeLogNum(String arg0) {

    }

    @Override
    public void onQposDoTradeLog(boolean arg0) {

    }

    @Override
    public void onQposIdResult(Hashtable<String, String> arg0) {

    }

    @Override
    public void onQposKsnResult(Hashtable<String, String> arg0) {

    }

    @Override
    public void onReadBusinessCardResult(boolean arg0, String arg1) {

    }

    @Override
    public void onRequestBatchData(String arg0) {

    }

    @Override
    public void onRequestCalculateMac(String arg0) {

    }

    @Override
    public void onRequestDisplay(QPOSService.Display arg0) {

    }

    @Override
    public void onRequestFinalConfirm() {

    }

    @Override
    public void onRequestIsServerConnected() {

    }

    @Override
    public void onRequestNoQposDetected() {

    }

    @Override
    public void onRequestOnlineProcess(String arg0) {

    }

    /**
     * Shows a message on the reader, then schedules a reset at 100 ms and the card-number request
     * at 1000 ms, both measured from now, so the reset runs about 900 ms before the request.
     * Without a FlowActivity nothing is scheduled.
     */
    @Override
    public void onRequestQposConnected() {
        TRACE.d("QPOS Device Connected");
        if(context instanceof FlowActivity){
            FlowActivity activity = (FlowActivity) context;
            displayText(0, 0, 0, "Device Connected", 10);
            resetQposDevice();
            doPerformTransaction(activity);
        }
    }

    /**
     * A new Handler binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread. The wait dialog is shown in the same posted task, after the
     * request.
     */
    private void doPerformTransaction(final FlowActivity activity) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onGetCardNo();
                activity.showWaitDialog("Device connected", "Please scan your card");
            }
        }, 1000);
    }

    /**
     * The reset's result is logged and not checked, so the card request goes ahead either way.
     */
    private void resetQposDevice() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TRACE.i("Starting reset device");
                TRACE.i("Device reset completed with " + resetQpos());
            }
        }, 100);
    }

    @Override
    public void onRequestQposDisconnected() {

    }

    @Override
    public void onRequestSelectEmvApp(ArrayList<String> arg0) {

    }

    @Override
    public void onRequestSetAmount() {

    }

    @Override
    public void onRequestSetPin() {

    }

    @Override
    public void onRequestSignatureResult(byte[] arg0) {

    }

    @Override
    public void onRequestTime() {

    }

    @Override
    public void onRequestTransactionLog(String arg0) {

    }

    @Override
    public void onRequestTransactionResult(QPOSService.TransactionResult arg0) {

    }

    @Override
    public void onRequestUpdateKey(String arg0) {

    }

    @Override
    public void onRequestUpdateWorkKeyResult(QPOSService.UpdateInformationResult arg0) {

    }

    @Override
    public void onReturnApduResult(boolean arg0, String arg1, int arg2) {

    }

    @Override
    public void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> arg0) {

    }

    @Override
    public void onReturnCustomConfigResult(boolean arg0, String arg1) {

    }

    @Override
    public void onReturnDownloadRsaPublicKey(HashMap<String, String> arg0) {

    }

    @Override
    public void onReturnGetEMVListResult(String arg0) {

    }

    @Override
    public void onReturnGetPinResult(Hashtable<String, String> arg0) {

    }

    @Override
    public void onReturnGetQuickEmvResult(boolean arg0) {

    }

    @Override
    public void onReturnNFCApduResult(boolean arg0, String arg1, int arg2) {

    }

    @Override
    public void onReturnPowerOffIccResult(boolean arg0) {

    }

    @Override
    public void onReturnPowerOffNFCResult(boolean arg0) {

    }

    @Override
    public void onReturnPowerOnIccResult(boolean arg0, String arg1, String arg2, int arg3) {

    }

    @Override
    public void onReturnPowerOnNFCResult(boolean arg0, String arg1, String arg2, int arg3) {

    }

    @Override
    public void onReturnReversalData(String arg0) {

    }

    @Override
    public void onReturnSetMasterKeyResult(boolean arg0) {

    }

    @Override
    public void onReturnSetSleepTimeResult(boolean arg0) {

    }

    @Override
    public void onReturnUpdateEMVRIDResult(boolean arg0) {

    }

    @Override
    public void onReturnUpdateEMVResult(boolean arg0) {

    }

    @Override
    public void onReturnUpdateIPEKResult(boolean arg0) {

    }

    @Override
    public void onReturniccCashBack(Hashtable<String, String> arg0) {

    }

    @Override
    public void onSearchMifareCardResult(Hashtable<String, String> arg0) {

    }

    @Override
    public void onSetBuzzerResult(boolean arg0) {

    }

    @Override
    public void onSetManagementKey(boolean arg0) {

    }

    @Override
    public void onSetParamsResult(boolean arg0, Hashtable<String, Object> arg1) {

    }

    @Override
    public void onSetSleepModeTime(boolean arg0) {

    }

    @Override
    public void onUpdateMasterKeyResult(boolean arg0, Hashtable<String, String> arg1) {

    }

    @Override
    public void onUpdatePosFirmwareResult(QPOSService.UpdateInformationResult arg0) {

    }

    @Override
    public void onWaitingforData(String arg0) {

    }

    @Override
    public void onWriteBusinessCardResult(boolean arg0) {

    }

    /**
     * Only logs. The card number itself is handled in onReturnCardNo.
     */
    @Override
    public void onGetCardNoResult(String cardNo) {
        TRACE.d("Card number result received");
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        TRACE.d("Bluetooth device found: " + device.getName());
    }

    /**
     * Runs teardown on a new thread so the caller is not blocked. The steps run in order: clear
     * the Bluetooth buffer, then unregisterBoardCast, unregisterBlue and disconnectDevice. An
     * exception skips the remaining steps and is swallowed.
     */
    public void closeService() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TRACE.i("Start disconnecting services");
                    pos.clearBluetoothBuffer();
                    TRACE.i("Cleared Bluetooth Buffer");
                    pos.unregisterBoardCast();
                    TRACE.i("Unregistered Broadcast Service");
                    pos.unregisterBlue();
                    TRACE.i("Unregistered bluetooth service");
                    disconnectDevice();
                    TRACE.i("Start disconnecting services");
                }catch (Exception ignored){}
            }
        }).start();
    }

    /**
     * Backs the reader picker. Each row is a map keyed by ADDRESS, TITLE and ICON.
     */
    private class CustomListViewAdapter extends BaseAdapter {
        private List<Map<String, ?>> m_DataList;
        private LayoutInflater m_Inflater;

        public CustomListViewAdapter(Context context, List<Map<String, ?>> data) {
            m_DataList = data;
            m_Inflater = LayoutInflater.from(context);
        }

        /**
         * Leaves m_DataList null, so getCount and addItem cannot be used afterwards.
         */
        public void clearData() {
            m_DataList.clear();
            m_DataList = null;
        }

        /**
         * Returns early if an item's ADDRESS, compared as a string, matches one already listed.
         * Otherwise the item is added only when TITLE is Audio or Serial Port, or starts with
         * MPOS. For example, a title of MPOS-1234 is added but Headset is dropped, and items
         * without a TITLE are dropped too. notifyDataSetChanged runs only when a row is actually
         * added.
         */
        @SuppressWarnings("unchecked")
        public void addItem(Map<String, ?> item) {
            Iterator<Map<String, ?>> iter = m_DataList.iterator();
            while (iter.hasNext()) {
                Map<String, Object> listedItem = (Map<String, Object>) iter.next();
                if (TextUtils.equals(listedItem.get("ADDRESS").toString(), item.get("ADDRESS").toString())) {
                    return;
                }
            }
            if(item.containsKey("TITLE"))
                if(item.get("TITLE").equals("Audio") || item.get("TITLE").equals("Serial Port")
                        || item.get("TITLE").toString().startsWith("MPOS")) {
                    m_DataList.add(item);
                    notifyDataSetChanged();
                }
        }

        @Override
        public int getCount() {
            return m_DataList.size();
        }

        @Override
        public Object getItem(int position) {
            return m_DataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids follow list order.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is given and inflates a new one only otherwise.
            if (convertView == null) {
                convertView = m_Inflater.inflate(com.drabevo.vsuite.android.mpos.R.layout.bt_qpos_item, null);
            }
            ImageView icon = convertView.findViewById(com.drabevo.vsuite.android.mpos.R.id.item_iv_icon);
            TextView label = convertView.findViewById(com.drabevo.vsuite.android.mpos.R.id.item_tv_lable);
            Map<String, ?> map = m_DataList.get(position);
            // ICON must hold an Integer drawable resource id, because this cast unboxes it.
            int resID = (Integer) map.get("ICON");
            String title = (String) map.get("TITLE");
            icon.setBackgroundResource(resID);
            label.setText(title);
            return convertView;
        }
    }
}
