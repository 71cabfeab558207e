/*
 * Checks what RefBase sends the engine. registerType records one line per class with its TypeId
 * and every MethodId method, and fails without sending anything. Clone and dispose keep a shared
 * reference count, which the records trace.
 */
package cn.garretix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefBaseTest {
    @TypeId("T1")
    static class Bound {
        @MethodId("M1") public void take(int a, double b, boolean c, Object d) {}
        @MethodId("M2") public long count() { return 0; }
        public void unbound(byte b) {}
    }

    static class Untyped {
        @MethodId("M1") public void take(int a) {}
    }

    @TypeId("T2")
    static class ByteParameter {
        @MethodId("M1") public void take(byte b) {}
    }

    @Test
    public void registerTypeSendsClassIdMethodIdsAndDescriptors() {
        RefBase.registerType(Bound.class);
        String[] records = EngineRecords.take();
        assertEquals(1, records.length);
        String r = records[0];
        assertTrue(r, r.startsWith("type cn/garretix/RefBaseTest$Bound T1 "));
        // The last token is the JVM descriptor: int, double, boolean and Object parameters, with a
        // void return.
        assertTrue(r, r.contains(" take M1 (IDZLjava/lang/Object;)V"));
        assertTrue(r, r.contains(" count M2 ()J"));
        // Three tokens cover type, class and TypeId, then each of the two annotated methods adds
        // its name, id and descriptor; unbound adds none.
        assertEquals(r, 3 + 2 * 3, r.split(" ").length);

        assertEquals("MissingTypeId", assertThrows(IllegalStateException.class, () -> RefBase.registerType(Untyped.class)).getMessage());
        assertEquals("PrimitiveNotSupported", assertThrows(IllegalStateException.class, () -> RefBase.registerType(ByteParameter.class)).getMessage());
        // Neither failed registration, the missing TypeId or the byte parameter, left a record.
        assertEquals(0, EngineRecords.take().length);
    }

    @Test
    public void cloneRetainsAndDisposeReleasesOnce() {
        RealTimeCoordinateTransform transform = new RealTimeCoordinateTransform();
        transform.setBufferSize(5);
        RealTimeCoordinateTransform copy = (RealTimeCoordinateTransform) transform.clone();
        transform.dispose();
        transform.dispose();
        assertEquals(5, copy.getBufferSize());
        copy.dispose();
        String[] records = EngineRecords.take();
        // Clone raises the count to 2 and the first dispose drops it to 1. The second dispose of
        // the same object records nothing, and the copy's dispose reaches 0.
        assertArrayEquals(Arrays.toString(records),
                new String[] {"new RealTimeCoordinateTransform", "retain 2", "release 1", "release 0"}, records);
        assertThrows(IllegalStateException.class, transform::clone);
    }
}
