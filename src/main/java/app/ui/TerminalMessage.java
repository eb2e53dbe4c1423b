/*
 * Gathers unrelated helpers behind one class: message-type codes and their parsing, a reversible
 * key-masked Base64 payload format, JSON event parsing that drops events sent by this
 * installation, login/logout tracking, Glide GIF encoding and transcoding, Parcel array
 * serialization, a chart fill baseline, and null checks that trim their own frames from stack
 * traces. The final type field, fixed at construction, picks the branch that encode, write and
 * read take. The account constructor shares Map_Activity.loggedInAccounts with other code under
 * Session.lock, and it announces each change with a local broadcast.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.load.EncodeStrategy;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.ByteBufferUtil;
import com.renrovel.mobile_terminal_4.MobileTerminalApp;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;
import java.util.TreeSet;

import kotlin.UninitializedPropertyAccessException;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalMessage implements Transcoder2,
        ResourceEncoder, Decoder, ActivityCallbacks, MessageSink {
    /**
     * Codes 0 to 8 come from parseMessageType and 9 to 10 from parseSystemMessageType; both return
     * -1 for any other name.
     */
    public static final int MESSAGE = 0;
    public static final int MSG_FROM_REMOTE = 1;
    public static final int MSG_TO_REMOTE = 2;
    public static final int MSG_FROM_MACHINE = 3;
    public static final int MSG_TO_MACHINE = 4;
    public static final int MSG_CONFIRMATION = 5;
    public static final int ALARM = 6;
    public static final int NOTE = 7;
    public static final int MSG_SERVICE_NOT = 8;
    public static final int SERVER_MAINTENANCE_NOT = 9;
    public static final int CONFIRMATION_NOT = 10;

    // ==================== encode / decode (java.util.Random) ====================
    public int nextRandomKey() {
        // nextInt(65535) yields 0..65534, so the sum is 4096..69630; sums above 65535 fall back to
        // the raw draw (for example 63000 gives 67096, which becomes 63000), so every key lies in
        // 4096..65535 and fits the two header bytes.
        int key = new java.util.Random().nextInt(65535) + 4096;
        return key > 65535 ? key - 4096 : key;
    }

    // Output: two-byte key, then every byte XOR-masked with (index + 1) * key and shifted by 119, Base64 without wrapping
    public String encodePayload(String plain) {
        // An empty input gives null here, while decodePayload returns "" for empty input, so
        // callers must handle both values.
        if (plain == null || plain.isEmpty()) return null;
        try
        {
            byte[] raw = plain.getBytes(StandardCharsets.UTF_8);
            byte[] buf = new byte[raw.length + 2];
            int key = nextRandomKey();
            buf[0] = (byte) (key >> 8);
            buf[1] = (byte) (key & 0xFF);
            for (int i = 0; i < raw.length; i++) {
                // Only the low byte of (i + 1) * key survives the byte cast, and the addition
                // wraps mod 256, so decodePayload can undo each step exactly; with key 0x1234, 'A'
                // (0x41) at i = 0 becomes 0x41 ^ 0x34 = 0x75, then 0xEC.
                buf[i + 2] = (byte) ((raw[i] ^ ((i + 1) * key)) + 119);
            }
            return android.util.Base64.encodeToString(buf, android.util.Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            Logger2.error("(enc) ", e);
            return null;
        }
    }

    public String decodePayload(String encoded) {
        if (encoded == null || encoded.isEmpty()) return "";
        try
        {
            byte[] buf = android.util.Base64.decode(encoded, android.util.Base64.NO_WRAP);
            // Two bytes hold only the key, so a payload needs at least three; shorter input yields
            // null, while a Base64 failure yields "" from the catch.
            if (buf.length < 3) return null;
            // buf[0] is signed, so the mask drops the sign extension: for key 0x9A3C, buf[0] is
            // -102, and shifting then masking gives 0x9A00, ORed with 0x3C.
            int key = ((buf[0] << 8) & 0xFFFF) | (buf[1] & 0xFF);
            byte[] raw = new byte[buf.length - 2];
            for (int i = 0; i < raw.length; i++) {
                raw[i] = (byte) ((buf[i + 2] - 119) ^ ((i + 1) * key));
            }
            return new String(raw, StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            Logger2.error("(dec) ".concat(encoded), e);
            return "";
        }
    }

    public JSONObject parseJsonObject(String payload, String key, boolean takeNestedObject) {
        if (payload == null || payload.isEmpty()) return null;
        try
        {
            JSONObject root = new JSONObject(payload);
            // With takeNestedObject set, a missing or non-object key throws JSONException and so
            // yields null, the same as malformed JSON.
            return takeNestedObject ? root.getJSONObject(key) : root;
        }
        catch (JSONException e)
        {
            Logger2.error("(getJSONObject:JSONObject parse) ", e);
            return null;
        }
    }

    public JSONObject parseForeignEvent(String rawPayload) {
        // The flag is false, so the whole root object is returned and the "event" key is never
        // looked up.
        JSONObject obj = parseJsonObject(rawPayload, "event", false);
        if (obj != null) {
            final String senderId = obj.isNull("senderDeviceId") ? "" : obj.optString("senderDeviceId", "");
            // Events with no sender or a JSON-null sender are kept; only those whose sender equals
            // Installation.installId are dropped as this device's own echoes.
            if (senderId != null && (senderId.isEmpty() || !senderId.equals(Installation.installId))) return obj;
        }
        return null;
    }

    public static int parseMessageType(String typeName) {
        // A null name throws NullPointerException rather than returning -1.
        Objects.requireNonNull(typeName);
        switch (typeName) {
            case "MESSAGE":
                return MESSAGE;
            case "MSG_FROM_REMOTE":
                return MSG_FROM_REMOTE;
            case "MSG_TO_REMOTE":
                return MSG_TO_REMOTE;
            case "MSG_FROM_MACHINE":
                return MSG_FROM_MACHINE;
            case "MSG_TO_MACHINE":
                return MSG_TO_MACHINE;
            case "MSG_CONFIRMATION":
                return MSG_CONFIRMATION;
            case "ALARM":
                return ALARM;
            case "NOTE":
                return NOTE;
            case "MSG_SERVICE_NOT":
                return MSG_SERVICE_NOT;
        }
        return -1;
    }

    public static int parseSystemMessageType(String typeName) {
        Objects.requireNonNull(typeName);
        switch (typeName) {
            case "serverMaintenance":
                return SERVER_MAINTENANCE_NOT;
            case "confirmation":
                return CONFIRMATION_NOT;
        }
        return -1;
    }

    /**
     * Marks an account as logged in or out and always sets type 12, which none of the type
     * switches here handles specially.
     */
    public TerminalMessage(JSONObject account, boolean isLoggedIn) {
        type = 12;
        String accountId = "";
        if (!account.isNull("objectId")) accountId = account.optString("objectId", "");
        // An account without objectId changes nothing and sends no broadcast.
        if (!accountId.isEmpty())
        {
            // The set is created lazily under the same lock as the add or remove, so two threads
            // cannot each create their own set; TreeSet ignores a duplicate add or the removal of
            // an absent id.
            synchronized (Session.lock)
            {
                if (Map_Activity.loggedInAccounts == null) Map_Activity.loggedInAccounts = new TreeSet<>();
                if (isLoggedIn)
                {
                    Map_Activity.loggedInAccounts.add(accountId);
                }
                else
                {
                    Map_Activity.loggedInAccounts.remove(accountId);
                }
            }
            // The broadcast goes out after the lock is released, telling ACCOUNT_LIST_RECEIVER
            // listeners that the logged-in set has changed.
            Intent broadcastIntent2 = new Intent("ACCOUNT_LIST_RECEIVER");
            Bundle logInOuBnd = new Bundle();
            logInOuBnd.putString("MESSAGE", "BROADCAST_MSG_VALUE__LOGIN_LOGOUT");
            broadcastIntent2.putExtras(logInOuBnd);
            LocalBroadcastManager helper = LocalBroadcastManager.getInstance(MobileTerminalApp.appContext);
            helper.sendBroadcast(broadcastIntent2);
        }
    }

    /**
     * Chooses the interface role: 2 encodes a ByteBuffer, 15 parcels boolean arrays, and other
     * values take the Resource and char-array paths.
     */
    public final int type;
    public TerminalMessage(int type) {
        this.type = type;
    }

    private boolean writeBufferToFile(ByteBuffer b, File f, Options o) {
        try
        {
            // Any IOException becomes false, so the caller learns only whether the write
            // succeeded.
            ByteBufferUtil.toFile(b, f);
        }
        catch (IOException e)
        {
            return false;
        }
        return true;
    }

    private boolean writeResourceToFile(Resource r, File f, Options o) {
        GifDrawable dm = (GifDrawable) r.get();
        try
        {
            // asReadOnlyBuffer shares the GIF bytes but has its own position, so writing the file
            // leaves the drawable's buffer position unchanged.
            ByteBufferUtil.toFile(dm.getBuffer().asReadOnlyBuffer(), f);
        }
        catch (IOException e)
        {
            return false;
        }
        return true;
    }

    @Override
    public boolean encode(Object data, File file, Options options) {
        // The argument must have the class the chosen branch casts to, otherwise the cast throws
        // ClassCastException.
        switch (type) {
            case 2:
                return writeBufferToFile((ByteBuffer) data, file, options);
        }
        return writeResourceToFile((Resource) data, file, options);
    }

    @Override
    public EncodeStrategy getEncodeStrategy(Options options) {
        return EncodeStrategy.SOURCE;
    }

    @Override
    public Resource<byte[]> transcode(Resource data, Options options) {
        // Copies the GIF's raw bytes through a read-only view, so the drawable's buffer position
        // is not moved.
        final ByteBuffer byteBuffer = ((GifDrawable) data.get()).getBuffer().asReadOnlyBuffer();
        return new ByteArrayResource(ByteBufferUtil.toBytes(byteBuffer));
    }

    public float getFillBaseline(ILineDataSet iDataSet, LineChart iChart) {
        final float yChartMax = iChart.getYChartMax();
        final float yChartMin = iChart.getYChartMin();
        final LineData lineData = iChart.getLineData();
        float fillMin = 0.f;

        // A dataset with values on both sides of zero fills to zero.
        if (iDataSet.getEntryCount() > 0 && iDataSet.getYMax() > 0.f && iDataSet.getYMin() < 0.f) fillMin = 0.f;
        else {
            // Otherwise an all-non-negative dataset fills to 0 when the chart has negative data,
            // else to the chart's Y minimum; a negative dataset fills to 0 when the chart has
            // positive data, else to the Y maximum. For example, values 2..8 on a chart whose data
            // minimum is 1 fill down to yChartMin.
            final float max = lineData.dataMax > 0.f ? 0.f : yChartMax;
            final float min = lineData.dataMin < 0.f ? 0.f : yChartMin;
            fillMin = iDataSet.getYMin() >= 0.f ? min : max;
        }

        return fillMin;
    }

    @Override
    public void write(Object array, Parcel dest) {
        switch (type) {
            case 15:
                boolean[] booleans = (boolean[])array;
                if (booleans == null) {
                    // -1 marks null so that read can tell a null array apart from an empty one.
                    dest.writeInt(-1);
                }else{
                    dest.writeInt(booleans.length);
                    dest.writeBooleanArray(booleans);
                }
               return;
        }
        char[] chars = (char[])array;
        if (chars == null) {
            dest.writeInt(-1);
        }else{
            dest.writeInt(chars.length);
            dest.writeCharArray(chars);
        }
    }

    @Override
    public Object read(Parcel source) {
        // Must use the same type as the writer and consume the same sequence, the length int and
        // then the array, or the parcel is misread.
        switch (type) {
            case 15:
                boolean[] boolArray;
                final int boolArLen = source.readInt();
                if (boolArLen == -1) {
                    boolArray = null;
                }else{
                     boolArray = new boolean[boolArLen];
                    source.readBooleanArray(boolArray);
                }

                return boolArray;
        }
        char[] charArray;
        final int charArLen = source.readInt();
        if (charArLen == -1) {
            charArray = null;
        } else {
            charArray = new char[charArLen];
            source.readCharArray(charArray);
        }
        return charArray;
    }

    @Override
    public void onLifecycleStop(LifecycleCallbacks callbacks) {}

    @Override
    public void dispatchStart(LifecycleCallbacks callbacks) {
        // Only the start event is forwarded; the stop and ready callbacks do nothing.
        callbacks.onStart();
    }

    @Override
    public void onActivityReady(Activity activity) {}

    public static void throwIfNull(Object obj) {
        if (obj == null) {
            NullPointerException ex = new NullPointerException();
            // The exception is created inside this class, so trimming removes this frame and the
            // trace begins at the caller.
            throw trimStackTrace(ex);
        }
    }

    public static boolean objectsEqual(Object old, Object cur) {
        // Both null counts as equal; a non-null old delegates to its equals.
        return old == null ? cur == null : old.equals(cur);
    }

    public static void checkNotNull(Object obj, String paramName) {
        if (obj == null) {
            throw trimStackTrace(new NullPointerException(Strings.concat(paramName, " must not be null")));
        } else {
            return;
        }
    }

    public static void requireNonNullParameter(Object iParam, String name) {
        if (iParam != null) {
            return;
        }

        // A fixed depth of 4 from the top of this thread's stack names the method in the message,
        // so adding a call layer between the caller and this method shifts which frame is
        // reported.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        NullPointerException e = new NullPointerException("Parameter specified as non-null is null: method "
                + caller.getClassName() + "." + caller.getMethodName()
                + ", parameter " + name);
        trimStackTrace(e);
        throw e;
    }

    // Drops every stack frame up to and including the last one of this class
    public static <E extends Throwable> E trimStackTrace(E throwable) {
        String className = TerminalMessage.class.getName();
        StackTraceElement[] elements = throwable.getStackTrace();
        int length = elements.length;
        int lastIndex = -1;
        // With frames [TerminalMessage.throwIfNull, Caller.run, ...], lastIndex is 0 and the copy
        // starts at Caller.run; if no frame belongs to this class, lastIndex stays -1 and the
        // whole trace is kept.
        for (int i = 0; i < length; i++)
        {
            if (className.equals(elements[i].getClassName()))
            {
                lastIndex = i;
            }
        }
        throwable.setStackTrace(Arrays.copyOfRange(elements, lastIndex + 1, length));

        return throwable;
    }

    public static void throwUninitializedError(String str) {
        // Raises Kotlin's error for an unset lateinit property named str, with this class's frames
        // trimmed from the trace.
        UninitializedPropertyAccessException e = new UninitializedPropertyAccessException(
                "lateinit property " + str + " has not been initialized");
        trimStackTrace(e);
        throw e;
    }
}
