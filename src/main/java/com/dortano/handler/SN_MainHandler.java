/*
 * Runs a single Bluetooth glucose-meter session on the main thread: it sets up the adapter and
 * transport, searches, connects, reconnects, and passes meter results to app callbacks and
 * broadcasts. handleMessage is the hub. The public methods mostly store a callback and then either
 * send a meter command or post a message code through ErrorHandler, which openConnection points at
 * this handler. Three HudTimer threads feed the tick cases that drive search timeout, automatic
 * reconnect, connect timeout and periodic upload. Most state is static and shared, so call initSDK
 * before any other method, and call close to stop the timers and release the connection.
 */
package com.dortano.handler;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.dortano.Impl.SC_BlueToothCallBack;
import com.dortano.Impl.SC_BlueToothSearchCallBack;
import com.dortano.Impl.SC_CmdCallBack;
import com.dortano.Impl.SC_CurrentDataCallBack;
import com.dortano.Impl.SC_DataCallBack;
import com.dortano.Impl.SC_ModifyCodeSetCmdCallBack;
import com.dortano.Impl.SC_TimeSetCmdCallBack;
import com.dortano.bluetooth.AppConfig;
import com.dortano.bluetooth.BluetoothConnectionManager;
import com.dortano.bluetoothle.BleScanner;
import com.dortano.bluetoothle.SN_BluetoothLeConnection;
import com.dortano.bluetoothle.SN_BluetoothLeService;
import com.dortano.command.MeterCommand;
import com.dortano.command.RecordRequest;
import com.dortano.connection.BluetoothConnection;
import com.dortano.connection.ClassicSearcher;
import com.dortano.domain.BloodSugarData;
import com.dortano.domain.BlueToothInfo;
import com.dortano.init.InitializationError;
import com.dortano.protocols.BleProtocol;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.status.SC_BlueToothStatus;
import com.dortano.status.SC_DataStatusUpdate;
import com.dortano.status.SC_MachineStatus;
import com.dortano.sync.SugarDao;
import com.dortano.utils.HudTimer;
import com.dortano.utils.LogUtil;
import com.dortano.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Singleton handler. The static connectionState is changed only by broadcastConnectionState,
 * releaseAll and the device-disconnected case, and every isXxx predicate reads it.
 */
public class SN_MainHandler extends Handler{
	public final static String ACTION_SN_CONNECTION_STATE_CHANGED =
			"SN_mainhandler.ACTION_SN_CONNECTION_STATE_CHANGED";
	public final static String EXTRA_CONNECT_STATUS ="EXTRA_CONNECT_STATUS";
	public final static String ACTION_SN_MC_STATE="SN_mainhandler.ACTION_SN_MC_STATE";
	public final static String EXTRA_MC_STATUS="EXTRA_MC_STATUS";
	public final static String ACTION_SN_ERROR_STATE="SN_mainhandler.ACTION_SN_ERROR_STATE";
	public final static String EXTRA_ERROR_STATUS="EXTRA_ERROR_STATUS";
	private static BluetoothAdapter bluetoothAdapter = null;
	private static boolean bleSupported = false;
	/**
	 * Holds the address of the last device that reached the connected case. While it is non-null,
	 * a lost link or a connect error schedules an automatic reconnect. Starting a search or a user
	 * disconnect sets it back to null.
	 */
	private static String connectedDeviceAddress = null;
	private static boolean autoConnectEnabled = false;
	private static boolean autoSendEnabled = false;
	/**
	 * When set, the 1-second tick posts a connect request (4107) to the saved device.
	 */
	private static boolean reconnectPending = false;
	/**
	 * Arms the 15-tick connect timeout that is checked in the secondTimer tick case.
	 */
	private static boolean connectTimeoutPending = false;
	/**
	 * Compared against secondTimer ticks, not against wall time.
	 */
	private static int searchTimeoutSeconds = 3;
	private static HudTimer autoSendTimer = null;
	private static HudTimer secondTimer = null;
	private static HudTimer syncTimer = null;
	/**
	 * Set true when an upload thread starts. It blocks further sync triggers, and nothing in this
	 * class sets it back to false.
	 */
	public static boolean isUploadBusy=false;
	private static Thread autoSendThread = null;
	private static Thread secondTimerThread = null;
	private static Thread syncThread = null;
	private static ClassicSearcher classicSearcher = null;
	private static BluetoothConnection classicConnection = null;
	private static BleScanner bleScanner = null;
	private static SN_BluetoothLeConnection bleConnection = null;
	private Context context=null;
	public static String IMEI="";
	public static SC_DataCallBack<ArrayList<BloodSugarData>> historyCallBack;
	private NetworkChangeReceiver connectivityReceiver;
	private static SN_MainHandler instance=null;
	 
	/**
	 * Long-lived data listener. It gets results only when no one-shot currentDataCallBack is
	 * waiting, and it alone gets sync data and meter status changes.
	 */
	private static  SC_CurrentDataCallBack<BloodSugarData> registeredDataCallBack=null;
	
	
	/**
	 * One-shot listener that readCurrentTestData sets. It is cleared after the first result.
	 */
	private SC_CurrentDataCallBack<BloodSugarData> currentDataCallBack;
	private SC_BlueToothSearchCallBack<BlueToothInfo> searchCallBack;
	private SC_CmdCallBack clearHistoryCallBack;
	private SC_TimeSetCmdCallBack timeSetCallBack;
	private SC_BlueToothCallBack connectCallBack;
	private SC_ModifyCodeSetCmdCallBack modifyCodeCallBack;
	private static ConnectionState connectionState= ConnectionState.STATE_NON;
	
	private SN_MainHandler() {}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private BluetoothAdapter initBluetoothAdapter() {
	   	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
    		if (AppConfig.protocolVersion.equals(ProtocolVersion.TRIVIDIA_BLE) ||
    				AppConfig.protocolVersion.equals(ProtocolVersion.WL_1)||
                    AppConfig.protocolVersion.equals(ProtocolVersion.WL_WEIXIN_BLE)||
					AppConfig.connectionMode==1) {
    			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        			bleSupported = true;
    			} else {
    				bleSupported = false;    				
    			}
    		} else {
				bleSupported = false;
    		}

			final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
	    	bluetoothAdapter = bluetoothManager.getAdapter();
	   	} else {
			bleSupported = false;
	   		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	   	}
    	
    	return bluetoothAdapter;
    }
    	
    /**
     * Sends the meter error code to app receivers under EXTRA_ERROR_STATUS.
     */
    private void sendErrorBroadcast(int errorState){
   		
    	Intent intent= new Intent(ACTION_SN_ERROR_STATE);
 
    	Bundle bundle =new Bundle();
    	bundle.putInt(EXTRA_ERROR_STATUS, errorState);
		
    	intent.putExtras(bundle);
    	context.sendBroadcast(intent);
   }
    
    /**
     * Starts the three timers first, so their tick messages begin flowing even if creating a
     * connection fails. In connectionMode 1 or 2 both transports are created. Otherwise only the
     * one that bleSupported selects is created. Exceptions are logged and swallowed.
     */
    private  void openConnection(BluetoothAdapter bluetoothAdapter) {		
		try {
			SN_MainHandler.bluetoothAdapter = bluetoothAdapter;
			// From here on, message codes posted through ErrorHandler reach this handler.
			ErrorHandler.setHandler(this);
			startSecondTimer();
			startAutoSendTimer();
			startSyncTimer();		
			if(AppConfig.connectionMode==1||AppConfig.connectionMode==2){
				if (bleConnection == null) {
					bleConnection=SN_BluetoothLeConnection.getBlueToothBleConnection(context);
					bleConnection.initBleApplicationService();
				} else {
					LogUtil.log("SN_MainHandler", "BLEConnection has exsit!");
				}
				if (classicConnection == null) {
					classicConnection = new  BluetoothConnection(context,bluetoothAdapter);
				}
			}else{
				if(bleSupported){
					if (bleConnection == null) {
						bleConnection =SN_BluetoothLeConnection.getBlueToothBleConnection(context);
						bleConnection.initBleApplicationService();
					} else {
						LogUtil.log("SN_MainHandler", "BLEConnection has exsit!");
					}
				}else{
					if (classicConnection == null) {
						classicConnection = new  BluetoothConnection(context,bluetoothAdapter);
					}
				}
			}
		
		} catch (Exception ex) {
			LogUtil.log("SN_MainHandler", "open.Excption: " + ex);
		}

	}
    
    /**
     * The broadcast is sent before connectionState is updated. Code that runs between these two
     * steps still sees the old state.
     */
    private void broadcastConnectionState(ConnectionState state) {
        final Intent intent = new Intent(ACTION_SN_CONNECTION_STATE_CHANGED);
        int status=mapConnectionState(state);
        
        Bundle bundle =new Bundle();
           bundle.putInt(EXTRA_CONNECT_STATUS, status);			
      
           intent.putExtras(bundle);

          context.sendBroadcast(intent);

		connectionState = state;        
    }
    
    /**
     * Public status numbers for the broadcast: SEARCHING 1, PAIRING 2, CONNECTING 3, CONNECTED 4,
     * DISCONNECTING 5, and 0 for anything else, such as STATE_NON.
     */
    private int  mapConnectionState(ConnectionState state){
    	int status=0;
    	switch(state){
    	case STATE_SEARCHING:
    		status=SC_BlueToothStatus.SC_BLUETOOTH_SEARCHING;
    		break;
    	case STATE_PAIRING:
    		status=SC_BlueToothStatus.SC_BLUETOOTH_PAIRING;
    		break;
    	case STATE_CONNECTING:
    		status=SC_BlueToothStatus.SC_BLUETOOTH_CONNECTING;
    		break;
    	case STATE_CONNECTED:
    		status=SC_BlueToothStatus.SC_BLUETOOTH_CONNECTED;
    		break;
    	case STATE_DISCONNECTING:
    		status=SC_BlueToothStatus.SC_BLUETOOTH_DISCONNECTING;
    		break;
    	default:
    		break;
    	}
    	
    	return status;
    }
    
    /**
     * Clears any pending reconnect, arms the search timeout and restarts the 1-second count so it
     * is measured from now. Then it posts the start-search code. Needs the timers started, so
     * initSDK must have run.
     */
    private void restartSearch() {
    	reconnectPending = false;
    	autoConnectEnabled = true;
		secondTimer.setTicks(0);
		ErrorHandler.sendEmpty(4096);    	    	
    }
    
    private void broadcastMcState(int state) {
        final Intent intent = new Intent(ACTION_SN_MC_STATE);
        
        Bundle bundle =new Bundle();
           bundle.putInt(EXTRA_MC_STATUS, state);
      
           intent.putExtras(bundle);

          context.sendBroadcast(intent);

      }
    
    /**
     * Stops all three timers. It then releases only the transport that bleSupported selects: an
     * open link is shut down or disconnected first, and in every case the receiver is unregistered
     * or the GATT connection closed. State returns to STATE_NON without a broadcast.
     */
    private void releaseAll() {
		stopAutoSendTimer();
		stopSecondTimer();
		stopSyncTimer();
		if (isConnected()) {
			if (!bleSupported) {
				if (classicConnection != null) {						
					classicConnection.shutdown();
					classicConnection.unregisterReceiver();
					classicConnection = null;
				}
			} else {
				if (bleConnection != null) {	
					bleConnection.disconnect();
					bleConnection.close();
					bleConnection = null;
				}
			}
		} else {
			if (!bleSupported) {
				if (classicConnection != null) {						
					classicConnection.unregisterReceiver();
					classicConnection = null;
				}
			} else {
				if (bleConnection != null) {					
					bleConnection.close();
					bleConnection = null;
				}
			}
		}
		connectionState= ConnectionState.STATE_NON;		
    }
    /**
     * 16 means success and clears the callback, so it fires at most once per connect request.
     * Other codes, such as the 17 sent on a connect error, leave the callback in place.
     */
    private void notifyConnectFeedback(int status){
    	if (connectCallBack!=null) {
    		connectCallBack.onConnectFeedBack(status);
		}
    	// 16: connected successfully, the callback is no longer needed
    	if (status==SC_BlueToothStatus.SC_BLUETOOTH_CONNECTED_SUCCESS) {
    		connectCallBack=null;
		}
    	
    }
    /**
     * stopSearching runs right before the SEARCHING broadcast, so the state stays SEARCHING. It
     * drops any earlier searcher or scanner before a new one is created.
     */
    private void startSearch() {
		stopSearching();
		broadcastConnectionState(ConnectionState.STATE_SEARCHING); 
		if (bleSupported) {			
			if (bleScanner == null) {				
				bleScanner = new BleScanner(this, bluetoothAdapter);				
			}
			bleScanner.enableScan(true);
		} else {			
			if (classicSearcher == null) {								
				classicSearcher = new ClassicSearcher(context);
			}
			classicSearcher.start();
			// ClassicSearcher is started before discovery so that found devices are picked up from
			// the first result.
			bluetoothAdapter.startDiscovery();
		}
	}
    /**
     * Cancels discovery only while a classic searcher exists. The scanner is stopped only when
     * bleSupported is true. Both references are set to null, so the next search builds fresh ones.
     */
    private void stopSearching() {
		if (classicSearcher != null) {			
			if (bluetoothAdapter.isDiscovering() ) {
				bluetoothAdapter.cancelDiscovery(); 
			} 
			classicSearcher.stop();
			classicSearcher = null;
		}
		if (bleSupported) {			
			if (bleScanner != null) {			
				bleScanner.enableScan(false);
				bleScanner = null;
			}
		}
		broadcastConnectionState(ConnectionState.STATE_NON);
    }
    private void startAutoSendTimer() {
		// The same number, 32768, is the case handleMessage logs as the 200 ms auto-send tick.
		autoSendTimer = new HudTimer(32768);
		autoSendThread = new Thread(autoSendTimer);
		autoSendThread.start();
	}
    /**
     * Stops the timer loop and then interrupts its thread. It does nothing if the timer was never
     * started.
     */
    private void stopAutoSendTimer() {
		if (autoSendThread != null) {		
			if (autoSendTimer != null) {
				autoSendTimer.stop();
			}
			autoSendThread.interrupt();
			autoSendThread = null;
			autoSendTimer = null;
		}
	}
    /**
     * Lazily creates the one shared instance. Every public entry point assumes callers use this
     * instance.
     */
    public static SN_MainHandler getBlueToothInstance(){
    	if (instance==null) {
			instance=new SN_MainHandler();
		}
    	return instance;
    }
    
	private void startSecondTimer() {		
		// 32769 is the case that handles the 1-second tick, covering search timeout, reconnect and
		// connect timeout.
		secondTimer = new HudTimer(32769);
		secondTimerThread = new Thread(secondTimer);
		secondTimerThread.start();
	}
	private void stopSecondTimer() {		
		if (secondTimerThread != null) {		
			if (secondTimer != null) {
				secondTimer.stop();
			}
			secondTimerThread.interrupt();
			secondTimerThread = null;
			secondTimer = null;
		}
	}
	public static boolean isBleState(){
		return bleSupported;
	}
	private void startSyncTimer() {		
		// 32770 is the case that checks whether a background upload should start.
		syncTimer = new HudTimer(32770);
		syncThread = new Thread(syncTimer);
		syncThread.start();
	}
	private void stopSyncTimer() {		
		if (syncThread != null) {		
			if (syncTimer != null) {
				syncTimer.stop();
			}
			syncThread.interrupt();
			syncThread = null;
			syncTimer = null;
		}
	}
	/**
	 * Overrides the transport choice made at init. connectBlueTooth and close call it, and
	 * releaseAll and the handler cases read it.
	 */
	public static void setBleSupported(boolean support){
		bleSupported=support;
	}
	
	public void cancelSearch(){
		ErrorHandler.sendEmpty(4098);//取消搜索
	}
	
	public void clearHistory(SC_CmdCallBack callBack){
		clearHistoryCallBack=callBack;
		MeterCommand.clearHistoryData();//清除历史记录
	}
	
	
	/**
	 * Stops any search, then releases timers and transport, resets the transport flag, and
	 * unregisters the network receiver. unregisterReceiver throws if the receiver was never
	 * registered. That exception, like any other here, is only printed.
	 */
	public void close(){
		try{
			if(isSearching()) stopSearching();
			releaseAll();
			SN_MainHandler.setBleSupported(false);
			context.unregisterReceiver(connectivityReceiver);
		}catch(Exception e){
			System.out.println("Handler close :"+e);
		}
	}
	
	/**
	 * In connectionMode 1 or 2 the protocol is taken from the device MAC, unless WL_1 is fixed.
	 * The protocol and MAC then decide whether the BLE transport is used. Under WL_1 the current
	 * flag is kept. The device is saved so the connect case (4107) can read it back from
	 * BluetoothConnectionManager.
	 */
	public void connectBlueTooth(BluetoothDevice blueToothDevice,SC_BlueToothCallBack connectCallBak){//连接蓝牙设备
		connectCallBack=connectCallBak;
		reconnectPending = false;//重新连接标记	
		if(AppConfig.connectionMode==1||AppConfig.connectionMode==2){
			if(!AppConfig.protocolVersion.equals(ProtocolVersion.WL_1)){
				AppConfig.protocolVersion=ProtocolVersion.parseMacAddress(blueToothDevice.getAddress());
			}
			BleProtocol.setProtocolVersion(AppConfig.protocolVersion);			
		}
		boolean support;
		if(AppConfig.protocolVersion!=ProtocolVersion.WL_1){
			support=ProtocolVersion.paserDeviceType(AppConfig.protocolVersion,blueToothDevice.getAddress());			
			if(!support){
				SN_MainHandler.setBleSupported(false);
			}else{
				SN_MainHandler.setBleSupported(true);
			}
			BluetoothConnectionManager.saveDevice(blueToothDevice,-10,support);	
		}else{
			support=bleSupported;
			BluetoothConnectionManager.saveDevice(blueToothDevice,-10,support);
		}
		
		ErrorHandler.sendEmpty(4107);
	}
	/**
	 * The support flag the caller passes is honored only when BLE is already active. Otherwise the
	 * device is saved as classic.
	 */
	public void connectBlueTooth(BluetoothDevice blueToothDevice,boolean support ,SC_BlueToothCallBack connectCallBak) {
		connectCallBack=connectCallBak;
		reconnectPending = false;//重新连接标记				
		if(isBleState()){
			BluetoothConnectionManager.saveDevice(blueToothDevice,-10, support);
		}else{
			BluetoothConnectionManager.saveDevice(blueToothDevice,-10, false);
		}
		
		ErrorHandler.sendEmpty(4107);
		
	}

	/**
	 * Only posts the disconnect code. The state change and teardown happen in handleMessage.
	 */
	public void disconnectDevice(){
		ErrorHandler.sendEmpty(4103);
	}
	
	@SuppressLint("UseValueOf")
	@Override
	public void	handleMessage(Message msg){
		Bundle bundle;
		switch(msg.what){
		// Clearing the address and the reconnect flag means a fresh search never triggers an
		// automatic reconnect to the old device.
		case 4096://开始搜索
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_START_SEARCH");
			try{
				connectedDeviceAddress = null;
  			    reconnectPending = false;
				startSearch();
			}catch(Exception e){
				System.out.println("Hud_MainMsg MSG_CONNECTION_START_SEARCH:"+e);
			}
			break;
		case 4097:
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_SEARCH_STARTED");			
			ToastUtil.cancel();
			ToastUtil.show(context, "开始搜索设备");
			break;
		case 4098://取消搜索
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_CANCEL_SEARCH");			
			stopSearching();
			ToastUtil.cancel();
			ToastUtil.show(context, "取消搜索");
			break;
		case 4100:
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_SEARCH_FINISH");
			// Acts only while still searching, so a finish that arrives after a connect or a
			// cancel is ignored.
			if (isSearching()) {
				stopSearching();
				if (BluetoothConnectionManager.getDevice() == null) {				
				} else {				
				}				
			}
			break;
		case 4099:
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_SHOW_NEW_DEVICE");		
			// The found device arrives as a Serializable under "msgarg". It is dropped when no
			// search callback is registered.
			bundle = msg.getData();
			 if(bundle != null) {
				 BlueToothInfo blueToothInfo=new BlueToothInfo();
        		 blueToothInfo = (BlueToothInfo)bundle.getSerializable("msgarg");
        		 if (blueToothInfo!=null&&searchCallBack!=null) {
        			 searchCallBack.onBlueToothSeaching(blueToothInfo);	
				}
        	}
			break;
		case 4106:
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_PAIR_FAILED");			
			// A pairing failure tears down the active transport but broadcasts no state change.
			// State stays PAIRING until another case changes it.
			if (!bleSupported) {
				if (classicConnection != null) {
					classicConnection.shutdown();
				}
			} else {
				if (bleConnection != null) {	
					bleConnection.disconnect();
				}
			}
			break;
		case 4105://连接成功
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_START_COM");			
			broadcastConnectionState(ConnectionState.STATE_CONNECTED);		
			// Needs the saved device to be non-null. Recording its address here is what enables
			// automatic reconnect later.
			connectedDeviceAddress = BluetoothConnectionManager.getDevice().getAddress();				
			ToastUtil.cancel();
			ToastUtil.show(context, "已连接 ： " + BluetoothConnectionManager.getDevice().getName());
		
			connectTimeoutPending = false;
			reconnectPending = false;
			notifyConnectFeedback(SC_BlueToothStatus.SC_BLUETOOTH_CONNECTED_SUCCESS);			
			// All three timers restart from zero, so reconnect, sync and auto-send counts begin at
			// the moment of connection.
			autoSendTimer.setTicks(0);
			secondTimer.setTicks(0);
			syncTimer.setTicks(0);
			break;
		case 4107://连接蓝牙设备
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_CONNECT_DEVICE");		
			
			
    		       // Cancels any running search before connecting, because classic discovery and
    		       // BLE scanning are stopped here.
    		       stopSearching();
    		       if (BluetoothConnectionManager.getDevice() == null) {           	   
	    	   			ToastUtil.cancel();
	       			   ToastUtil.show(context, "未找到目标SN MAC地址，请重试!");
	    		   } else {	    
	    			   // The branch depends on BluetoothConnectionManager.isConnected(), not on
	    			   // bleSupported. The first branch does nothing when no classic connection
	    			   // exists.
	    			   if (!BluetoothConnectionManager.isConnected()) {		    				   
    					   if (classicConnection != null) {	    						  
    						   // An unbonded device is paired first. Connecting is left for a
    						   // later connect request.
    						   if (BluetoothConnectionManager.getDevice().getBondState() != BluetoothDevice.BOND_BONDED) {    							   
	    						   broadcastConnectionState(ConnectionState.STATE_PAIRING);
	    						   classicConnection.pairDevice(BluetoothConnectionManager.getDevice());
	    					   } else {
	    						   // CONNECTING is broadcast only when a connect callback is
	    						   // waiting. The callback is cleared after a success, so
	    						   // timer-driven reconnects do not enter CONNECTING. The 15-tick
	    						   // timeout, which needs isConnecting, does not fire for them.
	    						   if(connectCallBack!=null){
	    							   broadcastConnectionState(ConnectionState.STATE_CONNECTING);  
	    						   }	    						   
	    						   if (classicConnection.connect(BluetoothConnectionManager.getDevice())) {		    				
	    						   }
    						   }
    					   }
	    			   } else {
    					   if(connectCallBack!=null){
    						   broadcastConnectionState(ConnectionState.STATE_CONNECTING);   
    					   }	    					 
    					   // Arms the connect timeout and restarts the count. Needs bleConnection
    					   // to be non-null.
    					   connectTimeoutPending = true;
    					   secondTimer.setTicks(0);
    					   if (bleConnection.connect(BluetoothConnectionManager.getDevice().getAddress())) {		        		       
	    		    	   }
		    		   } 
		    	   }
			break;		
		case 4108:
			// Disarms the connect timeout.
			connectTimeoutPending = false;
			if (secondTimer != null) {
				secondTimer.setTicks(0);
			}
			break;
		case 4103://断开连接
		       LogUtil.log("SN_MainHandler", "MSG_CONNECTION_DISCONNECT_DEVICE");
		       // Clearing the address and the reconnect flag afterwards means the disconnect that
		       // follows (4104) closes the transport instead of reconnecting.
		       broadcastConnectionState(ConnectionState.STATE_DISCONNECTING);		       
		       ToastUtil.cancel();
		       ToastUtil.show(context, "断开连接......");
               if (!bleSupported) {
            	   classicConnection.shutdown();	    		          
               } else {
	    	       bleConnection.disconnect();	    		   
		       }
               connectedDeviceAddress = null;
               reconnectPending = false;
			break;
		case 4101:
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_CONNECT_ERROR");	
			// Failure feedback (17) goes out only if a connect or pair was in progress. It does
			// not clear the callback.
			if(isConnecting()) notifyConnectFeedback(SC_BlueToothStatus.SC_BLUETOOTH_CONNECTED_FAILURE);
			if(!bleSupported)
			    classicConnection.shutdown();
			else
			    bleConnection.disconnect();			
			broadcastConnectionState(ConnectionState.STATE_NON);
			// A device that had connected before is retried through the tick case. Otherwise the
			// user only gets a toast.
			if (connectedDeviceAddress != null) {   			
	    			reconnectPending = true;
    			    secondTimer.setTicks(0);    		   
    			} else {    			 
    				ToastUtil.cancel();
    		        ToastUtil.show(context, "连接异常，重新搜索！");
    			}
			break;			
		case 4102:
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_CONNECTED");
			// Classic link is up. Communication must start before the read loop begins.
			classicConnection.startThreads();
			break;
		case 4104:
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_DEVICE_DISCONNECTED");
			// No toast when the state is already idle, for example after a connect error has
			// already reset it.
			if(connectionState!=ConnectionState.STATE_NON){
				ToastUtil.cancel();
   			   ToastUtil.show(context, "SN已断开连接！");
			}
			
			// Unexpected loss of a known device: state is marked DISCONNECTING, the link is torn
			// down, and a reconnect is scheduled. This also makes the isDisconnecting branch below
			// release the receiver or GATT connection.
			if (connectedDeviceAddress != null) {
				LogUtil.log("SN_MainHandler", "MSG_CONNECTION_DEVICE_DISCONNECTED connected_device_address != null");
				connectionState=ConnectionState.STATE_DISCONNECTING;
				if (!bleSupported) {
		        	
		            classicConnection.shutdown();	    		          
		        } else {
			        bleConnection.disconnect();
		    			     
				}
				reconnectPending = true;
			    secondTimer.setTicks(0);
			} 
			// Also true after a user disconnect (4103), which set DISCONNECTING before the link
			// dropped.
			if(isDisconnecting()){
				if (!bleSupported) {				
					classicConnection.unregisterReceiver();
				} else {			
					bleConnection.close();
				}
			}		
			broadcastConnectionState(ConnectionState.STATE_NON);
			break;		
		case 8192:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_SEND_COMMAND:" + msg.getData().getByteArray("msgbuf"));
			break;
		case 8194:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_REQUEST_HUD_VERSION");
			break;
		case 32768:
			if (autoSendTimer != null) {
				int ticks = autoSendTimer.getTicks();
				// While auto-send is on, the count resets once it reaches 1000 ticks.
				if (autoSendEnabled) {
						LogUtil.log("SN_MainHandler", "MSG_TIMER_TICK_200MS." + "autoSend");
						if (ticks >= 1000) {
							autoSendTimer.setTicks(0);
						}
				}
			}
			break;
		case 32769:
			if (secondTimer != null) {
				int ticks = secondTimer.getTicks();
				// Search timeout: with searchTimeoutSeconds 3, the fourth tick (ticks 4 > 3) stops
				// the search when auto-connect is on.
				if (isSearching() && autoConnectEnabled && ticks > searchTimeoutSeconds) {
					LogUtil.log("SN_MainHandler", "MSG_TIMER_TICK_1S." + "AutoConnect");					
					autoConnectEnabled = false;
					stopSearching();	  
					secondTimer.setTicks(0);
				}
				// Retries every fifth tick for up to 3600 ticks. After a reset, a reading of 5 (5
				// % 5 == 0, 5 < 3600) posts a connect request and clears the flag. The next
				// failure has to set the flag again.
				if (reconnectPending && (connectedDeviceAddress != null) && (ticks % 5 == 0) && ticks < 60 * 60) {
					LogUtil.log("SN_MainHandler", "MSG_TIMER_TICK_1S." + "Reconnect");
					ErrorHandler.sendEmpty(4107);
					reconnectPending = false;
					secondTimer.setTicks(0);
				}
				// Fires when ticks > 15, so a reading of 16 while still CONNECTING or PAIRING is
				// treated as a connect error (4101).
				if (connectTimeoutPending && isConnecting() && ticks > 15) {
					LogUtil.log("SN_MainHandler", "MSG_TIMER_TICK_1S." + "Connecting");
					ErrorHandler.sendEmpty(4101);
					connectTimeoutPending = false;
					secondTimer.setTicks(0);
				}
			}
			break;
		case 32770:
			if (syncTimer != null) {
				int ticks = syncTimer.getTicks();
				// Upload needs auth tokens and no upload already running. With a reset count, the
				// first reading of 10 (10 > 9) posts the upload code and restarts the count.
				if(SugarDao.getAuthTokens() !=null &&!isUploadBusy&& ticks>9){
					//启动上传线程，进行数据同步
					syncTimer.setTicks(0);
					ErrorHandler.sendEmpty(8209);
				}
			}
			break;
		case 8197:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_ISCONNECT_COMMAND");
			if (msg.getData().getInt("msgarg") == 1) {				
			}
			break;
		case 8196:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_AUTO_SEND_COMMAND");
			// Toggles auto-send. Enabling it needs a running timer and restarts its count from
			// zero.
			if (autoSendEnabled) {
				autoSendEnabled = false;		
			} else {
				if (autoSendTimer != null) {
					autoSendTimer.setTicks(0);
					autoSendEnabled = true;	
				} 
			}
			break;
		case 8198:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND");
			// Needs a non-null record. A waiting one-shot callback takes priority and is cleared.
			// Otherwise the registered listener receives it. Status 3 follows the result in both
			// cases.
			BloodSugarData sugarData=(BloodSugarData) msg.getData().getSerializable("msgarg");
			LogUtil.log("SN_MainHandler", sugarData.getCreatTime().toLocaleString()+":"+sugarData.getBloodSugarValue()+"温度："
					+sugarData.getTemperature());
			if(currentDataCallBack!=null){
				currentDataCallBack.onReceiveSucess(sugarData);
				currentDataCallBack.onStatusChange(SC_DataStatusUpdate.SC_MC_SEND_SUCCESS);
			    currentDataCallBack=null;				
			}else if (registeredDataCallBack!=null) {
				registeredDataCallBack.onReceiveSucess(sugarData);
				registeredDataCallBack.onStatusChange(SC_DataStatusUpdate.SC_MC_SEND_SUCCESS);
			}
			
			break;
		case 8199:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_HISTROY_RESULT_REQUST_COMMAND");		
			break;
		case 8200:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_TIMER_SET_COMMAND");
			byte[] timeBuf=msg.getData().getByteArray("msgbuf");
		    // Date's year argument counts from 1900, so adding 100 reads the meter's byte as years
		    // after 2000.
		    int	year = (timeBuf[0] & 0xff) + 100;;
			int month = (timeBuf[1] & 0xff) - 1;
			int day = timeBuf[2] & 0xff;
			int hour = timeBuf[3] & 0xff;
			int minute = timeBuf[4] & 0xff;
			Date timeSetResult=new Date(year,month,day,hour,minute);
			
			// The time-set callback is one-shot and is cleared after the meter echoes the time.
			if(timeBuf!=null &&timeSetCallBack!=null){
				timeSetCallBack.onTimeSetCmdFeedback(timeSetResult);//返回时间设置结果
				timeSetCallBack=null;
			}
			
			break;
		case 8201:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_READID_COMMAND");
			
			break;
		case 8202:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND");
			// Result defaults to 0 when absent. The clear-history callback is kept for later
			// calls.
			int clearResult=msg.getData().getInt("msgarg", 0);
			if (clearHistoryCallBack!=null) {
				clearHistoryCallBack.onCmdFeedback(clearResult);
			}
			break;
		case 8203:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_MODIFY_CODE_COMMAND");
			// The modify-code callback is one-shot.
			byte modifyResult=msg.getData().getByte("msgarg", (byte) 0);
			if (modifyCodeCallBack!=null) {
				modifyCodeCallBack.onModifyCodeCmdFeedback(modifyResult);
				modifyCodeCallBack=null;
			}
		
			break;
		case 8204:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND");
			int mcState=msg.getData().getInt("msgarg",0);
			// Meter state 0 broadcasts 255 with listener status 5. State 1 broadcasts 254 with
			// status 4. Any other value is ignored.
			if (mcState==0) {
  			    broadcastMcState(SC_MachineStatus.SC_MC_SHUTTED_DOWN);
  			    if (registeredDataCallBack!=null) {
  			    	registeredDataCallBack.onStatusChange(SC_DataStatusUpdate.SC_MC_SHUTDOWN);
				}
  		    }else if(mcState==1){
  			    broadcastMcState(SC_MachineStatus.SC_MC_SHUTTING_DOWN);
  			    if (registeredDataCallBack!=null) {
  			    	registeredDataCallBack.onStatusChange(SC_DataStatusUpdate.SC_MC_SHUTTINGDOWN);
				}
  		    }
			break;    
			
		case 8205://错误码
			// A missing code reads as 0xff. Code 16 also triggers a disconnect after the
			// broadcast.
			int errorState=msg.getData().getInt("msgarg", 0xff);
			sendErrorBroadcast(errorState);//发送蓝牙端错误码广播
			if(errorState==16){
				ErrorHandler.sendEmpty(4103);
			}
			break;
		case 8206://同步数据
			BloodSugarData syncData=(BloodSugarData) msg.getData().getSerializable("msgarg");
			// A sync record is acknowledged to the meter by its data number only when a listener
			// is registered. Without a listener it is neither delivered nor acknowledged.
			if(registeredDataCallBack!=null){
				registeredDataCallBack.onReceiveSyncData(syncData);
				MeterCommand.sendSyncCommand(syncData.getDataNum());
			}
			break;
		case 8207:
			// Meter states 1 and 2 map one-to-one onto listener statuses 1 and 2.
			broadcastMcState(1);
			if(registeredDataCallBack!=null){
				registeredDataCallBack.onStatusChange(1);
			}
			break;
		case 8208:
			broadcastMcState(SC_MachineStatus.SC_MC_START_TEST);
			if(registeredDataCallBack!=null){
				registeredDataCallBack.onStatusChange(SC_DataStatusUpdate.SC_MC_TESTING);
			}
			break;
		case 8209:
			// The flag is set before the thread starts, so the next sync tick cannot start a
			// second upload.
			isUploadBusy=true;
			new Thread(new UploadTask(this)).start();//启动线程上传数据
			
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters. context is needed by initBluetoothAdapter. The protocol is set before the
	 * adapter is read because it decides BLE support. openConnection comes last, so the timers and
	 * transport see the final adapter and flag. Defaults to protocol WL_WEIXIN.
	 */
	public void initSDK(Context mcontext) {
		this.context = mcontext;
		registeredDataCallBack=null;
		AppConfig.protocolVersion=ProtocolVersion.WL_WEIXIN;
		bluetoothAdapter = initBluetoothAdapter();
		IMEI=((TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE)).getDeviceId();
		SugarDao.init(mcontext);
		
		ComponentName component = new ComponentName(mcontext, SN_BluetoothLeService.class);
		try {
            // Reads AccessKey and SecretKey from the meta-data of SN_BluetoothLeService in the app
            // manifest. If the service is not declared, an InitializationError is thrown.
            ServiceInfo info = mcontext.getPackageManager().getServiceInfo(component, PackageManager.GET_META_DATA);
            AppConfig.accessKey = "" + info.metaData.get("AccessKey");  
            AppConfig.secretKey =  "" + info.metaData.get("SecretKey");
            if(AppConfig.accessKey == null || AppConfig.secretKey == null){
            	throw new InitializationError();
            }
        } catch (PackageManager.NameNotFoundException e) {
        	throw new InitializationError();
        }
		// The network receiver is registered here and unregistered in close.
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		connectivityReceiver = new NetworkChangeReceiver(this);
		context.registerReceiver(connectivityReceiver, intentFilter);
		openConnection(bluetoothAdapter);
		
	}

	/**
	 * Same sequence as the one-argument initSDK, but the caller chooses the protocol.
	 */
	public void initSDK(Context mcontext, ProtocolVersion version) {
		this.context = mcontext;
		registeredDataCallBack=null;
		AppConfig.protocolVersion=version;
		bluetoothAdapter = initBluetoothAdapter();
		IMEI=((TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE)).getDeviceId();
		SugarDao.init(mcontext);
		
		ComponentName component = new ComponentName(mcontext, SN_BluetoothLeService.class);
		try {
            ServiceInfo info = mcontext.getPackageManager().getServiceInfo(component, PackageManager.GET_META_DATA);
            AppConfig.accessKey = "" + info.metaData.get("AccessKey");  
            AppConfig.secretKey =  "" + info.metaData.get("SecretKey");
            if(AppConfig.accessKey == null || AppConfig.secretKey == null){
            	throw new InitializationError();
            }
        } catch (PackageManager.NameNotFoundException e) {
        	throw new InitializationError();
        }
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		connectivityReceiver = new NetworkChangeReceiver(this);
		context.registerReceiver(connectivityReceiver, intentFilter);
		openConnection(bluetoothAdapter);
		
	}
	
	/**
	 * Same sequence with the caller's protocol. bleEnable false forces classic, and it must run
	 * after initBluetoothAdapter, which would otherwise set the flag again.
	 */
	public void initSDK(Context mcontext, ProtocolVersion version,Boolean bleEnable) {
		this.context = mcontext;
		registeredDataCallBack=null;
		AppConfig.protocolVersion=version;
		bluetoothAdapter = initBluetoothAdapter();
		if(!bleEnable){
			bleSupported=false;
		}
		IMEI=((TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE)).getDeviceId();
		SugarDao.init(mcontext);
		
		ComponentName component = new ComponentName(mcontext, SN_BluetoothLeService.class);
		try {
            ServiceInfo info = mcontext.getPackageManager().getServiceInfo(component, PackageManager.GET_META_DATA);
            AppConfig.accessKey = "" + info.metaData.get("AccessKey");  
            AppConfig.secretKey =  "" + info.metaData.get("SecretKey");
            if(AppConfig.accessKey == null || AppConfig.secretKey == null){
            	throw new InitializationError();
            }
        } catch (PackageManager.NameNotFoundException e) {
        	throw new InitializationError();
        }
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		connectivityReceiver = new NetworkChangeReceiver(this);
		context.registerReceiver(connectivityReceiver, intentFilter);
		openConnection(bluetoothAdapter);
		
	}
	/**
	 * Returns false when the device has no Bluetooth adapter.
	 */
	public boolean isBlueToothEnable() {
       if (bluetoothAdapter == null) {
		   return false;
       } else {
    	   if (bluetoothAdapter.isEnabled()) {
    		   return true;
    	   } else {
    		   return false;
    	   }
       }
	}
	public boolean isConnected() {
		if (connectionState==ConnectionState.STATE_CONNECTED) {
			return true;
		}else{
			 return false;
		}
	} 
	/**
	 * PAIRING counts as connecting. This is what lets the connect-error case and the connect
	 * timeout act during pairing.
	 */
	public boolean isConnecting() {
		if ( connectionState==ConnectionState.STATE_CONNECTING||
				connectionState==ConnectionState.STATE_PAIRING) {
			return true;
		}else{
			return false;
		}
	}   
	public boolean isDisconnecting() {
		if (connectionState==ConnectionState.STATE_DISCONNECTING) {
			return true;
		}else{
			return false;
		}
	}
	public boolean isIdleState() {
		if (connectionState==ConnectionState.STATE_NON) {
			return true;
		}else{
			return false;
		}
	}
	public boolean isSearching() {
		if (connectionState== ConnectionState.STATE_SEARCHING) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * For TRIVIDIA_BLE and WL_WEIXIN_BLE no command is sent and the callback is not stored, so it
	 * is never called.
	 */
	public void modifyCode(byte needCorrectCode,SC_ModifyCodeSetCmdCallBack callBack){
		if (AppConfig.protocolVersion.equals(ProtocolVersion.TRIVIDIA_BLE)||AppConfig.protocolVersion.equals(ProtocolVersion.WL_WEIXIN_BLE)) {
			
		}else{
			modifyCodeCallBack=callBack;
			MeterCommand.setCorrectionCode(needCorrectCode);
		}

	}
	
	/**
	 * Stores a one-shot callback and then requests the meter's current result. The answer arrives
	 * in case 8198.
	 */
	public void readCurrentTestData(SC_CurrentDataCallBack<BloodSugarData> callBack){
		currentDataCallBack =callBack;
		MeterCommand.requestCurrentResult();	
	}
	
	/**
	 * Stored in the public static historyCallBack. handleMessage never calls it.
	 */
	public void  readHistoryDatas(SC_DataCallBack<ArrayList<BloodSugarData>> callBack){
		historyCallBack=callBack;
		MeterCommand.requestHistoryResult();
	}
	
	/**
	 * Replaced by any later call, and reset to null by every initSDK.
	 */
	public void registerReceiveBloodSugarData( SC_CurrentDataCallBack<BloodSugarData> callBack){
		registeredDataCallBack=callBack;
	}
	
	public void requestAllRecord(){
		RecordRequest.requestAllRecords();
	}
	
	public void requestFirstRecord(){
		RecordRequest.requestFirstRecord();
	}
	
	public void requestLastRecord(){
		RecordRequest.requestLastRecord();
	}
	
	public void searchAndConnectDeviceWithMacAddress(String macAddress){
	}
	
	/**
	 * Uses a 3-tick search timeout.
	 */
	public void searchBlueToothDevice( SC_BlueToothSearchCallBack<BlueToothInfo> callBack) {
		searchCallBack=callBack;
		searchTimeoutSeconds = 3;//3s
		restartSearch();
	}
	
	public void searchBlueToothDevice( SC_BlueToothSearchCallBack<BlueToothInfo> callBack, int timeoutSeconds) {
		searchCallBack=callBack;
		searchTimeoutSeconds = timeoutSeconds;
		restartSearch();
	}
	/**
	 * For TRIVIDIA_BLE no command is sent and the callback is not stored. Otherwise the callback
	 * waits for the echoed time in case 8200.
	 */
	public void setMCTime( Date  time,SC_TimeSetCmdCallBack callBack){
		if (AppConfig.protocolVersion.equals(ProtocolVersion.TRIVIDIA_BLE)) {
			
		} else {
			timeSetCallBack=callBack;
			MeterCommand.setTime(time);
		}
		
		
	}
	/**
	 * Posts the shutdown-state code before sending the shutdown command to the meter.
	 */
	public void shutDownMC(){
		ErrorHandler.sendEmpty(8204);
		MeterCommand.shutdownMachine();
	}  
	
	
	/**
	 * Goes through the singleton, which is the same instance as this one.
	 */
	public void stopSearch(){
		SN_MainHandler.getBlueToothInstance().stopSearching();
	}
    /**
     * Stops delivery of results, sync data and status changes that no one-shot callback claims.
     */
    public void unRegisterReceiveBloodSugarData(){
    	registeredDataCallBack=null;
	}
	
}
