/*
 * Part of the device stand-ins: a Robolectric shadow of BluetoothDevice (extending the stock
 * ShadowBluetoothDevice) that lets the Bluetooth controller stand-in reach the socket the app opens.
 * Robolectric 4.18.1 shadows only createRfcommSocketToServiceRecord; the app calls
 * createInsecureRfcommSocketToServiceRecord, whose framework code makes a socket no test can get at. Here
 * it returns a fresh shadow socket and, when a stand-in is plugged in at the device's address, hands the
 * stand-in the socket's streams (ShadowBluetoothSocket's output sink and input feeder).
 * It is registered for every test in src/test/resources/robolectric.properties.
 */
package standins.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@Implements(BluetoothDevice.class)
public class SppDeviceShadow extends ShadowBluetoothDevice {

    private static final Map<String, BluetoothControllerStandIn> PLUGGED = new ConcurrentHashMap<>();

    @RealObject
    private BluetoothDevice realDevice;

    static void plug(String address, BluetoothControllerStandIn standIn) {
        PLUGGED.put(address, standIn);
    }

    static void unplug(String address) {
        PLUGGED.remove(address);
    }

    /**
     * The uuid argument is ignored here, unlike Android's BluetoothDevice, which uses it to find
     * the remote service when the socket connects.
     */
    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            throw new IOException();
        }
        BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
                ClassParameter.from(BluetoothDevice.class, realDevice));
        BluetoothControllerStandIn standIn = PLUGGED.get(realDevice.getAddress());
        if (standIn != null) {
            ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);
            standIn.open(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());
        }
        return socket;
    }
}
