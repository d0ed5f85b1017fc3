package com.drabevo.vsuite.android.mpos.managers;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drabevo.vsuite.android.mpos.R;
import com.drabevo.vsuite.android.mpos.listeners.QPosListenerInterface;
import com.drabevo.vsuite.android.mpos.utils.TRACE;
import com.dspread.xpos.QPOSService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Drives one card reader through the SDK's QPOSService: scanning, connecting, the reader's
 * display and reading the card number. The reader's results arrive on the main thread and go to
 * the QPosListenerInterface and to the hooks below.
 */
public abstract class MPosManager {

    /**
     * sendMsg code that connects to the address given to connectToAddress.
     */
    protected static final int MSG_CONNECT = 1001;
    private static final int CONNECT_TIMEOUT_SECONDS = 25;

    protected QPOSService pos;
    private final Context context;
    private final Handler handler;
    private QPosListenerInterface qPosListenerInterface;
    private String address;

    public MPosManager(Context context, DeviceManager.ConnectionType connectionType) {
        this(context, connectionType, null);
    }

    public MPosManager(Context context, DeviceManager.ConnectionType connectionType, QPosListenerInterface qPosListenerInterface) {
        this.context = context;
        this.qPosListenerInterface = qPosListenerInterface;
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_CONNECT) {
                    pos.connectBluetoothDevice(true, CONNECT_TIMEOUT_SECONDS, address);
                    return true;
                }
                return false;
            }
        });
        pos = DeviceManager.open(connectionType, handler, new PosListener());
    }

    public void setQposListenerInterface(QPosListenerInterface qPosListenerInterface) {
        this.qPosListenerInterface = qPosListenerInterface;
    }

    /**
     * Each reader found is reported to newBluetoothDeviceFound; the scan ends after the timeout
     * or at pos.stopScanQPos2Mode().
     */
    protected void scanBluetooth(int timeoutSeconds) {
        pos.scanQPos2Mode(context, timeoutSeconds);
    }

    /**
     * The reader to connect to on sendMsg(MSG_CONNECT).
     */
    protected void connectToAddress(String address) {
        this.address = address;
    }

    protected void sendMsg(int what) {
        handler.sendEmptyMessage(what);
    }

    protected void disconnectDevice() {
        pos.disconnectBT();
    }

    protected boolean resetQpos() {
        return pos.resetQPOS();
    }

    /**
     * Shows the text on the reader's screen from the given line and column; align indexes
     * QPOSService.LcdModeAlign (0 left, 1 right, 2 centre).
     */
    protected void displayText(int line, int column, int align, String text, int timeoutSeconds) {
        StringBuilder screen = new StringBuilder();
        for (int i = 0; i < line; i++) {
            screen.append('\n');
        }
        for (int i = 0; i < column; i++) {
            screen.append(' ');
        }
        pos.lcdShowCustomDisplay(QPOSService.LcdModeAlign.values()[align], screen.append(text).toString(), timeoutSeconds);
    }

    /**
     * Asks the reader for the card number; it arrives at onReturnCardNo.
     */
    protected void onGetCardNo() {
        pos.getCardNo();
    }

    /**
     * One row per reader found so far, for the device picker: ICON (a drawable id), TITLE
     * ("name(address)") and ADDRESS.
     */
    protected List<Map<String, ?>> generateAdapterData() {
        List<Map<String, ?>> data = new ArrayList<>();
        for (BluetoothDevice device : pos.getDeviceList()) {
            Map<String, Object> item = new HashMap<>();
            item.put("ICON", R.drawable.ic_launcher);
            item.put("TITLE", device.getName() + "(" + device.getAddress() + ")");
            item.put("ADDRESS", device.getAddress());
            data.add(item);
        }
        return data;
    }

    protected abstract void newBluetoothDeviceFound(BluetoothDevice device);

    protected abstract void onBluetoothConnected();

    protected abstract void onBluetoothDisconnected();

    /**
     * The reader waits for the card.
     */
    protected abstract void onRequestCardSwipe();

    protected abstract void onReturnCardNo(String cardNo);

    /**
     * A chip card holds several EMV applications; answer with pos.selectEmvApp(index) or
     * pos.cancelSelectEmvApp(). Chip transactions are not wired to the reader callbacks here.
     */
    protected abstract void onSelectEmvApp(ArrayList<String> appList);

    /**
     * A swiped card's data (DoTradeResult.MCR).
     */
    protected void onTradeCompleted(QPOSService.DoTradeResult result, Hashtable<String, String> decodeData) {
        TRACE.d("Trade completed: " + result);
    }

    protected void onTransactionFinished(QPOSService.TransactionResult transactionResult) {
        TRACE.d("Transaction finished: " + transactionResult);
    }

    /**
     * The EMV kernel's batch data once a chip transaction ends (not wired, as onSelectEmvApp).
     */
    protected void onEMVCompleted(String tlv) {
        TRACE.d("EMV completed");
    }

    private class PosListener implements QPOSService.QPOSServiceListener {

        @Override
        public void onDeviceFound(BluetoothDevice device) {
            qPosListenerInterface.onDeviceFound(device);
            newBluetoothDeviceFound(device);
        }

        @Override
        public void onRequestDeviceScanFinished() {
            qPosListenerInterface.onRequestDeviceScanFinished();
        }

        @Override
        public void onRequestQposConnected() {
            onBluetoothConnected();
            qPosListenerInterface.onRequestQposConnected();
        }

        @Override
        public void onRequestNoQposDetected() {
            qPosListenerInterface.onRequestNoQposDetected();
        }

        @Override
        public void onRequestQposDisconnected() {
            onBluetoothDisconnected();
            qPosListenerInterface.onRequestQposDisconnected();
        }

        @Override
        public void onLcdShowCustomDisplay(boolean shown) {
            qPosListenerInterface.onLcdShowCustomDisplay(shown);
        }

        @Override
        public void onRequestWaitingUser() {
            qPosListenerInterface.onRequestWaitingUser();
            onRequestCardSwipe();
        }

        @Override
        public void onGetCardNoResult(String cardNo) {
            qPosListenerInterface.onGetCardNoResult(cardNo);
            onReturnCardNo(cardNo);
        }

        @Override
        public void onDoTradeResult(QPOSService.DoTradeResult result, Hashtable<String, String> decodeData) {
            qPosListenerInterface.onDoTradeResult(result, decodeData, UUID.randomUUID().toString());
            if (result == QPOSService.DoTradeResult.MCR) {
                onTradeCompleted(result, decodeData);
            }
        }

        @Override
        public void onRequestTransactionResult(QPOSService.TransactionResult result) {
            qPosListenerInterface.onRequestTransactionResult(result);
            onTransactionFinished(result);
        }

        @Override
        public void onError(QPOSService.Error error) {
            qPosListenerInterface.onError(error);
        }
    }
}
