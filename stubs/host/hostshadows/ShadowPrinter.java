// Stand-in for the paired Bluetooth receipt printer (a device that can't be had): Robolectric's
// BluetoothDevice shadow, where every serial connection gets a fresh socket and every byte the app
// writes lands in one buffer that can be read back.
package hostshadows;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import static org.robolectric.Shadows.shadowOf;

@Implements(BluetoothDevice.class)
public class ShadowPrinter extends ShadowBluetoothDevice {
    public static final ByteArrayOutputStream received = new ByteArrayOutputStream();
    public static int connections;

    @Implementation
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        connections++;
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                received.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                received.write(b, off, len);
            }
        });
        return socket;
    }
}
