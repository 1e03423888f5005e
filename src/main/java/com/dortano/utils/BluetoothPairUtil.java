/*
 * Pairing helpers that look up createBond and setPin by reflection on the given class and invoke
 * them on the given device.
 */
package com.dortano.utils;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 蓝牙设备配对相关工具类
 */
public class BluetoothPairUtil {

    /**
     * 配对
     */
    public static boolean createBond(Class btClass, BluetoothDevice btDevice) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Reflection failures reach the caller as the declared checked exceptions; the Boolean
        // result is logged before unboxing.
        Method createBondMethod = btClass.getMethod("createBond");

        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        Log.e("createBond", returnValue + "");
        return returnValue.booleanValue();
    }

    /**
     * 通过反射机制使其与索引PIN匹配。 用于通过Bluetooth设备与配套设备通知绑定操作参数的方法。
     */
    public static boolean setPin(Class btClass, BluetoothDevice btDevice, String pinCode) {
        try {
            // getDeclaredMethod finds only methods declared on btClass itself, and the PIN is
            // encoded with the platform default charset.
            Method setPinMethod = btClass.getDeclaredMethod("setPin", new Class[]{byte[].class});
            Boolean returnValue = (Boolean) setPinMethod.invoke(btDevice, new Object[]{pinCode.getBytes()});
            Log.e("setPin", returnValue + "");
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true in every case; the reflective result is only logged, and any exception is
        // printed and swallowed.
        return true;
    }

}
