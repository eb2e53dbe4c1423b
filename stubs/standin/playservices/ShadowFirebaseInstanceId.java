/* Stand-in for the Google Play services app's side of Firebase Instance ID: that app, which issues an
   installation's id and push token, is not on this host, so the real FirebaseInstanceId's token task
   fails. This Robolectric shadow (robolectric.properties) answers getInstanceId() as the service
   does: an id and token made once per installation and kept in the app's data. */
package standin.playservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import java.security.SecureRandom;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {
    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        SharedPreferences kept = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("standin.instance_id", Context.MODE_PRIVATE);
        synchronized (ShadowFirebaseInstanceId.class) {
            if (!kept.contains("id")) {
                String id = random(16);
                kept.edit().putString("id", id).putString("token", id + ":" + random(105)).commit();
            }
        }
        String id = kept.getString("id", null), token = kept.getString("token", null);
        // The task is already complete when returned, while the real call completes later, once
        // Play services answers.
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
