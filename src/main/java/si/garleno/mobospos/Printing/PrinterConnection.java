/*
 * Sends a text string to a bonded Bluetooth printer chosen by its MAC address. print runs
 * getPairedDevice, which stores the matching device in mmDevice, then openBT, which creates and
 * connects an RFCOMM socket and keeps its output stream, then sendData, which encodes and writes
 * the text, and finally closeBT. The device, socket and streams are static fields, so every
 * instance shares one connection, and the steps only work in that order. sendData reads the
 * printer model and code page from PreparePrintingHtml.printParams, which has to be filled before
 * printing. The class also checks for an adapter and lists bonded device names.
 */
package si.garleno.mobospos.Printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import si.garleno.mobospos.SupportClasses.CommonFunctions;

public class PrinterConnection
{
    public static final int REQUEST_ENABLE_BT = 106;

    /**
     * Changed only by BTenabled, and left at its last value when there is no adapter or the check
     * throws.
     */
    public static boolean BT_IS_ENABLED = false;
    static final PreparePrintingHtml PPH = new PreparePrintingHtml();
    /**
     * Connection state shared by all instances. closeBT closes the streams and the socket but does
     * not clear these references.
     */
    public static BluetoothDevice mmDevice;
    public static BluetoothSocket mmSocket;
    public static OutputStream mmOutputStream;
    public static Thread workerThread;
    /**
     * Line buffer and write position used by the worker thread in beginListenForData.
     */
    public static byte[] readBuffer;
    public static int readBufferPosition;
    public static InputStream mmInputStream;
    /**
     * Volatile so that the worker loop sees the stop flag when closeBT sets it from another
     * thread.
     */
    public static volatile boolean stopWorker;
    private Context _context;

    public PrinterConnection(Context context)
    {
        _context = context;
    }

    public PrinterConnection()
    {

    }

    public boolean supportBT()
    {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * Gives its result through BT_IS_ENABLED instead of a return value. Any exception is logged
     * and leaves the flag unchanged.
     */
    protected void BTenabled()
    {
        boolean result = false;
        if (supportBT())
        {
            try
            {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter != null)
                {
                    if (!mBluetoothAdapter.isEnabled())
                    {
                        result = false;
                    }
                    else
                    {
                        result = true;
                    }
                    BT_IS_ENABLED = result;
                }
            }
            catch (Exception e)
            {
                CommonFunctions.crashlyticsLog(e, "BTenabled");
            }
        }
    }

    /**
     * Returns true only when the device is found, the socket opens and sendData succeeds, and it
     * closes the connection on that path. openBT and sendData close it on their own failures. Any
     * exception, for example from a missing adapter, is logged and gives false.
     */
    public boolean print(String PrnString, String deviceAddress)
    {
        boolean wasSent = false;
        try
        {
            boolean getPairedDeviceSuccess = getPairedDevice(deviceAddress);
            if (getPairedDeviceSuccess)
            {
                if (openBT())
                {
                    if (sendData(PrnString))
                    {
                        wasSent = true;
                        closeBT();
                    }
                }
            }
        }
        catch (Exception e)
        {
            CommonFunctions.crashlyticsLog(e, "print");
            wasSent = false;
        }
        return wasSent;
    }

    public boolean getPairedDevice(String deviceAddress)
    {
        return getPairedDeviceProc(deviceAddress);
    }

    /**
     * The MAC comparison is exact and case-sensitive, and the loop stops at the first match. When
     * nothing matches, mmDevice keeps whatever device it held before.
     */
    private boolean getPairedDeviceProc(String deviceAddress)
    {
        boolean pairedDeviceFound = false;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0)
        {
            for (BluetoothDevice device : pairedDevices)
            {
                String deviceName = device.getName();
                String macAddress = device.getAddress();
                if (macAddress.equals(deviceAddress))
                {
                    mmDevice = device;
                    pairedDeviceFound = true;
                    break;
                }
            }
        }
        return pairedDeviceFound;
    }

    public List getPairedDevices()
    {
        return getPairedDevicesProc();
    }

    /**
     * Collects the names of bonded devices, not their addresses, in the order the bonded set
     * yields them. With no bonded devices the list is empty. If anything throws, the list is
     * replaced by a single fixed message entry.
     */
    private List getPairedDevicesProc()
    {
        // Create a list of the devices
        List<String> pairedDeviceslist = new ArrayList<String>();

        try
        {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0)
            {
                for (BluetoothDevice device : pairedDevices)
                {
                    String deviceName = device.getName();
                    String macAddress = device.getAddress();
                    pairedDeviceslist.add(deviceName);
                }
            }
        }
        catch (Exception e)
        {
            CommonFunctions.crashlyticsLog(e, "getPairedDevices");
            pairedDeviceslist.clear();
            pairedDeviceslist.add("Nobena naprava ni uparjena");
        }
        return pairedDeviceslist;
    }

    /**
     * Returns true only after a connected socket has supplied its output stream. When mmSocket is
     * null or already connected, it returns false without connecting. Any exception is logged,
     * closes the connection and gives false.
     */
    private boolean openBT()
    {
        try
        {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); //Standard SerialPortService ID
            if (mmDevice != null)
            {
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            }

            if (mmSocket != null && !mmSocket.isConnected())
            {
                try
                {
                    mmSocket.connect();
                }
                catch (IOException e)
                {
                    // fall back to RFCOMM channels 1 to 5 through reflection
                    Method method;
                    // The socket that failed is closed before the retries, and each channel
                    // attempt builds a new socket through the hidden createRfcommSocket method.
                    mmSocket.close();
                    // Tries channels 1 to 5 and stops at the first one that connects. A failed
                    // channel's socket is closed before the next try.
                    for (int i = 1; i < 6; i++)
                    {
                        method = mmDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                        mmSocket = (BluetoothSocket) method.invoke(mmDevice, Integer.valueOf(i));
                        try
                        {
                            mmSocket.connect();
                        }
                        catch (IOException e2)
                        {
                            mmSocket.close();
                            continue;
                        }
                        Log.i("openBT", "Success on port " + String.valueOf(i));
                        break;
                    }
                    // No channel connected: the catch below closes the connection and returns false.
                    if (!mmSocket.isConnected())
                        throw e;
                }

                // The output stream is kept in a static field so that sendData and write can use
                // it after this method returns.
                mmOutputStream = mmSocket.getOutputStream();
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            Log.e("openBT", CommonFunctions.getExceptionMessage(e));
            closeBT();
            return false;
        }
    }

    /**
     * A worker thread polls mmInputStream and collects bytes into readBuffer until it meets a
     * newline. It then decodes the collected bytes as UTF-8, resets the position and posts a
     * runnable to a Handler created on the calling thread. An IOException is logged and sets
     * stopWorker, which ends the loop.
     */
    private void beginListenForData()
    {
        try
        {
            final Handler handler = new Handler();

            final byte delimiter = 10; //This is the ASCII code for a newline character

            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable()
            {
                public void run()
                {
                    while (!Thread.currentThread().isInterrupted() && !stopWorker)
                    {

                        try
                        {

                            // available() is checked before reading so that read does not block,
                            // which means the loop polls continuously while nothing arrives.
                            int bytesAvailable = mmInputStream.available();

                            if (bytesAvailable > 0)
                            {

                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);

                                for (int i = 0; i < bytesAvailable; i++)
                                {

                                    byte b = packetBytes[i];
                                    if (b == delimiter)
                                    {

                                        // Example: the bytes 'O', 'K', 10 leave readBufferPosition
                                        // at 2 when the newline arrives, so two bytes are copied
                                        // into the string "OK" and the position goes back to 0.
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        final String data = new String(encodedBytes, "UTF-8");

                                        readBufferPosition = 0;

                                        handler.post(new Runnable()
                                        {
                                            public void run()
                                            {
                                                //ta del koda se zažene ko iz bluetototha sprocesiramo 10 EOL (end of line)
                                            }
                                        });
                                    }
                                    else
                                    {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }

                        }
                        catch (IOException ex)
                        {
                            CommonFunctions.crashlyticsLog(ex, "beginListenForData");
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        }
        catch (NullPointerException npe)
        {
            CommonFunctions.crashlyticsLog(npe, "beginListenForData");
            closeBT();
        }
        catch (Exception e)
        {
            CommonFunctions.crashlyticsLog(e, "beginListenForData");
            closeBT();
        }
        closeBT();
    }

    /**
     * Returns true unless the stream is missing or an exception is thrown, in which case the
     * connection is closed and the result is false. The writes happen inside a synchronized block
     * on the stream, because wait(50) needs that monitor. Each wait releases the monitor and
     * pauses for up to 50 ms between writes.
     */
    private boolean sendData(String printMessage)
    {
        boolean result = true;
        try
        {
            if (mmOutputStream != null)
            {
                synchronized (mmOutputStream)
                {
                    PreparePrintingHtml pph = new PreparePrintingHtml(_context);
                    mmOutputStream.wait(50);
                    // Only a printer whose model string is exactly "OCPP M05" takes this path.
                    // Every other model goes through the code page conversion in the else branch.
                    if (PreparePrintingHtml.printParams.get_printerInfo().get_printerModel().equals("OCPP M05"))
                    {
                        // An empty message sends nothing on this path, and sendData still returns
                        // true.
                        if (printMessage.length() > 0)
                        {
                            //nastavi na bolj condenced font
                            byte[] font_type = {0x1B, 0x4D, 0x1};
                            write(font_type);

                            mmOutputStream.wait(50);
                            byte[] send;

                            try
                            {
                                // The text is encoded as UTF-8 and then remapped by convertTo852.
                                // If UTF-8 is reported unsupported, the platform default charset
                                // is used and no remapping is done.
                                send = convertTo852(printMessage.getBytes("UTF-8"));
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                send = printMessage.getBytes();
                            }
                            write(send);

                            mmOutputStream.wait(50);

                            // Written as 10 then 13, and the third array element stays 0 from
                            // array initialisation.
                            byte[] new_line = new byte[3];
                            new_line[0] = 10;
                            new_line[1] = 13;
                            write(new_line);
                        }
                    }
                    else
                    {
                        // The Java literal is the regex \\r, which matches a backslash followed by
                        // r, so the two-character text \r in the message becomes a real carriage
                        // return before the code page conversion.
                        String iso_printMessage = printMessage.replaceAll("\\\\r", "\r");
                        mmOutputStream.write(pph.convertCodePage(iso_printMessage, PreparePrintingHtml.printParams.get_printerInfo().get_codePage()));
                        mmOutputStream.flush();
                    }
                }
            }
            else
            {
                // With no open stream there is nothing to write to, so the connection is closed
                // and false is returned.
                closeBT();
                result = false;
            }
        }
        catch (IOException ioex)
        {
            CommonFunctions.crashlyticsLog(ioex, "sendData");
            closeBT();
            result = false;
        }
        catch (NullPointerException npex)
        {
            CommonFunctions.crashlyticsLog(npex, "sendData");
            closeBT();
            result = false;
        }
        catch (Exception ex)
        {
            CommonFunctions.crashlyticsLog(ex, "sendData");
            closeBT();
            result = false;
        }
        return result;
    }


    /**
     * Walks the UTF-8 bytes one at a time. A byte from the listed lead set is dropped, and the
     * byte after it is replaced from the table; if that byte is not in the table, it is dropped
     * and a log entry is written. Any other byte is replaced when it is in the table and copied
     * unchanged otherwise. Each input byte yields at most one output byte, so an array the size of
     * the input is always big enough, and the result is trimmed to the number of bytes written.
     */
    private byte[] convertTo852(byte[] bArray)
    {
        Map<Integer, Byte> substitution = new HashMap<Integer, Byte>();
        byte[] new_bArr = new byte[bArray.length];
        int new_bArr_pos = 0;

        // keys are signed byte values from the UTF-8 input, values are code page 852 bytes
        substitution.put(127, (byte) 0x1C);
        substitution.put(-115, (byte) 159);
        substitution.put(-116, (byte) 172);
        substitution.put(-95, (byte) 231);
        substitution.put(-96, (byte) 230);
        substitution.put(-66, (byte) 167);
        substitution.put(-67, (byte) 166);
        substitution.put(-111, (byte) 208);
        substitution.put(-112, (byte) 209);
        substitution.put(-121, (byte) 134);
        substitution.put(-122, (byte) 143);
        substitution.put(-68, (byte) 129);
        substitution.put(-100, (byte) 154);
        substitution.put(-74, (byte) 148);
        substitution.put(-106, (byte) 153);
        substitution.put(-92, (byte) 132);
        substitution.put(-124, (byte) 142);
        substitution.put(-97, (byte) 225);
        substitution.put(-126, (byte) 127);
        substitution.put(-36, (byte) 36);

        for (int i = 0; i < bArray.length; i++)
        {
            // Example: for the input {-60, -115}, -60 is a lead byte and is skipped, and -115 is
            // found in the table, so the output is the single byte 159. The ASCII letter 'A' (65)
            // is not a key and is copied as is.
            Integer byteValue = Integer.valueOf(bArray[i]);

            // lead byte of a multi-byte sequence: skip it and substitute the following byte
            if (byteValue == -59 || byteValue == -60 || byteValue == -61 || byteValue == -30 || byteValue == -84)
            {
                i++;
                byteValue = Integer.valueOf(bArray[i]);
                if (substitution.containsKey(byteValue))
                {
                    new_bArr[new_bArr_pos] = substitution.get(byteValue);
                    new_bArr_pos++;
                }
                else
                {
                    CommonFunctions.crashlyticsLog(new Exception(), "V funkciji convertTo852 smo sku\u0161ali zamenjat znak vendar ga nimamo v slovarju za zamenjavo");
                }
            }
            else
            {
                if (substitution.containsKey(byteValue))
                {
                    new_bArr[new_bArr_pos] = substitution.get(byteValue);
                    new_bArr_pos++;
                }
                else
                {
                    new_bArr[new_bArr_pos] = bArray[i];
                    new_bArr_pos++;
                }
            }
        }
        return Arrays.copyOf(new_bArr, new_bArr_pos);
    }

    /**
     * Needs mmOutputStream to be open. An IOException is passed to the caller unchanged.
     */
    public void write(byte[] out) throws IOException
    {
        try
        {
            mmOutputStream.write(out);
        }
        catch (IOException e)
        {
            String message = e.getMessage();
            throw e;
        }
    }

    /**
     * Static so that it can be called from any instance or from the worker thread. It sets
     * stopWorker to end the listening loop, then closes the output stream and then the socket. An
     * IOException is logged and not rethrown.
     */
    private static void closeBT()
    {
        try
        {
            stopWorker = true;
            if (mmOutputStream != null)
            {
                mmOutputStream.close();
            }
            if (mmSocket != null)
            {
                mmSocket.close();
            }
        }
        catch (IOException e)
        {
            Log.e("closeBT", CommonFunctions.getExceptionMessage(e));
        }
    }
}
