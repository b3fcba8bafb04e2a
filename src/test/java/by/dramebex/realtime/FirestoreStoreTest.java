package by.dramebex.realtime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.MetadataChanges;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.SetOptions;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirestoreStoreTest {
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();

    @Test
    public void documentListenerGetsMergedIncrement() {
        firestore.document("dev/promo_lot/7/state").set(Map.of("views", 3, "participants", 2));
        List<DocumentSnapshot> seen = new ArrayList<>();
        firestore.document("dev/promo_lot/7/state").addSnapshotListener((snapshot, error) -> seen.add(snapshot));
        firestore.document("dev/promo_lot/7/state").set(Map.of("views", FieldValue.increment(1)), SetOptions.merge());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, seen.size());
        assertEquals(Long.valueOf(4), seen.get(1).getLong("views"));
        assertEquals(Long.valueOf(2), seen.get(1).getLong("participants"));
    }

    @Test
    public void queryOrderedDescendingListsNewestFirst() {
        for (long id : new long[] {1, 2, 10}) {
            firestore.document("dev/chat/3/data/message/" + id).set(Map.of("created_at", id == 2 ? 300 : id * 10));
        }
        List<String> ids = new ArrayList<>();
        firestore.collection("dev/chat/3/data/message").orderBy("created_at", Query.Direction.DESCENDING)
                .addSnapshotListener(MetadataChanges.INCLUDE, (snapshot, error) -> {
                    ids.clear();
                    for (DocumentSnapshot document : snapshot.getDocuments()) {
                        ids.add(document.getId());
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("2", "10", "1"), ids);
    }
}
