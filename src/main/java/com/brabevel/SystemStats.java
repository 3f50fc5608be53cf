package com.brabevel;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.brabevel.core.nativecore.wrappers.Plog;

import java.io.IOException;
import java.io.RandomAccessFile;

/*
* SystemStats contain the monitor utilities like getting the cpu / ram usage
*/

public class SystemStats {

    /*
    * it gives the cpu usage in percentage. In order to measure the cpu usage, data from two separate
    * reads are required because there are accumulative time data in this file. It is left 360 msec time
    * between reads.
    * It returns 0 when the file can't be read or the thread is interrupted.
    */

    public static double getCpuUsage() {
        // Stays 0 if the file cannot be read or the sleep is interrupted; a parse failure or a
        // short first line is not caught here and propagates.
        double output = 0f;
        try (RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r")) {
            String load1 = reader.readLine();
            // Splitting on runs of spaces makes token 0 the "cpu" label, so the numeric fields
            // start at index 1.
            String[] toks_f = load1.split(" +");
            // Fields 4 (idle) and 5 (iowait) count as idle; fields 1 to 3 and 6 to 8 count as busy time.
            long idle1 = Long.parseLong(toks_f[4]) + Long.parseLong(toks_f[5]);
            long cpu1 = Long.parseLong(toks_f[1]) + Long.parseLong(toks_f[2]) + Long.parseLong(toks_f[3])
                    + Long.parseLong(toks_f[6]) + Long.parseLong(toks_f[7]) + Long.parseLong(toks_f[8]);

            // The counters only ever grow, so the two samples must be taken apart in time and
            // subtracted.
            Thread.sleep(360);
            // Rewinding rereads the file from the start, so both samples come from the same first
            // line.
            reader.seek(0);
            String load2 = reader.readLine();
            reader.close();
            String[] toks_s = load2.split(" +");

            long idle2 = Long.parseLong(toks_s[4]) + Long.parseLong(toks_s[5]);
            long cpu2 = Long.parseLong(toks_s[1]) + Long.parseLong(toks_s[2]) + Long.parseLong(toks_s[3])
                    + Long.parseLong(toks_s[6]) + Long.parseLong(toks_s[7]);
            cpu2 += Long.parseLong(toks_s[8]);
            // Busy delta over total delta: busy 200 to 290 and idle 800 to 810 give 90 / 100 =
            // 0.9. The result is a 0..1 fraction, not a 0..100 percentage. If neither counter
            // moved, 0/0 gives NaN.
            output = (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));

        } catch (IOException ex) {
            Plog.w(ex.toString());
        } catch (InterruptedException ex){
            Thread.currentThread().interrupt();
        }
        return output;
    }

    /*
    * Returns the memory usage in percentage
    */
    public static double getMemoryUsage(){
        // These figures describe the Java heap of this process only, not the device's RAM.
        double freeMemory = Runtime.getRuntime().freeMemory();
        double totalMemory = Runtime.getRuntime().totalMemory();
        double usedMemory = (totalMemory - freeMemory);
        // The guard avoids a division by zero; in that case the raw used byte count is returned
        // instead of a percentage.
        if(totalMemory != 0)
            return usedMemory / totalMemory * 100;
        return  usedMemory;
    }

    /*
    * Returns the status of the connection as Connected or Disconnected.
    */
    public static String getConnectionStatus(Context context){
        // The result is one of two fixed labels that callers may compare against.
        return ConnectionChecker.isConnected(context) ? "Connected" : "Disconnected";
    }

    /*
    * Returns the status of the Bluetooth connection as On or Off.
    */

    public static String getBluetoothStatus(){
        // Checking for support first keeps getDefaultAdapter() from returning null when
        // isEnabled() is called.
        if (BluetoothSupport.isBluetoothSupported()) {
            if(BluetoothAdapter.getDefaultAdapter().isEnabled())
                return "On";
            else
                return "Off";
        }
        return "Not Supported";
    }

}
