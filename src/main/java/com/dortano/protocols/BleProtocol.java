/*
 * Sets up GATT characteristics and routes data for the connected meter according to the active
 * ProtocolVersion. configureServices reads the discovered services from the shared
 * SN_BluetoothLeConnection, picks the write characteristic, enables notifications or indications,
 * and for TRIVIDIA_BLE records services in connectionMap. Received bytes go through sendRawByte to
 * the parser for the version, while sendData writes outgoing bytes to a characteristic looked up
 * in connectionMap. configureServices must therefore run after service discovery and before
 * sendData.
 */
package com.dortano.protocols;

import com.dortano.bluetoothle.BleCharacteristic;
import com.dortano.bluetoothle.BleGattService;
import com.dortano.bluetoothle.SN_BluetoothLeConnection;
import com.dortano.command.ProtobufCommand;
import com.dortano.command.SerialCommand;
import com.dortano.protocols.gatt.GattUuids;
import com.dortano.protocols.gatt.ServiceType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleProtocol {

    /**
     * Static, so the value set by the first getInstance or by setProtocolVersion is shared by
     * every caller; configureServices and sendRawByte throw NullPointerException while it is null.
     */
    private static ProtocolVersion protocolVersion = null;
    private static BleProtocol instance = null;

    /**
     * Discovered services by type, used to find the characteristic to write to.
     */
    private static Map<ServiceType, BleGattService> connectionMap = new HashMap<ServiceType, BleGattService>();

    /**
     * 16-bit UUIDs inside the Bluetooth base UUID: FEE7 is the WL_WEIXIN_BLE service, FEC8 its
     * indicated characteristic and FEC7 its write characteristic.
     */
    public static final UUID FEC8_UUID = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    public static final UUID FEE7_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID FEC7_UUID = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    /**
     * FFE0 is the WL_1 service; FFE1 is its notify and read characteristic and the default write
     * target, and FFE2 is the write target for addresses starting with 'C'.
     */
    public static final UUID FFE1_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * UUID.fromString ignores hex case, so this uppercase form still equals the UUID a device
     * reports.
     */
    public static final UUID FFE0_UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805f9b34fb");
    public static final UUID FFE2_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");

    private BleProtocol() {
    }

    private BleProtocol(ProtocolVersion protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    /**
     * The argument only takes effect on the first call; later calls return the existing instance
     * and ignore it, so setProtocolVersion is the way to change the version.
     */
    public static BleProtocol getInstance(ProtocolVersion protocolVersion) {
        if (instance == null) {
            instance = new BleProtocol(protocolVersion);
        }
        return instance;
    }

    /**
     * Does nothing until getInstance has created the instance, so a version set earlier is
     * dropped.
     */
    public static void setProtocolVersion(ProtocolVersion protocolVersion) {
        if (instance != null) {
            BleProtocol.protocolVersion = protocolVersion;
        }
    }

    public void configureServices() {

        // Cleared on every call, so entries from an earlier device never survive; only the
        // TRIVIDIA_BLE branch fills it again, and for the other versions sendData returns false.
        connectionMap.clear();
        List<BleGattService> discoveredServices = null;
        BleGattService discoveredService = null;
        // WL_WEIXIN and unknown ids configure nothing.
        switch (protocolVersion.getId()) {
            case 0x0:

                SN_BluetoothLeConnection ble = SN_BluetoothLeConnection
                        .getBlueToothBleConnection();
                String serviceDeviceAddress = ble.getDeviceAddress();
                discoveredServices = ble.getIBle().getServices(
                        serviceDeviceAddress);

                // Stops at the first FFE0 service; if none is found, no write characteristic is
                // set and startCom is not called.
                for (BleGattService s : discoveredServices) {
                    if (s.getUuid().equals(FFE0_UUID)) {
                        discoveredService = s;
                        BleCharacteristic readCharc = discoveredService.getCharacteristic(FFE1_UUID);
                        BleCharacteristic writeCharc = discoveredService.getCharacteristic(FFE1_UUID);
                        ble.startCom();
                        // An address starting with 'C' writes to FFE2 and only subscribes to FFE1;
                        // any other address writes to FFE1 and also requests an initial read of
                        // it, for example "00:0E:0B:..." takes this branch and "C4:..." the else
                        // branch.
                        if (serviceDeviceAddress.charAt(0) != ('C')) {

                            ble.setWriteCharacteristic(writeCharc);
                            ble.getIBle().enableNotification(
                                    serviceDeviceAddress, readCharc);
                            ble.getIBle().readCharacteristic(
                                    serviceDeviceAddress, readCharc);

                        } else {
                            BleCharacteristic readWriteCharc = discoveredService.getCharacteristic(FFE2_UUID);
                            ble.getIBle().enableNotification(
                                    serviceDeviceAddress, readCharc);
                            ble.setWriteCharacteristic(readWriteCharc);

                        }
                        break;
                    }
                }

                break;

            case 0x1:
                break;
            case 0x2:
                SN_BluetoothLeConnection blueToothBleConnection = SN_BluetoothLeConnection
                        .getBlueToothBleConnection();
                String macAddress = blueToothBleConnection.getDeviceAddress();
                discoveredServices = blueToothBleConnection.getIBle()
                        .getServices(macAddress);

                // This loop has no break, so every matching service is registered, and a later
                // service with the same UUID replaces the earlier map entry.
                for (BleGattService s : discoveredServices) {
                    if (s.getUuid().equals(GattUuids.GLUCOSE_SERVICE)) {
                        discoveredService = s;
                        // Registered so sendData with GLUCOSE can write to the record access
                        // control characteristic, which is indicated just below while the
                        // measurement and context characteristics get notifications.
                        connectionMap.put(ServiceType.GLUCOSE, discoveredService);
                        BleCharacteristic recordAccess = discoveredService.getCharacteristic(GattUuids.RECORD_ACCESS_CONTROL);
                        blueToothBleConnection.startCom();
                        blueToothBleConnection
                                .getIBle().enableIndication(macAddress,
                                        recordAccess);
                        BleCharacteristic measurement = discoveredService.getCharacteristic(GattUuids.GLUCOSE_MEASUREMENT);
                        blueToothBleConnection.getIBle()
                                .enableNotification(macAddress, measurement);
                        BleCharacteristic measurementContext = discoveredService.getCharacteristic(GattUuids.GLUCOSE_MEASUREMENT_CONTEXT);
                        blueToothBleConnection.getIBle()
                                .enableNotification(macAddress, measurementContext);
                    }
                    // CUSTOM_CHAR_1 is compared as a service UUID; the CUSTOM_CHAR_3
                    // characteristic indicated here is also the one sendData writes for
                    // TRIVIDIA_CUSTOM_SERVICE.
                    if (s.getUuid().equals(GattUuids.CUSTOM_CHAR_1)) {
                        discoveredService = s;
                        connectionMap
                                .put(ServiceType.TRIVIDIA_CUSTOM_SERVICE, discoveredService);
                        BleCharacteristic customNotify = discoveredService.getCharacteristic(GattUuids.CUSTOM_CHAR_2);
                        blueToothBleConnection.getIBle()
                                .enableNotification(macAddress, customNotify);
                        BleCharacteristic customWrite = discoveredService.getCharacteristic(GattUuids.CUSTOM_CHAR_3);
                        blueToothBleConnection.getIBle()
                                .enableIndication(macAddress, customWrite);
                    }
                    // Registered without any subscription; sendData finds no write characteristic
                    // for it.
                    if (s.getUuid().equals(GattUuids.DEVICE_INFO_SERVICE)) {
                        discoveredService = s;
                        connectionMap.put(ServiceType.DEVICEINFOMARTION, discoveredService);
                    }
                }
                break;
            case 0x3:
                SN_BluetoothLeConnection bte = SN_BluetoothLeConnection
                        .getBlueToothBleConnection();
                String deviceAddress = bte.getDeviceAddress();
                // With no device address there is nothing to look up, so this version configures
                // nothing.
                if (deviceAddress == null) {
                    break;
                }
                try {
                    discoveredServices = bte.getIBle()
                            .getServices(deviceAddress);

                    for (BleGattService s : discoveredServices) {
                        if (s.getUuid().equals(FEE7_UUID)) {
                            discoveredService = s;
                            BleCharacteristic discoveryChar_FEC8 = discoveredService.getCharacteristic(FEC8_UUID);
                            BleCharacteristic writeChara_FEC7 = discoveredService.getCharacteristic(FEC7_UUID);
                            // Writes go to FEC7 and incoming data arrives by indication on FEC8;
                            // the loop stops at the first FEE7 service.
                            bte.setWriteCharacteristic(writeChara_FEC7);
                            bte.startCom();
                            bte.getIBle()
                                    .enableIndication(deviceAddress,
                                            discoveryChar_FEC8);
                            break;
                        }
                    }
                } catch (Exception ex) {
                    // failures while setting up the service are ignored
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hands one received byte to the parser for the version: SerialCommand for WL_1 and
     * ProtobufCommand for WL_WEIXIN and WL_WEIXIN_BLE, while TRIVIDIA_BLE bytes are not forwarded.
     */
    public void sendRawByte(byte rx) {
        switch (protocolVersion.getId()) {
            case 0x0:
                SerialCommand.feed(rx);
                break;
            case 0x1:
                ProtobufCommand.feed(rx);
                break;
            case 0x2:
                break;
            case 0x3:
                ProtobufCommand.feed(rx);
            default:
                break;
        }
    }

    /**
     * Returns true only when a write request was issued; false if configureServices never
     * registered the service type, if the type has no write characteristic (DEVICEINFOMARTION), or
     * if the request threw.
     */
    public boolean sendData(ServiceType serviceType, byte[] data) {

        BleGattService discoveredService = connectionMap.get(serviceType);
        if (discoveredService == null) {
            return false;
        }
        BleCharacteristic writeCharacteristic = null;
        // Switches on the numeric code: 0 is GLUCOSE, 1 DEVICEINFOMARTION, 2
        // TRIVIDIA_CUSTOM_SERVICE.
        switch (serviceType.getCode()) {
            case 1:

                break;
            case 0:
                writeCharacteristic = discoveredService.getCharacteristic(GattUuids.RECORD_ACCESS_CONTROL);
                break;
            case 2:
                writeCharacteristic = discoveredService.getCharacteristic(GattUuids.CUSTOM_CHAR_3);
                break;
            default:
                break;
        }

        if (writeCharacteristic != null) {
            try {
                writeCharacteristic.setValue(data);
                SN_BluetoothLeConnection blueToothBleConnection = SN_BluetoothLeConnection
                        .getBlueToothBleConnection();
                blueToothBleConnection.getIBle()
                        .writeCharacteristic(blueToothBleConnection.getDeviceAddress(),
                                writeCharacteristic, "");
                // Returned as soon as the request call comes back without throwing.
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

}
