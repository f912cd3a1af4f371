/*
 * Defines the UUID strings for one GATT service, its notify and write characteristics, and one
 * descriptor. The service and characteristic strings are parsed into UUID constants when the class
 * initializes, so reassigning a public string later leaves its constant unchanged.
 */
package com.brinoto.jyou.watch;

import java.util.UUID;

public class GattUuids {

    public static String descriptorUuidString = "00002902-0000-1000-8000-00805f9b34fb";
    public static String serviceUuidString = "000056ff-0000-1000-8000-00805f9b34fb";
    public static String notifyCharUuidString = "000033f4-0000-1000-8000-00805f9b34fb";
    public static String writeCharUuidString = "000033f3-0000-1000-8000-00805f9b34fb";
    public final static UUID serviceUuid = UUID.fromString(serviceUuidString);
    public final static UUID notifyCharUuid = UUID.fromString(notifyCharUuidString);
    public final static UUID writeCharUuid = UUID.fromString(writeCharUuidString);

}
