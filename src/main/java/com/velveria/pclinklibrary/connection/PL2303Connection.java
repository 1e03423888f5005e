/*
 * Wraps a Prolific PL2303 USB-serial driver as a meter connection that sends commands one byte at
 * a time with pauses and reads replies until an exact length or a timeout. Construction finds the
 * USB device or throws. connect() starts a ConnectThread whose run() waits for the driver, applies
 * the baud rate and reports STATE_CONNECTED. send and receive check the interrupt flag and the
 * port under the object lock, then call that thread object's write and read on the caller's own
 * thread. Read and write errors are logged and become a null result or an early return rather than
 * propagating; the state lives in mState and is posted to the Handler when one was given.
 */
package com.velveria.pclinklibrary.connection;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.velveria.pclinklibrary.exceptions.CommunicationTimeoutException;
import com.velveria.pclinklibrary.exceptions.InterruptSerialPortThreadException;
import com.velveria.pclinklibrary.exceptions.MeterCmdWrongException;
import com.velveria.pclinklibrary.exceptions.NotConnectSerialPortException;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tw.com.prolific.driver.pl2303.PL2303Driver;

public class PL2303Connection extends AbstractConnection implements IPL2303Connection{
    public static final int PL2303_CONNECT_TIMEOUT = 10000;
    // LOG_TAG
    private static final String TAG = "PL2303Connection";
    // For USB usage
    private static final String ACTION_USB_PERMISSION = "com.velveria.pclinklibrary.USB_PERMISSION";
    // Constants that indicate the current connection state (message for handler)
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_CONNECTED_BY_LISTEN_MODE = 4;
    public static final int STATE_PL2303_NULL_EXCEPTION = 5;
    // For connection usage
    private String mBaudRate;
    /**
     * After construction it is changed only through the synchronized setState, so it matches the
     * last state message sent to the Handler.
     */
    private int mState;
    private ConnectThread mConnectThread;

    /**
     * Once set true by setInterrupt, send and receive throw InterruptSerialPortThreadException and
     * the read and write loops stop, until it is set false again.
     */
    private boolean mInterrupted;

    // ex. android.content.Context
    private final Context mContext;

    //PL2303
    private PL2303Driver mSerial;

    /**
     * Null when built with the one-argument constructor, in which case setState posts nothing.
     */
    private final Handler mHandler;

    /**
     * Constructor. Prepares a new PL2303 serial connection.
     *
     * @param context The UI Activity Context
     * @param handler A Handler to send messages back to the UI Activity
     * or Service
     */
    public PL2303Connection(Context context, Handler handler){
        this.setTxOneByteDelayInMillis(50); // One byte delay
        this.setTxCommandDelayInMillis(100); // Command delay
        this.setRxTimeoutInMillis(5000); // Receive timeout
        this.setRetryTimes(3); // Retry times

        mSerial = new PL2303Driver((UsbManager) context
                .getSystemService(Context.USB_SERVICE), context,
                        ACTION_USB_PERMISSION);

        // If the driver is not already connected and enumerate finds no device, construction fails
        // with NotConnectSerialPortException before any field below is set.
        if (!mSerial.isConnected()) {
            if (!mSerial.enumerate()) {
                throw new NotConnectSerialPortException();
            }
        }

        this.mContext = context;
        this.mHandler = handler;
        this.mState = STATE_NONE;
    }

    /**
     * Variant without a Handler: it also applies a baud rate at once, but send and receive still
     * need connect() because they require a ConnectThread.
     */
    public PL2303Connection(Context context){
        this.setTxOneByteDelayInMillis(50); // One byte delay
        this.setTxCommandDelayInMillis(100); // Command delay
        this.setRxTimeoutInMillis(5000); // Receive timeout
        this.setRetryTimes(3); // Retry times

        mSerial = new PL2303Driver((UsbManager) context
                .getSystemService(Context.USB_SERVICE), context,
                ACTION_USB_PERMISSION);

        if (!mSerial.isConnected()) {
            if (!mSerial.enumerate()) {
                throw new NotConnectSerialPortException();
            }
        }

        // Initial baud rate when this instance is created.
        if(mSerial.isConnected()){
            PL2303Driver.BaudRate baudrate = PL2303Driver.BaudRate.B9600; // Default baud
            // mBaudRate cannot have been set yet at this point, so this always resolves to B9600;
            // the same switch in ConnectThread.run uses a later setBaudRate.
            switch(mBaudRate == null ? 9600 : Integer.valueOf(mBaudRate)){
                case 115200:
                    baudrate = PL2303Driver.BaudRate.B115200;
                    break;
                case 19200:
                    baudrate = PL2303Driver.BaudRate.B19200;
                    break;
                case 9600:
                    baudrate = PL2303Driver.BaudRate.B9600;
                    break;
                default:
                    baudrate = PL2303Driver.BaudRate.B9600;
                    break;
            }
            mSerial.InitByBaudRate(baudrate);
        }

        this.mContext = context;
        this.mHandler = null;
        this.mState = STATE_NONE;
    }

    /**
     * Start the connect thread, which sets the baud rate and then reports
     * STATE_CONNECTED. After disconnect() the port is gone: a new connection is needed.
     */
    public synchronized void connect() {
        Log.d(TAG, "connect");

        if (mSerial == null) {
            throw new NotConnectSerialPortException();
        }

        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        // Each call starts a new thread that applies the baud rate again, and send and receive
        // then use only this newest thread object.
        mConnectThread = new ConnectThread();
        mConnectThread.start();
    }

    /**
     * Stop all threads
     */
    public synchronized void disconnect() {
        Log.d(TAG, "disconnect");

        // The driver is ended before the reference is cleared; afterwards connect throws, and send
        // and receive throw NotConnectSerialPortException.
        if (mSerial != null) {
            if (mSerial.isConnected()) {
                mSerial.end();
            }
            mSerial = null;
        }

        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        setState(STATE_NONE);
    }

    /**
     * Takes effect only if called before connect(), since ConnectThread.run reads it once;
     * "115200", "19200" and "9600" are matched, any other number falls back to 9600, and a
     * non-numeric string makes Integer.valueOf throw NumberFormatException in run.
     */
    public void setBaudRate(String baudrate) {
        mBaudRate = baudrate;
    }

    /**
     * Set the current state of the serial connection
     *
     * @param state An integer defining the current connection state
     */
    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + this.mState + " -> " + state);
        this.mState = state;

        // The message uses what=1, arg1 = new state and arg2 = -1; reaching STATE_CONNECTED, for
        // example, sends (1, 3, -1).
        if(mHandler != null){
            // Give the new state to the Handler so the UI Activity can update
            mHandler.obtainMessage(1, state, -1).sendToTarget();
        }
    }

    /**
     * Return the current connection state.
     */
    public synchronized int getState() {
        return mState;
    }

    /**
     * Not synchronized; the read and write loops check the flag on each pass, so setting it true
     * ends a running read with a null result.
     */
    public void  setInterrupt(boolean flag){
        mInterrupted = flag;
        Log.d(TAG, "interrupt() " + this.mInterrupted + " -> " + flag);
    }

    public boolean isInterrupted(){
        Log.d(TAG, "interrupt() " + this.mInterrupted + " -> " + mInterrupted);
        return mInterrupted;
    }

    @Override
    public int[] receive(int rxCmdLength){
        ConnectThread connectThread;
        // The checks and the snapshot of mConnectThread are taken under the lock, but the read
        // runs outside it, so a read that waits up to the receive timeout does not block
        // synchronized calls such as disconnect.
        synchronized (this) {
            if(mInterrupted){
                throw new InterruptSerialPortThreadException();
            }
            if (mSerial == null || !mSerial.isConnected() || mConnectThread == null) {
                throw new NotConnectSerialPortException();
            }
            connectThread = mConnectThread;
        }
        connectThread.setContext(mContext);
        // Returns null rather than throwing when the read times out, gets the wrong length, is
        // interrupted or loses the port.
        return connectThread.read(rxCmdLength);
    }

    @Override
    public int[] receive2(int rxCmdLength) {
        return receive(rxCmdLength); // Currently, return receive
    }

    @Override
    public void send(int[] txCmd){
        ConnectThread connectThread;
        synchronized (this) {
            if(mInterrupted){
                throw new InterruptSerialPortThreadException();
            }
            if (mSerial == null || !mSerial.isConnected() || mConnectThread == null) {
                throw new NotConnectSerialPortException();
            }
            connectThread = mConnectThread;
            connectThread.setContext(mContext);
        }
        // Like read, the write swallows interrupt and disconnect errors, so the caller cannot tell
        // from here whether every byte went out.
        connectThread.write(txCmd);
    }

    /**
     * It calls show() directly, so the context and thread it runs on must be able to display a
     * dialog.
     */
    public void showAlertDialog(Context context, String Msg) {
        new AlertDialog.Builder(context)
        .setMessage(Msg)
        .setPositiveButton(android.R.string.ok, null)
        .show();
    }

    /**
     * This thread waits for the serial port, sets its baud rate and does
     * the reads and writes of the connection.
     */
    private class ConnectThread extends Thread {
        private Context context;

        public ConnectThread() {
            Log.d(TAG, "create ConnectedThread");
        }

        // Keeps only the first context given
        public void setContext(Context context){
            if(this.context == null) { // to get only one time
                this.context = context;
            }
        }

        public int[] read(int rxCmdLength) {
            Log.i(TAG, "Start Receive connected InputStream.");

            int[] rxCmd = null;
            try {
                List<Integer> rxCmdList = new ArrayList<Integer>();
                byte[] rbuf;

                // Start a timer and set timeout if no data received
                long startReceiveInMillis = System.currentTimeMillis();

                // Each pass reads whatever is waiting, up to 512 bytes, and appends it to
                // rxCmdList; the loop ends on an exact length match, a timeout, or the interrupt
                // flag.
                while (!mInterrupted) {
                    if(mSerial != null && mSerial.isConnected()){
                        rbuf = new byte[512];
                    }else {
                        // A missing or unconnected driver here returns null at once instead of
                        // going through the handlers below.
                        return null;
                    }

                    if (mInterrupted) {
                        throw new InterruptSerialPortThreadException();
                    }

                    if (mSerial == null) {
                        throw new NotConnectSerialPortException();
                    }

                    if (!mSerial.isConnected()) {
                        throw new NotConnectSerialPortException();
                    }

                    int len = mSerial.read(rbuf);

                    for (int i = 0; i < len; i++) {
                        // Masking with 0xff turns a signed byte such as -1 into 255.
                        int twoCompl = rbuf[i] & 0xff;
                        rxCmdList.add(twoCompl);
                    }

                    // Get time while receiving data
                    long endReceiveInMillis = System.currentTimeMillis();

                    // Only an exact total counts: with rxCmdLength 8, chunks of 5 then 3 return 8
                    // values, but chunks of 5 then 5 reach 10 and never match, so the loop runs to
                    // the timeout; an rxCmdLength of 0 never matches because of the size > 0 test.
                    if (rxCmdList.size() > 0 && rxCmdList.size() == rxCmdLength) {
                        rxCmd = changeRxCmdListToArray(rxCmdList);
                        break;
                    }

                    // After the default 5000 ms, partial or excess data becomes
                    // MeterCmdWrongException and no data becomes CommunicationTimeoutException;
                    // both are caught below, so the caller only sees null.
                    if (endReceiveInMillis - startReceiveInMillis > getRxTimeoutInMillis()) {
                        if(rxCmdList.size() > 0 && rxCmdList.size() != rxCmdLength){
                            rxCmd = changeRxCmdListToArray(rxCmdList);
                            throw new MeterCmdWrongException("the return command length is not correct," +
                                    " command length: " + rxCmdList.size() + ", return rxCmd: " + MeterCmdService.convertToHexString(rxCmd));
                        }else {
                            throw new CommunicationTimeoutException();
                        }
                    }
                }

            } catch (InterruptSerialPortThreadException e){
                rxCmd = null;
                Log.e(TAG, "serial object is interrupt", e);
            } catch (CommunicationTimeoutException e) {
                rxCmd = null;
                Log.e(TAG, "receive time out, and retry", e);
            } catch (NotConnectSerialPortException e) {
                rxCmd = null;
                Log.e(TAG, "serial object is null", e);
            }catch (MeterCmdWrongException e) {
                rxCmd = null;
                Log.e(TAG, "the return command length error, and retry", e);
            }

            return rxCmd;
        }

        /**
         * Write to the connected OutStream.
         *
         * @param inBuffer
         *            The bytes to write
         */
        public void write(int[] inBuffer) {
            // With the defaults, a 5-byte command takes at least 3×50 + 100 + 5×50 + 100 = 600 ms:
            // three drain reads 50 ms apart, a 100 ms pause, one byte every 50 ms, then another
            // 100 ms pause.
            try {
                byte[] buffer = MeterCmdService.intArrayToByteArray(inBuffer);

                Log.i(TAG, "clean buffer in InputStream before write data.");
                for (int j = 0; j < 3; j++) { // Read 3 times to drain the input buffer.
                    if (mInterrupted) {
                        throw new InterruptSerialPortThreadException();
                    }
                    if(mSerial == null) {
                        throw new NotConnectSerialPortException();
                    }
                    if(!mSerial.isConnected()) {
                        throw new NotConnectSerialPortException();
                    }
                    mSerial.read(new byte[512]);
                    Thread.sleep(getTxOneByteDelayInMillis());
                }
                Thread.sleep(getTxCommandDelayInMillis()); // Sleep some ticks

                byte[] tmp = new byte[1];
                Log.i(TAG, "Start write data to connected OutStream.");

                // An interrupt or lost port stops this loop midway, leaving only part of the
                // command sent.
                for (int i = 0; i < buffer.length; i++) {
                    tmp[0] = buffer[i];

                    if (mInterrupted) {
                        throw new InterruptSerialPortThreadException();
                    }

                    if(mSerial == null) {
                        throw new NotConnectSerialPortException();
                    }

                    if(!mSerial.isConnected()) {
                        throw new NotConnectSerialPortException();
                    }

                    mSerial.write(tmp);
                    // Delay between bytes
                    Thread.sleep(getTxOneByteDelayInMillis());
                }
                Log.i(TAG, "Send txCmd: " +  MeterCmdService.convertToHexString(buffer));
                Thread.sleep(getTxCommandDelayInMillis()); // Sleep some ticks
            } catch (InterruptSerialPortThreadException e){
                Log.e(TAG, "Serial port is interrupt", e);
            } catch (InterruptedException e){
                Log.e(TAG, "Exception during thread sleep", e);
            } catch (NotConnectSerialPortException e){
                Log.e(TAG, "Serial object is null", e);
            }
        }

        public void cancel() {
        }

        /**
         * Runs on the new thread: it waits until the driver reports connected, applies the baud
         * rate from mBaudRate and only then posts STATE_CONNECTED, so that message means the baud
         * rate is already set.
         */
        @Override
        public void run() {
            // Wait for connection idle.
            while(!mSerial.isConnected()){
            }

            PL2303Driver.BaudRate baudrate = PL2303Driver.BaudRate.B9600;
            switch(mBaudRate == null ? 9600 : Integer.valueOf(mBaudRate)){
                case 115200:
                    baudrate = PL2303Driver.BaudRate.B115200;
                    break;
                case 19200:
                    baudrate = PL2303Driver.BaudRate.B19200;
                    break;
                case 9600:
                    baudrate = PL2303Driver.BaudRate.B9600;
                    break;
                default:
                    baudrate = PL2303Driver.BaudRate.B9600;
                    break;
            }

            mSerial.InitByBaudRate(baudrate);

            // To set STATE_CONNECTED at this place that means the connection is established!
            setState(STATE_CONNECTED);
        }

        /**
         * Copies the boxed values in list order into a new int array of the same size.
         */
        private int[] changeRxCmdListToArray(List<Integer> rxCmdList){
            int[] rxCmd = new int[rxCmdList.size()];

            Iterator<Integer> iterator = rxCmdList.iterator();
            for (int i = 0, j = rxCmd.length; i < j;i++) {
                rxCmd[i] = iterator.next();
            }

            return rxCmd;
        }
    }
}
