package com.pelnoren.plog;

import com.pelnoren.plog.event.LoginLogEvent;
import com.pelnoren.plog.event.LoginLogEventBuilder;
import com.pelnoren.plog.event.Type;

import java.util.HashMap;
import java.util.UUID;

/**
 * The app's log manager. Login steps are logged through the static logAuto* calls, which stamp
 * each event with the time and the current login transaction; newTransaction() starts a new one
 * per login attempt and getHeaderTransaction() carries it on the login API requests.
 */
public final class PartyLogManager extends LogManager {

    private static final String HEADER_TRANSACTION = "transactionID";

    private static final PartyLogManager INSTANCE = new PartyLogManager();

    private static volatile String sTransactionId = UUID.randomUUID().toString();

    private PartyLogManager() {
    }

    public static PartyLogManager getInstance() {
        return INSTANCE;
    }

    public static void newTransaction() {
        sTransactionId = UUID.randomUUID().toString();
    }

    public static HashMap<String, String> getHeaderTransaction() {
        final HashMap<String, String> header = new HashMap<>(1);
        header.put(HEADER_TRANSACTION, sTransactionId);
        return header;
    }

    /**
     * @param action step of the login, see {@link Type.Login.Action}
     * @param method the platform call the step made, or null
     * @param vendor login platform, see {@link Type.Login.Vendor}
     */
    public static void logAutoMsg(String action, String method, String vendor, String msg) {
        INSTANCE.log(INSTANCE.currentUserId(), action, Type.Login.Result.Ok, vendor, message(method, msg));
    }

    public static void logAutoMsg(int userId, String action, String method, String vendor, String msg) {
        INSTANCE.log(userId, action, Type.Login.Result.Ok, vendor, message(method, msg));
    }

    public static void logAutoErrorMsg(String action, String method, String vendor, String msg) {
        logAutoErrorMsg(action, method, vendor, Type.Login.Errno.Other, msg);
    }

    /**
     * @param errno see {@link Type.Login.Errno}, or the platform's own error code
     */
    public static void logAutoErrorMsg(String action, String method, String vendor, int errno, String msg) {
        INSTANCE.log(INSTANCE.currentUserId(), action, Type.Login.Result.Error, vendor, errno + ": " + message(method, msg));
    }

    private static String message(String method, String msg) {
        if (method == null || method.isEmpty()) {
            return msg == null ? "" : msg;
        }
        return msg == null ? method : method + ", " + msg;
    }

    private void log(int userId, String action, String result, String vendor, String msg) {
        final String transactionId = sTransactionId;
        final LoginLogEvent event = new LoginLogEventBuilder()
                .time(currentTime())
                .transactionID(transactionId)
                .action(action == null ? "" : action)
                .result(result)
                .vendor(vendor == null ? "" : vendor)
                .msg(msg)
                .build();
        upload(userId, event, HEADER_TRANSACTION, transactionId);
    }
}
