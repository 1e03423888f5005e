/*
 * Protocol variants with numeric ids, plus helpers that infer a variant from the first three
 * octets of a Bluetooth MAC address and check whether an address belongs to a given variant.
 */
package com.dortano.protocols;

public enum ProtocolVersion {
    WL_1(0x0), WL_WEIXIN(0x01), TRIVIDIA_BLE(0x02), WL_WEIXIN_BLE(0x03);

    private int id;

    ProtocolVersion(int id) {
        this.id = id;
    }

    public static ProtocolVersion parseMacAddress(String address) {
        // Keeps the "XX:XX:XX" prefix, uppercased, and an address shorter than eight characters
        // throws; for example "5c:f8:21:01:02:03" gives "5C:F8:21" and WL_WEIXIN_BLE, while an
        // unlisted prefix stays WL_WEIXIN.
        address = address.substring(0, 8).toUpperCase();
        ProtocolVersion pv = WL_WEIXIN;
        if ("00:0E:0B".equals(address)) {
            pv = WL_WEIXIN_BLE;
        } else if ("00:0E:0B".equals(address))
            pv = WL_WEIXIN;
        else if ("9C:35:83".equals(address))
            pv = TRIVIDIA_BLE;
        else if ("5C:F8:21".equals(address)) {
            pv = WL_WEIXIN_BLE;
        }
        return pv;
    }

    public static boolean paserDeviceType(ProtocolVersion protocolVersion,
                                          String macaddress) {
        boolean isMine = true;
        switch (protocolVersion.getId()) {
            case 0x0:
                // The regex match is case sensitive, unlike parseMacAddress, so a lowercase
                // address fails here; ids 2 and 3 accept any address.
                if (!macaddress.matches("00:0E:0B.*")) {
                    isMine = false;
                }
                break;
            case 0x1:
                if (!macaddress.matches("5C:F8:21.*")) {
                    isMine = false;
                }
                break;
            case 0x2:
                break;
            case 0x3:
                break;
            default:
                isMine = false;
        }
        return isMine;
    }

    public int getId() {
        return id;
    }
}
