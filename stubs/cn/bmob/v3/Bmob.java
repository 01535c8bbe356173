/*
 * Stand-in for the Bmob cloud SDK, which no registry serves: a small working cloud that keeps each
 * table as a JSON file, and uploaded files beside them, in one folder on this machine. The work is
 * done at once; listeners are answered later on the main thread, as the SDK answers them.
 */
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Bmob {
    private static File dir;

    /** The cloud's data lives in the folder named by the system property bmob.dir, else in files/bmob. */
    public static void initialize(Context context, String appId) {
        String path = System.getProperty("bmob.dir");
        dir = path != null ? new File(path) : new File(context.getFilesDir(), "bmob");
        dir.mkdirs();
    }

    public static File dir() throws BmobException {
        if (dir == null) {
            throw new BmobException(9002, "Bmob.initialize has not been called");
        }
        return dir;
    }

    /** Like the SDK, a listener is answered later on the main thread, after the call has returned. */
    public static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    static JSONArray readTable(String table) throws BmobException {
        File file = new File(dir(), table + ".json");
        try {
            return file.exists() ? new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
        } catch (IOException | JSONException e) {
            throw new BmobException(9015, e.getMessage());
        }
    }

    static void writeTable(String table, JSONArray rows) throws BmobException {
        try {
            Files.write(new File(dir(), table + ".json").toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new BmobException(9015, e.getMessage());
        }
    }
}
