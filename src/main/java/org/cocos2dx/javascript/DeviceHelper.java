/*
 * Collects android.os.Build properties and returns them as a JSON object string. init only stores
 * the activity in a static field shared by every instance.
 */
package org.cocos2dx.javascript;

import android.os.Build;
import android.util.Log;

public class DeviceHelper {
    private static final String TAG = "DeviceHelper";
    private static AppActivity context;

    String product;
    String cpu;
    String tags;
    String version_codes_base;
    String model;
    String androidversion;
    String device;
    String display;
    String brand;
    String board;
    String sign;
    String id;
    String maker;
    String user;
    String cpu2;
    String hardware;
    String host;
    String type;
    String time;
    String serial;
    String sdk;

    String radio;
    String romname;
    String romversion;
    String unknown;

    public void init(AppActivity pContext) {
        Log.d(TAG, "init");
        context = pContext;
    }

    /**
     * Each call reassigns the fields from Build before formatting, so the fields hold the values
     * last read.
     */
    public String getDeviceInfo() {
        product = Build.PRODUCT;
        cpu = Build.CPU_ABI;
        tags = Build.TAGS;
        // A fixed value, not read from Build.
        version_codes_base = "1";
        model = Build.MODEL;
        androidversion = Build.VERSION.RELEASE;
        device = Build.DEVICE;
        display = Build.DISPLAY;
        brand = Build.BRAND;
        board = Build.BOARD;
        sign = Build.FINGERPRINT;
        id = Build.ID;
        maker = Build.MANUFACTURER;
        cpu2 = Build.CPU_ABI2;
        hardware = Build.HARDWARE;
        host = Build.HOST;
        type = Build.TYPE;
        // Build.TIME is milliseconds since the epoch, written here as a decimal string.
        time = String.valueOf(Build.TIME);
        serial = Build.SERIAL;

        // Keys appear in the order of the arguments. Each value is inserted verbatim between
        // quotes, so a null field appears as the text "null" rather than a JSON null.
        String jsonInfo = String.format("{\"product\":\"%s\",\"cpu\":\"%s\",\"tags\":\"%s\",\"version_codes_base\":\"%s\",\"model\":\"%s\",\"androidversion\":\"%s\",\"device\":\"%s\",\"display\":\"%s\",\"brand\":\"%s\",\"board\":\"%s\",\"sign\":\"%s\",\"id\":\"%s\",\"maker\":\"%s\",\"cpu2\":\"%s\",\"hardware\":\"%s\",\"host\":\"%s\",\"type\":\"%s\",\"time\":\"%s\",\"serial\":\"%s\"}", product, cpu, tags, version_codes_base, model, androidversion, device, display, brand, board, sign, id, maker, cpu2, hardware, host, type, time, serial);
        return jsonInfo;
    }
}
