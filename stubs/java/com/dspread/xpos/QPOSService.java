/*
 * Stands in for the dspread card reader SDK's com.dspread.xpos.QPOSService (QPOS readers over
 * Bluetooth), which has no Maven Central package. Only the members the mpos module and
 * MPosManagerImpl call are here. It plays one magstripe reader: a scan finds it as "MPOS-0001"
 * (02:00:00:00:00:01); once connected, a read hands back the card number in the system property
 * "qpos.standin.cardNo" (with no number set no card is presented and the read times out).
 * Results reach the listener through the handler given to initListener, as the SDK's do.
 */
package com.dspread.xpos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QPOSService {

    public enum CommunicationMode { BLUETOOTH }

    public enum DoTradeResult { NONE, MCR, ICC, NOT_ICC, BAD_SWIPE, NO_RESPONSE, NFC_DECLINED }

    public enum TransactionResult { NOT_ICC }

    public enum EmvOption { START }

    public enum Error { TIMEOUT, CMD_NOT_AVAILABLE }

    public enum LcdModeAlign { LCD_MODE_ALIGNLEFT, LCD_MODE_ALIGNRIGHT, LCD_MODE_ALIGNCENTER }

    // This reader never asks for a display message and takes no key or firmware updates.
    public enum Display { }

    public enum UpdateInformationResult { }

    public interface QPOSServiceListener {
        void onDeviceFound(BluetoothDevice device);

        void onRequestDeviceScanFinished();

        void onRequestQposConnected();

        void onRequestNoQposDetected();

        void onRequestQposDisconnected();

        void onLcdShowCustomDisplay(boolean shown);

        void onRequestWaitingUser();

        void onGetCardNoResult(String cardNo);

        void onDoTradeResult(DoTradeResult result, Hashtable<String, String> decodeData);

        void onRequestTransactionResult(TransactionResult result);

        void onError(Error error);
    }

    private static final String READER_NAME = "MPOS-0001";
    private static final String READER_ADDRESS = "02:00:00:00:00:01";
    private static final String CARD_NO_PROPERTY = "qpos.standin.cardNo";
    private static final long CARD_TIMEOUT_MS = 30000;

    private final List<BluetoothDevice> devices = new CopyOnWriteArrayList<>();
    private Handler handler;
    private QPOSServiceListener listener;
    private volatile boolean scanning;
    private volatile boolean connected;

    public static QPOSService getInstance(CommunicationMode mode) {
        return new QPOSService();
    }

    public void initListener(Handler handler, QPOSServiceListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public void scanQPos2Mode(Context context, long seconds) {
        scanning = true;
        handler.post(() -> {
            if (!scanning) {
                return;
            }
            BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(READER_ADDRESS);
            advertiseName(reader);
            if (!devices.contains(reader)) {
                devices.add(reader);
            }
            listener.onDeviceFound(reader);
        });
        handler.postDelayed(this::stopScanQPos2Mode, seconds * 1000);
    }

    public void stopScanQPos2Mode() {
        if (scanning) {
            scanning = false;
            handler.post(listener::onRequestDeviceScanFinished);
        }
    }

    public List<BluetoothDevice> getDeviceList() {
        return new ArrayList<>(devices);
    }

    public void connectBluetoothDevice(boolean autoConnect, int timeoutSeconds, String address) {
        if (READER_ADDRESS.equals(address)) {
            connected = true;
            handler.post(listener::onRequestQposConnected);
        } else {
            handler.post(listener::onRequestNoQposDetected);
        }
    }

    public void disconnectBT() {
        if (connected) {
            connected = false;
            handler.post(listener::onRequestQposDisconnected);
        }
    }

    public boolean resetQPOS() {
        return connected;
    }

    public void lcdShowCustomDisplay(LcdModeAlign align, String text, int timeoutSeconds) {
        final boolean shown = connected;
        handler.post(() -> listener.onLcdShowCustomDisplay(shown));
    }

    public void getCardNo() {
        handler.post(listener::onRequestWaitingUser);
        final String cardNo = presentedCard();
        if (TextUtils.isEmpty(cardNo)) {
            handler.postDelayed(() -> listener.onError(Error.TIMEOUT), CARD_TIMEOUT_MS);
        } else {
            handler.post(() -> listener.onGetCardNoResult(cardNo));
        }
    }

    /** The card is swiped: the SDK reports it with its PAN masked as first 6 and last 4 digits. */
    public void doCheckCard() {
        String cardNo = presentedCard();
        final Hashtable<String, String> decodeData = new Hashtable<>();
        if (TextUtils.isEmpty(cardNo)) {
            handler.postDelayed(() -> listener.onDoTradeResult(DoTradeResult.NONE, decodeData), CARD_TIMEOUT_MS);
        } else {
            decodeData.put("maskedPAN", cardNo.replaceAll("(?<=.{6}).(?=.{4})", "X"));
            decodeData.put("pinBlock", "");
            handler.post(() -> listener.onDoTradeResult(DoTradeResult.MCR, decodeData));
        }
    }

    /** A magstripe reader has no chip slot. */
    public void doEmvApp(EmvOption option) {
        handler.post(() -> listener.onRequestTransactionResult(TransactionResult.NOT_ICC));
    }

    /** No EMV application choice is ever pending on this reader. */
    public void selectEmvApp(int index) {
        handler.post(() -> listener.onError(Error.CMD_NOT_AVAILABLE));
    }

    public void cancelSelectEmvApp() {
        handler.post(() -> listener.onError(Error.CMD_NOT_AVAILABLE));
    }

    // The stand-in buffers no Bluetooth data and registers no broadcast receiver.
    public void clearBluetoothBuffer() {
    }

    public void unregisterBoardCast() {
    }

    public void unregisterBlue() {
        scanning = false;
    }

    private static String presentedCard() {
        return System.getProperty(CARD_NO_PROPERTY);
    }

    /**
     * A real reader advertises its name over the air. In the Robolectric host a device's name
     * lives in its shadow, so the stand-in sets it there; elsewhere it stays unnamed.
     */
    private static void advertiseName(BluetoothDevice device) {
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, device);
            shadow.getClass().getMethod("setName", String.class).invoke(shadow, READER_NAME);
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
