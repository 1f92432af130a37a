/*
 * Makes an uncaught exception on a background thread, waits until temp_errorlog.txt holds its
 * message, then launches the app again. The backend hook's state is polled for an uploaded log
 * under the user's uid whose saved file contains that message. Finally the log folder must end up
 * empty.
 */
package com.telvano.contactcard.start;

import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.StartUp;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A crash leaves temp_errorlog.txt on the SD card (the app's crash handler writes it); the
 * next start uploads it to the backend under the user's uid and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashLogUploadTest {
    @Test
    public void crashLogReachesTheBackendAtTheNextStart() throws Exception {
        MainActivity main = AppHost.start();
        // The upload is filed under the uid, so the test waits until one is set.
        AppHost.waitFor("a uid", () -> !CommonUtil.getUserUid(main).isEmpty());
        String uid = CommonUtil.getUserUid(main);

        // nanoTime makes the message unique, so a log left from an earlier crash can't match.
        String reason = "crash " + System.nanoTime();
        // Throwing on its own thread keeps the test thread running; join waits until that thread
        // has died.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException(reason);
        });
        crashing.start();
        crashing.join();
        File dir = new File(DirectoryContances.SD_CARD_ERR_LOG_PATH);
        File log = new File(dir, "temp_errorlog.txt");
        // read gives "" while the file is missing, so this keeps polling until the file exists and
        // holds the message.
        AppHost.waitFor("the crash log", () -> read(log).contains("Exception name:" + reason));

        // the next start hands it to the backend and deletes it
        AppHost.awaitNextActivity(StartUp.launch());
        AppHost.waitFor("the crash log on the backend", () -> uploaded(uid, reason) != null);
        JSONObject got = uploaded(uid, reason);
        // The backend record stores the uid in lower case.
        assertEquals(uid.toLowerCase(), got.getString("uid"));
        // The whole folder must be empty, not just this file gone.
        AppHost.waitFor("the crash log deleted", () -> dir.list().length == 0);
    }

    /**
     * Matches an entry's uid case-insensitively and then reads the file the backend saved for it;
     * returns null when no entry fits yet, which the poll above relies on.
     */
    private static JSONObject uploaded(String uid, String reason) {
        JSONArray logs = Backend.hook("state").optJSONArray("errorlogs");
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.optJSONObject(i);
            if (log.optString("uid").equalsIgnoreCase(uid) && read(new File(log.optString("file"))).contains(reason)) {
                return log;
            }
        }
        return null;
    }

    /**
     * Returns "" when the file is missing or can't be read, so callers can poll without handling
     * errors.
     */
    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            return "";
        }
    }
}
